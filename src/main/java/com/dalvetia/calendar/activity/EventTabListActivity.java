/*
 * Shows the user's events as swipeable tabs, one list fragment per id passed in the intent, under
 * an optional banner ad read from stored JSON. Tab selection and ViewPager paging drive each other
 * through onTabChanged and onPageSelected, and both paths end with currentPosition and
 * currentFragment pointing at the same visible tab. The add button, the search bar and activity
 * results all act on that current tab. A pull-to-refresh starts a cloud sync, and the
 * application's event callbacks then end the refresh and reload every fragment.
 */
package com.dalvetia.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshLinearLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.TabsFragmentPagerAdapter;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.Picture;
import com.dalvetia.calendar.bean.PictureResp;
import com.dalvetia.calendar.bean.event.Alarm;
import com.dalvetia.calendar.bean.event.Backlog;
import com.dalvetia.calendar.bean.event.Note;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.fragment.AbstractListFragment;
import com.dalvetia.calendar.fragment.EventAlarmListFragment;
import com.dalvetia.calendar.fragment.EventBacklogListFragment;
import com.dalvetia.calendar.fragment.EventNoteListFragment;
import com.dalvetia.calendar.fragment.EventRemindListFragment;
import com.dalvetia.calendar.task.EventTask;
import com.dalvetia.calendar.utils.AdUtil;
import com.dalvetia.calendar.utils.MobclickEventUtlis;
import com.dalvetia.calendar.utils.SharedPreferencesUtils;
import com.dalvetia.calendar.values.Codes;

import java.util.Arrays;
import java.util.List;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;

public class EventTabListActivity extends ZPActionBarActivity implements View.OnClickListener, TabHost.OnTabChangeListener,
                                    ViewPager.OnPageChangeListener, PullToRefreshBase.OnRefreshListener<LinearLayout>, PullToRefreshLinearLayout.PullStartObserver, MyApplication.OnEventReceiveListener {

    /**
     * Intent extra holding a String array of tab ids, each matched against the ID_ constants
     * below; the array order is the tab order.
     */
    public static final String IDS_KEY = "ids";
    /**
     * Intent extra with the index of the tab to open first; if it is absent, Bundle.getInt returns
     * 0 and the first tab is shown.
     */
    public static final String POSITION_KEY = "position";

    /**
     * Each id serves as both the tab tag given to newTabSpec and the switch key that picks the
     * tab's title and fragment type.
     */
    public static final String ID_NOTE = "note";
    public static final String ID_REMIND = "remind";
    public static final String ID_ALARM = "alarm";
    public static final String ID_BACKLOG = "backlog";

    private PullToRefreshLinearLayout ptrView;

    /**
     * Backed by the intent's id array, so indexOf turns a tab tag back into the page index in
     * onTabChanged.
     */
    private List<String> idList;

    private FragmentTabHost tabHost;

    /**
     * Parallel to the id array: fragments[i] is the page for ids[i] and is shown by the ViewPager,
     * not by the tab host.
     */
    private AbstractListFragment[] fragments;
    private ViewPager viewPager;

    /**
     * Written together with currentFragment in onCreate and onTabChanged, so the index and the
     * fragment always refer to the same tab.
     */
    private int currentPosition;
    private AbstractListFragment currentFragment;

    /**
     * Set only by a pull started here, so onEventReceive and onEventReceiveError close the spinner
     * and show a toast only for that refresh.
     */
    private boolean isRefreshing = false;

    ImageView ivAd5;

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_tab_list);

        ivAd5 = (ImageView) findViewById(R.id.iv_ad5);

        // The loader is a process-wide singleton, so it is configured once with disk and memory
        // caching and later screens reuse it.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).cacheInMemory(true)
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            //Initialize ImageLoader with configuration.
            imageLoader.init(config);
        }
        // The stored response is parsed on every create; when the string is empty or no entry
        // matches, the banner keeps its layout visibility.
        String picRespJson = SharedPreferencesUtils.getInstance().getPicResp();

        if (!TextUtils.isEmpty(picRespJson)) {
            PictureResp pictureResp = new Gson().fromJson(picRespJson, PictureResp.class);
            if (pictureResp != null) {
                if (pictureResp.getPicture() != null && pictureResp.getPicture().size() > 0) {
                    for (Picture picture : pictureResp.getPicture()) {
                        // Only entries with ad type "5" and status "1" and a non-empty image URL
                        // show the banner; if several match, each load targets the same view and
                        // the last match's listener handles clicks.
                        if (picture.getAdType().equalsIgnoreCase("5")) {
                            if (picture.getStatus().equalsIgnoreCase("1")) {
                                if (!TextUtils.isEmpty(picture.getImageUrl())) {
                                    ivAd5.setVisibility(View.VISIBLE);
                                    imageLoader.displayImage(picture.getImageUrl(), ivAd5);
                                    ivAd5.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The click is logged as an analytics event before
                                            // AdUtil opens the entry's title and target URL.
                                            MobclickEventUtlis.MobclickEvent(EventTabListActivity.this, "WNL_3_wodedbbanner");
                                            AdUtil.gotoAd(EventTabListActivity.this,picture.getTitile(),picture.getUrl());
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }

        ZPActionBar actionBar = getZPActionBar();
        actionBar.setCustomView(R.layout.actionbar_search,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setRightButtonImage(R.drawable.actionbar_icon_add);

        ViewGroup searchLayout = (ViewGroup) actionBar.findViewById(R.id.actionbar_search_layout);
        searchLayout.setOnClickListener(this);

        ptrView = (PullToRefreshLinearLayout) findViewById(R.id.event_tab_list_pull_refresh_layout);
        ptrView.setOnRefreshListener(this);
        ptrView.setPullStartObserver(this);
        // Registers for sync callbacks; onDestroy removes this listener again.
        MyApplication.sharedApplication().addOnEventReceiveListeners(this);

        String[] ids = getIntent().getStringArrayExtra(IDS_KEY);
        idList = Arrays.asList(ids);
        int[] titleIds = new int[ids.length];
        fragments = new AbstractListFragment[ids.length];
        // For example, ids {"remind","note"} gives tab 0 the remind title with an
        // EventRemindListFragment and tab 1 the note title with an EventNoteListFragment.
        for (int i = 0; i < ids.length; i++) {
            switch (ids[i]) {
                case ID_NOTE:
                    titleIds[i] = R.string.note;
                    fragments[i] = new EventNoteListFragment();
                    break;
                case ID_REMIND:
                    titleIds[i] = R.string.remind;
                    fragments[i] = new EventRemindListFragment();
                    break;
                case ID_ALARM:
                    titleIds[i] = R.string.alarm;
                    fragments[i] = new EventAlarmListFragment();
                    break;
                case ID_BACKLOG:
                    titleIds[i] = R.string.backlog;
                    fragments[i] = new EventBacklogListFragment();
                    break;
            }
        }

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        for (int i = 0; i < ids.length; i++) {
            // Each tab gets a plain Fragment as placeholder content, because the real pages live
            // in the ViewPager; the tab row only acts as a selector.
            tabHost.addTab(tabHost.newTabSpec(ids[i]).setIndicator(createTabView(titleIds[i])),
                    Fragment.class, null);
        }
        tabHost.setOnTabChangedListener(this);

        viewPager = (ViewPager) findViewById(R.id.event_tab_list_viewpager);
        viewPager.setAdapter(new TabsFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // Keeps every page alive off screen, for example a limit of 3 for four ids, so switching
        // tabs does not rebuild lists.
        viewPager.setOffscreenPageLimit(ids.length - 1);
        viewPager.addOnPageChangeListener(this);

        // setCurrentTab triggers onTabChanged only when the index differs from the host's current
        // tab, so the two fields are also set here directly.
        int position = getIntent().getExtras().getInt(POSITION_KEY);
        tabHost.setCurrentTab(position);
        currentFragment = fragments[position];
        currentPosition = position;
    }

    /**
     * Inflates one tab indicator and sets its title from the string resource id.
     */
    private View createTabView(int titleId) {
        View tabView = View.inflate(this, R.layout.item_event_list_tabwidget, null);
        TextView textView = (TextView) tabView.findViewById(R.id.item_event_list_tabwidget_title);
        textView.setText(titleId);
        return tabView;
    }

   @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Add and search results reload the whole current list; edit results pass the changed item
        // so only that entry is updated.
        switch(requestCode) {
            case Codes.REQUEST_ADD:
            case Codes.REQUEST_SEARCH:
                switch(resultCode) {
                    // The result code names the event type, and the cast requires the current tab
                    // to hold the matching fragment type.
                    case Codes.RESPONSE_NOTE:
                        ((EventNoteListFragment) currentFragment).notifyDataSetChanged();
                        break;

                    case Codes.RESPONSE_REMIND:
                        ((EventRemindListFragment) currentFragment).notifyDataSetChanged();
                        break;

                    case Codes.RESPONSE_ALARM:
                        ((EventAlarmListFragment) currentFragment).notifyDataSetChanged();
                        break;

                    case Codes.RESPONSE_BACKLOG:
                        ((EventBacklogListFragment) currentFragment).notifyDataSetChanged();
                        break;
                }
                break;
            // The edited object comes back as a Parcelable extra whose key matches the type name,
            // for example "note" for RESPONSE_NOTE.
            case Codes.REQUEST_EDIT:
                switch(resultCode) {
                    case Codes.RESPONSE_NOTE:
                        ((EventNoteListFragment) currentFragment).notifyDataSetChanged(
                                (Note)data.getParcelableExtra("note"));
                        break;

                    case Codes.RESPONSE_REMIND:
                        ((EventRemindListFragment) currentFragment).notifyDataSetChanged(
                                (Remind)data.getParcelableExtra("remind"));
                        break;

                    case Codes.RESPONSE_ALARM:
                        ((EventAlarmListFragment) currentFragment).notifyDataSetChanged(
                                (Alarm)data.getParcelableExtra("alarm"));
                        break;

                    case Codes.RESPONSE_BACKLOG:
                        ((EventBacklogListFragment) currentFragment).notifyDataSetChanged(
                                (Backlog)data.getParcelableExtra("backlog"));
                        break;
                }
                break;
        }
    }

    @Override
    public void onItemPressed(int position) {
        switch(position) {
            case ZPActionBar.RIGHT_BUTTON_TAG:
                Class<?> cls = null;
                // Picks the add screen by tab index, not by id string: index 0 opens the note
                // screen, 1 remind, 2 alarm and 3 backlog.
                switch (currentPosition) {
                    case 0 :
                        cls = AddEventNoteActivity.class;
                        break;
                    case 1 :
                        cls = AddEventRemindActivity.class;
                        break;
                    case 2 :
                        cls = AddEventAlarmActivity.class;
                        break;
                    case 3 :
                        cls = AddEventBacklogActivity.class;
                        break;
                }
                startActivityForResult(new Intent(this, cls), Codes.REQUEST_ADD);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The search layout is the only view registered with this listener; the search screen gets
        // the event type chosen from the tab index in the same order as the add screen.
        Intent intent = new Intent(this, EventSearchActivity.class);
        switch(currentPosition) {
            case 0 :
                intent.putExtra("event","note");
                break;
            case 1 :
                intent.putExtra("event","remind");
                break;
            case 2 :
                intent.putExtra("event","alarm");
                break;
            case 3 :
                intent.putExtra("event","backlog");
                break;
        }
        startActivityForResult(intent, Codes.REQUEST_SEARCH);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A sync runs only for a logged-in user; otherwise the spinner is closed at once and a
        // toast explains that login is needed.
        if (MyApplication.sharedApplication().isLogin()) {
            isRefreshing = true;
            EventTask.synchEvent(this);
        } else {
            Toast.makeText(this, R.string.login_can_cloud, Toast.LENGTH_LONG).show();
            ptrView.onRefreshComplete();
        }
    }

    @Override
    public boolean isReadyForPullStart() {
        // Pulling may begin only when the current list is scrolled to its top; the fragment must
        // implement EventListInterface.
        return ((EventListInterface) currentFragment).isScrollToTop();
    }

    @Override
    public void onTabChanged(String tabId) {
        // For example, selecting the tab tagged "note" in {"remind","note"} gives index 1, so page
        // 1 is shown and becomes current.
        int position = idList.indexOf(tabId);
        viewPager.setCurrentItem(position);
        currentFragment = fragments[position];
        currentPosition = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Moves the tab row to match a swipe; the resulting onTabChanged then updates
        // currentPosition and currentFragment.
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onEventReceive() {
        // Runs for every received event as well as for syncs started here, but only a pull started
        // here is closed with a success toast.
        if (isRefreshing) {
            ptrView.onRefreshComplete();
            isRefreshing = false;
            Toast.makeText(this, R.string.event_success, Toast.LENGTH_LONG).show();
        }

        // Every tab is reloaded, not only the visible one, since the off-screen pages are kept
        // alive.
        for (AbstractListFragment fragment : fragments) {
            fragment.notifyDataSetChanged();
        }
    }

    @Override
    public void onEventReceiveError(String msg) {
        // On failure the lists are left unchanged and the message is shown only if this screen
        // started the sync.
        if (isRefreshing) {
            ptrView.onRefreshComplete();
            isRefreshing = false;
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void finish() {
        // Every exit returns this result code to the caller, whatever happened on the screen.
        setResult(Codes.RESPONSE_LIST_EVENT);

        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the application stops calling back into this
        // screen.
        MyApplication.sharedApplication().removeOnEventReceiveListeners(this);
    }

    /**
     * Contract the list fragments must meet so that isReadyForPullStart can ask whether the
     * visible list is at its top.
     */
    public interface EventListInterface {
        public boolean isScrollToTop();
    }
}
