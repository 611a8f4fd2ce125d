/*
 * Hosts one list fragment for special days, diaries or collections, chosen by the "id" extra,
 * under a search bar, a pull-to-refresh layout and an optional banner. The id also decides whether
 * an add button appears, which add screen opens, and which key is passed to EventSearchActivity. A
 * pull starts a cloud sync when the user is logged in. Sync results come back through application
 * listeners, registered in onCreate and removed in onDestroy; isRefreshing marks a sync started by
 * a pull here. Results from the add, search and edit screens are routed by request code to refresh
 * or update the fragment.
 */
package com.dalvetia.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshLinearLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.Picture;
import com.dalvetia.calendar.bean.PictureResp;
import com.dalvetia.calendar.bean.event.Diary;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.fragment.AbstractListFragment;
import com.dalvetia.calendar.fragment.CollectionListFragment;
import com.dalvetia.calendar.fragment.EventDiaryListFragment;
import com.dalvetia.calendar.fragment.EventSpecialDayListFragment;
import com.dalvetia.calendar.task.EventTask;
import com.dalvetia.calendar.utils.AdUtil;
import com.dalvetia.calendar.utils.MobclickEventUtlis;
import com.dalvetia.calendar.utils.SharedPreferencesUtils;
import com.dalvetia.calendar.values.Codes;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;

public class EventSingleListActivity extends ZPActionBarActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<LinearLayout>,PullToRefreshLinearLayout.PullStartObserver, MyApplication.OnEventReceiveListener
{
    /**
     * Intent extra naming which list to show. It must be present, because onCreate calls equals
     * and switch on it.
     */
    public static final String ID_KEY = "id";

    public static final String ID_SPECIAL_DAY = "special_day";

    public static final String ID_DIARY = "diary";

    public static final String ID_COLLECTION = "collection";
    
    private PullToRefreshLinearLayout ptrView;

    /**
     * Fragment added in onCreate. Later code casts it to a concrete fragment type or to
     * EventTabListActivity.EventListInterface, so its type must match the id.
     */
    private AbstractListFragment currentFragment;
    
    private String id;
    
    /**
     * True from a pull-started sync until its first success or error callback. Only then is the
     * spinner stopped and a toast shown.
     */
    private boolean isRefreshing = false;
    
    private ImageLoader imageLoader;
    /**
     * Banner view. It becomes visible only when a stored picture passes the checks below.
     */
    ImageView ivAd5;
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_event_single_list);
        //广告
        ivAd5 = (ImageView) findViewById(R.id.iv_ad5);
        // The image loader is a shared singleton. It is given disk and memory caching here only if
        // it has not already been initialised.
        imageLoader = ImageLoader.getInstance(); 
        if (!imageLoader.isInited()) {
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)	.cacheInMemory(true).build();
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).build();
			imageLoader.init(configuration);
		}
        // Banner data is a JSON string kept in shared preferences and parsed with Gson. An empty
        // string skips the banner.
        String picResp = SharedPreferencesUtils.getInstance().getPicResp();
		if (!TextUtils.isEmpty(picResp)) {
			PictureResp pictureResp = new Gson().fromJson(picResp,PictureResp.class);
			if (pictureResp!= null && pictureResp.getPicture()!= null && pictureResp.getPicture().size()>0) {
				// Each matching picture is applied in turn. When several match, the last one's
				// image and click target stay on the view.
				for (final Picture pic : pictureResp.getPicture()) {
					// A picture qualifies only when its ad type and status equal the given
					// strings, compared ignoring case, and it has an image URL.
					if (pic.getAdType().equalsIgnoreCase("5")
							&& pic.getStatus().equalsIgnoreCase("1")
							&& !TextUtils.isEmpty(pic.getImageUrl())) {
						ivAd5.setVisibility(View.VISIBLE);
						imageLoader.displayImage(pic.getImageUrl(), ivAd5);
						ivAd5.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Logs an analytics event, then opens the ad's title and link.
								MobclickEventUtlis.MobclickEvent(EventSingleListActivity.this, "WNL_3_wodedbbanner");
								AdUtil.gotoAd(EventSingleListActivity.this, pic.getTitile(), pic.getUrl());
							}
						});
					}
				}
			}
		}

        
        id = getIntent().getStringExtra(ID_KEY);

        // custom actionbar layout
        ZPActionBar zpActionBar = getZPActionBar();

        zpActionBar.setCustomView(R.layout.actionbar_search, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Collections get no add button; the other ids show one.
        if( !id.equals(ID_COLLECTION) )
        {
            zpActionBar.setRightButtonImage(R.drawable.actionbar_icon_add);
        }

        // search edittext
        ViewGroup searchLayout = (ViewGroup) zpActionBar.findViewById(R.id.actionbar_search_layout);
        searchLayout.setOnClickListener(this);

        // pull-to-refresh layout
        ptrView = (PullToRefreshLinearLayout) findViewById(R.id.event_single_list_pull_refresh_layout);
        ptrView.setOnRefreshListener(this);
        ptrView.setPullStartObserver(this);

        // Subscribes to sync results. The matching removal is in onDestroy.
        MyApplication.sharedApplication().addOnEventReceiveListeners(this);

        // fragment
        switch( id )
        {
            case ID_SPECIAL_DAY:
                currentFragment = new EventSpecialDayListFragment();
                break;

            case ID_DIARY:
                currentFragment = new EventDiaryListFragment();
                break;

            case ID_COLLECTION:
                currentFragment = new CollectionListFragment();
                break;

            default:
                currentFragment = new EventSpecialDayListFragment();
                break;
        }

        getSupportFragmentManager().beginTransaction().add(R.id.event_single_list_fragment, currentFragment).commit();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_ADD comes from the add button and REQUEST_SEARCH from search; both just refresh
        // the list. REQUEST_EDIT carries the changed item in data.
        switch( requestCode )
        {
            case Codes.REQUEST_ADD:
            case Codes.REQUEST_SEARCH:
                onListResult(resultCode);
                break;

            case Codes.REQUEST_EDIT:
                onEditResult(resultCode, data);
                break;
        }
    }

    /**
     * Re-reads the fragment's data after an add or a search. Any result code other than the two
     * kinds is ignored.
     */
    private void onListResult( int resultCode )
    {
        switch( resultCode )
        {
            // The cast assumes the hosted fragment matches the result code, otherwise it throws
            // ClassCastException.
            case Codes.RESPONSE_SPECIAL_DAY:
                ((EventSpecialDayListFragment) currentFragment).notifyDataSetChanged();
                break;

            case Codes.RESPONSE_DIARY:
                ((EventDiaryListFragment) currentFragment).notifyDataSetChanged();
                break;
        }
    }

    /**
     * Reads the changed item under the "special_day" or "diary" key and hands it to the fragment's
     * notifyDataSetChanged overload that takes that item.
     */
    private void onEditResult( int resultCode, Intent data )
    {
        switch( resultCode )
        {
            case Codes.RESPONSE_SPECIAL_DAY:
                // data must be non-null for REQUEST_EDIT.
                SpecialDay specialDay = data.getParcelableExtra("special_day");
                ((EventSpecialDayListFragment) currentFragment).notifyDataSetChanged(specialDay);

                break;
            case Codes.RESPONSE_DIARY:
                Diary diary = data.getParcelableExtra("diary");
                ((EventDiaryListFragment) currentFragment).notifyDataSetChanged(diary);

                break;
        }
    }

    /**
     * The add button opens the add screen for the current id with REQUEST_ADD. Its result returns
     * through onListResult.
     */
    @Override
    public void onItemPressed( int item )
    {
        // right (add) button
        if( item == ZPActionBar.RIGHT_BUTTON_TAG )
        {
            Class<?> toAddClass = null;

            // There is no case for collections, which get no add button.
            switch( id )
            {
                case ID_SPECIAL_DAY:
                    toAddClass = AddEventSpecialDayActivity.class;
                    break;

                case ID_DIARY:
                    toAddClass = AddEventDiaryActivity.class;
                    break;
            }

            startActivityForResult(new Intent(this, toAddClass), Codes.REQUEST_ADD);
        }
    }

    /**
     * Maps this screen's id to the key EventSearchActivity switches on. Collections use "event",
     * which that screen treats as a collection search.
     */
    @Override
    public void onClick( View v )
    {
        Intent intent = new Intent(this, EventSearchActivity.class);

        switch( id )
        {
            case ID_COLLECTION:
                intent.putExtra("event", "event");
                break;

            case ID_SPECIAL_DAY:
                intent.putExtra("event", "special_day");
                break;

            case ID_DIARY:
                intent.putExtra("event", "diary");
                break;
        }

        // REQUEST_SEARCH results only refresh the list, through onListResult.
        startActivityForResult(intent, Codes.REQUEST_SEARCH);
    }

    /**
     * Syncing needs a login. Without one, the pull ends at once with a hint, and isRefreshing
     * stays false so later sync callbacks show no toast.
     */
    @Override
    public void onRefresh( PullToRefreshBase<LinearLayout> refreshView )
    {
        if (MyApplication.sharedApplication().isLogin() ) {
			isRefreshing = true;

			EventTask.synchEvent(this);
		} else {
			Toast.makeText(this, R.string.login_can_cloud, Toast.LENGTH_LONG).show();
			ptrView.onRefreshComplete();
		}
    }

    /**
     * The pull can start only when the fragment's content is scrolled to the top. This cast
     * requires the fragment to implement EventTabListActivity.EventListInterface.
     */
    @Override
    public boolean isReadyForPullStart()
    {
        return( (EventTabListActivity.EventListInterface) currentFragment ).isScrollToTop();
    }

    /**
     * Refreshes the fragment on every received sync, including syncs this screen did not start.
     * The toast and the spinner reset follow only a pull made here.
     */
    @Override
    public void onEventReceive()
    {
        if (isRefreshing) {
			ptrView.onRefreshComplete();

			isRefreshing = false;

			Toast.makeText(this, R.string.event_success, Toast.LENGTH_LONG).show();
		}

        currentFragment.notifyDataSetChanged();
    }

    /**
     * An error is shown only for a pull made here. Other errors are ignored, and the list is not
     * refreshed.
     */
    @Override
    public void onEventReceiveError( String message )
    {
        if (isRefreshing) {
			ptrView.onRefreshComplete();

			isRefreshing = false;

			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
    }

    @Override
    public void finish()
    {
        // The caller always receives RESPONSE_LIST_EVENT, whatever happened here.
        setResult(Codes.RESPONSE_LIST_EVENT);
        super.finish();
    }

    /**
     * Unregisters so that the application stops calling back into this destroyed activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        MyApplication.sharedApplication().removeOnEventReceiveListeners(this);
    }
}
