/*
 * Runs the main calendar screen. A month pager, a week pager and a pager of per-day card lists are
 * kept on one selected date, alongside a left drawer, pull-to-refresh and result handling for the
 * screens it opens. Each pager recycles three views held in arrays and addressed by page position
 * modulo ADAPTER_COUNT, and page positions count months, weeks or days from 1 January 1901. The
 * shared selectCalendate is the single selection. A cell tap, swipe, date dialog, today button or
 * returned result rebuilds the other pagers through the reset methods, which detach each pager's
 * listener during the jump so the change does not feed back. Data arriving through MyApplication
 * listeners only asks list adapters to redraw.
 */
package com.dalvetia.calendar;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshLinearLayout;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvetia.calendar.activity.AboutDalvetiaActivity;
import com.dalvetia.calendar.activity.AddEventActivity;
import com.dalvetia.calendar.activity.AddEventAlarmActivity;
import com.dalvetia.calendar.activity.AddEventBacklogActivity;
import com.dalvetia.calendar.activity.AddEventDiaryActivity;
import com.dalvetia.calendar.activity.AddEventNoteActivity;
import com.dalvetia.calendar.activity.AddEventRemindActivity;
import com.dalvetia.calendar.activity.AddEventSpecialDayActivity;
import com.dalvetia.calendar.activity.EventAlarmListActivity;
import com.dalvetia.calendar.activity.EventManagerActivity;
import com.dalvetia.calendar.activity.EventSingleListActivity;
import com.dalvetia.calendar.activity.EventTabListActivity;
import com.dalvetia.calendar.activity.LoginActivity;
import com.dalvetia.calendar.activity.LunarDetailActivity;
import com.dalvetia.calendar.activity.PersonalActivity;
import com.dalvetia.calendar.activity.SettingActivity;
import com.dalvetia.calendar.activity.ToolActivity;
import com.dalvetia.calendar.activity.VoiceRemindActivity;
import com.dalvetia.calendar.activity.WeatherDetailActivity;
import com.dalvetia.calendar.activity.WebBrowserActivity;
import com.dalvetia.calendar.adapter.InfiniteSlidingPagerAdapter;
import com.dalvetia.calendar.adapter.dedicated.MainCalendarListAdapter;
import com.dalvetia.calendar.adapter.dedicated.drawer.MainCalendarDrawerListAdapter;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.Card;
import com.dalvetia.calendar.bean.Month;
import com.dalvetia.calendar.bean.Picture;
import com.dalvetia.calendar.bean.PictureResp;
import com.dalvetia.calendar.bean.Week;
import com.dalvetia.calendar.bean.item.ImageTextBadge;
import com.dalvetia.calendar.bean.response.Advertisement;
import com.dalvetia.calendar.bean.response.Jest;
import com.dalvetia.calendar.bean.response.News;
import com.dalvetia.calendar.bean.response.Weather;
import com.dalvetia.calendar.dao.AlarmDao;
import com.dalvetia.calendar.task.ApkUpdateTask;
import com.dalvetia.calendar.task.EventTask;
import com.dalvetia.calendar.task.JestTask;
import com.dalvetia.calendar.task.NewsTask;
import com.dalvetia.calendar.task.WeatherTask;
import com.dalvetia.calendar.utils.AdUtil;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.utils.ChannelUtil;
import com.dalvetia.calendar.utils.GraphicUtil;
import com.dalvetia.calendar.utils.MobclickEventUtlis;
import com.dalvetia.calendar.utils.SharedPreferencesUtils;
import com.dalvetia.calendar.utils.helpers.AlarmClockHelper;
import com.dalvetia.calendar.utils.packager.CalendarExpander;
import com.dalvetia.calendar.utils.systems.SystemUITool;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.widget.ZPCalendarMonthView;
import com.dalvetia.calendar.widget.ZPCalendarTitleView;
import com.dalvetia.calendar.widget.ZPCalendarViewPager;
import com.dalvetia.calendar.widget.ZPCalendarWeekView;
import com.dalvetia.calendar.widget.dialog.ZPDateSelectDialog;
import com.dalvetia.calendar.values.Urls;
import com.ww.cva.CvaUtils;
import com.zhy.changeskin.SkinManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import zwp.library.app.ZPActionBar;
import zwp.library.other.highlight.HighLight;
import zwp.library.widget.OnScrollObserver;
import zwp.library.widget.ZPSlideViewPager;
import zwp.library.widget.ZPViewPagerListView;

/**
 * Acts as the listener for its own views, the pull-to-refresh layout, the drawer and every
 * application-wide data callback, so all callbacks below run on this one instance and read and
 * write the same selection and pager fields.
 */
public class MainCalendarActivity extends FragmentActivity implements ZPCalendarMonthView.OnCellClickListener, PullToRefreshBase.OnRefreshListener<LinearLayout>, DrawerLayout.DrawerListener, View.OnClickListener, View.OnLongClickListener, PullToRefreshLinearLayout.PullStartObserver, ZPCalendarMonthView.OnCalculateListener, OnScrollObserver, MyApplication.OnEventReceiveListener, MyApplication.OnWeatherReceiveListener, MyApplication.OnAdvertisementReceiveListener, MyApplication.OnJestReceiveListener, MyApplication.OnNewsReceiveListener, MyApplication.OnNewApkReceiveListener, MyApplication.OnCalendarFirstDayChangeListener, MyApplication.OnSkinChangeListener {

  /**
   * Set only when the user pulled to refresh while logged in, so onEventReceive and
   * onEventReceiveError close the refresh header and show a toast for that sync and stay silent
   * for syncs started elsewhere, such as the one after login.
   */
  private boolean isRefreshing = false;
  private ZPActionBar actionBar;
  private TextView solarDateView;
  private TextView lunarDateView;
  private ImageButton todayBtn;
  private PullToRefreshLinearLayout ptrView;
  private ZPSlideViewPager listViewPager;
  private ListView currentListView;
  /**
   * Built near the end of onCreate from the view arrays, the week and list pagers and the to-top
   * button; it answers the pull and scroll queries and is given the visible list each time that
   * changes. It is still null while generateListViews first runs, hence the null check there.
   */
  CalendarExpander calendarExpander;
  private ZPCalendarTitleView calendarTitleView;
  private ZPCalendarViewPager monthViewPager;
  private ZPCalendarViewPager weekViewPager;
  private DrawerLayout drawerLayout ;
  private MainCalendarDrawerListAdapter drawerListAdapter;//侧滑菜单适配器
  private ViewGroup leftLayout;
  private ViewGroup mainLayout;
  private CircleImageView personalAvatarView;
  private TextView personalTitleView;
  /**
   * Original avatar border width, read once in onCreate so setPersonal can restore it after a
   * loaded avatar has set the border to 0.
   */
  private int personalBorderWidth;
  private ImageLoader imageLoader;

  /**
   * Ring slots are indexed by page % ADAPTER_COUNT.
   */
  private ZPCalendarMonthView[] calendarMonthViews = new ZPCalendarMonthView[ADAPTER_COUNT];
  /**
   * Week views use the same slot rule as the month ring above, indexed by week page position
   * modulo ADAPTER_COUNT.
   */
  private ZPCalendarWeekView[] calendarWeekViews = new ZPCalendarWeekView[ADAPTER_COUNT];
  /**
   * Day-list ring. Each list has one empty header view, so ListView wraps its
   * MainCalendarListAdapter in a HeaderViewListAdapter, and every getWrappedAdapter cast in this
   * class relies on that wrapping.
   */
  private ZPViewPagerListView[] listViews  = new ZPViewPagerListView[ADAPTER_COUNT];
  private OnMonthPageChangeListener monthPageChangeListener;
  private OnWeekPageChangeListener weekPageChangeListener;
  private OnListPageChangeListener listPageChangeListener;

  /**
   * Date-only calendar for the current day; setActionBarDate compares against it and
   * onCalendarFirstDayChange returns to it. Only the today button refreshes it after onCreate.
   */
  private Calendar today;//今天
  /**
   * The one selection shared by the three pagers, the action bar and the screens that receive it
   * in a calendate extra; every change path ends by replacing it.
   */
  private Calendate selectCalendate;

  /**
   * Pager position of the centred month page, 12 × (year − 1901) plus the zero-based month, so
   * March 2024 is 12 × 123 + 2 = 1478.
   */
  private int currentMonthItem;
  /**
   * Pager position of the centred week page, zero-based: calculateCurrentWeekItemIndex minus one.
   */
  private int currentWeekItem;
  /**
   * Pager position of the centred day list, whole days since 1 January 1901, so 3 January 1901 is
   * 2.
   */
  private int currentDateItem;

  //侧滑栏内容
  private ImageTextBadge[] drawerListData = new ImageTextBadge[]{
      new ImageTextBadge(R.mipmap.icon_drawer_left_manager, R.string.my_manager),
      new ImageTextBadge(R.mipmap.icon_drawer_left_event, R.string.my_event),
      new ImageTextBadge(R.mipmap.icon_drawer_left_special_day, R.string.my_special_day),
      new ImageTextBadge(R.mipmap.icon_drawer_left_diary, R.string.my_diary),
      new ImageTextBadge(R.mipmap.icon_drawer_left_collection, R.string.my_collection),
      new ImageTextBadge(R.mipmap.icon_drawer_left_tool, R.string.tool),
      new ImageTextBadge(R.mipmap.icon_drawer_left_dalvetia, R.string.about_dalvetia),
      new ImageTextBadge(R.mipmap.icon_drawer_left_setting, R.string.setting)
  };

  /**
   * Size of each view ring. The generate methods fill exactly three slots (current, next,
   * previous) and the page listeners move a recycled slot by this many months, weeks or days, so
   * the three places must change together.
   */
  public static final int ADAPTER_COUNT = 3;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with the KitKat blocks below, which add the action bar's status bar height as extra
    // top padding on the drawer and main layouts.
    SystemUITool.statusBarTranslucent(getWindow());
    setContentView(R.layout.activity_main_calendar);
    // Registered with the skin manager here and unregistered as the last step of onDestroy, after
    // super.onDestroy.
    SkinManager.getInstance().register(this);
    MyApplication.sharedApplication().addOnNewApkReceiveListeners(this);
    //初始化Apk更新
    ApkUpdateTask.autoCheck(this);
    //检测Clock问题
    AlarmClockHelper.checkClockProblem(this);
    //ActionBar
    actionBar = (ZPActionBar) findViewById(R.id.main_calendar_actionbar);
    // The custom view holds the solar and lunar date texts and the today button, all looked up
    // from the action bar rather than the activity layout.
    actionBar.setCustomView(R.layout.actionbar_date);
    solarDateView = (TextView) actionBar.findViewById(R.id.actionbar_date_solar);
    lunarDateView = (TextView) actionBar.findViewById(R.id.actionbar_date_lunar);
    todayBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_today);

    actionBar.setBackButtonImage(R.drawable.actionbar_icon_drawer);
    actionBar.setRightButtonImage(R.drawable.actionbar_icon_add);
    // Routes back, custom view and right button clicks to onClick, where the action bar ids are
    // told apart.
    actionBar.setListener(this);
    //设置语音点击监听器
    actionBar.getRightImageButton().setOnLongClickListener(this);
    // The long-click on the right button, set just above, opens voice reminder; a plain click on
    // it opens the add-event chooser.
    todayBtn.setOnClickListener(this);
    //获取真实的当前时间
    today = CalendarUtil.getCalendarAccurateToDate();
    //设置Actionbar日期
    selectCalendate = new Calendate(today);
    setActionBarDate(selectCalendate);
    //下拉刷新
    ptrView = (PullToRefreshLinearLayout) findViewById(R.id.main_calendar_pull_refresh_layout);
    // onRefresh starts the syncs, and isReadyForPullStart lets the calendar expander decide
    // whether a pull may begin.
    ptrView.setOnRefreshListener(this);
    ptrView.setPullStartObserver(this);
    //初始化日历控件
    calendarTitleView = (ZPCalendarTitleView) findViewById(R.id.main_calendar_title_view);
    //初始化月日历
    monthViewPager = (ZPCalendarViewPager) findViewById(R.id.main_calendar_month_viewpager);
    // Must run before the adapter is built: it fills calendarMonthViews and sets currentMonthItem,
    // both used on the next lines.
    generateCalendarMonthViews(selectCalendate);
    // 2400 is 12 months times the 200 years counted from 1901, the same origin
    // calculateCurrentMonthItemIndex uses.
    monthViewPager.setAdapter(new InfiniteSlidingPagerAdapter(calendarMonthViews, 2400));
    monthViewPager.setCurrentItem(currentMonthItem);
    // The listener is added only after setCurrentItem, so placing the pager on its start page does
    // not run onPageSelected.
    monthPageChangeListener = new OnMonthPageChangeListener();
    monthViewPager.addOnPageChangeListener(monthPageChangeListener);
    //初始化周日历
    weekViewPager = (ZPCalendarViewPager) findViewById(R.id.main_calendar_week_viewpager);
    generateCalendarWeekViews(selectCalendate);
    // Months here are zero-based as in Calendar.MONTH, so 11 is December; the week and day pagers
    // both take the index of 31 December 2100 as their second adapter argument.
    Calendar endLimitCalendar = CalendarUtil.getCalendarAccurateToDate(2100,11,31);
    // This is the one-based week number, while currentWeekItem is zero-based.
    int limitIndex = calculateCurrentWeekItemIndex(endLimitCalendar);
    weekViewPager.setAdapter(new InfiniteSlidingPagerAdapter(calendarWeekViews, limitIndex));
    weekViewPager.setCurrentItem(currentWeekItem);
    weekPageChangeListener = new OnWeekPageChangeListener();
    weekViewPager.addOnPageChangeListener(weekPageChangeListener);
    //设置日历第一天改变监听器
    MyApplication.sharedApplication().setOnCalendarFirstDayChangeListener(this);


    //设置抽屉
    drawerLayout = (DrawerLayout) findViewById(R.id.main_calendar_drawer);
    // With a transparent scrim nothing dims the main layout; onDrawerSlide scales and shifts it
    // instead.
    drawerLayout.setScrimColor(Color.TRANSPARENT);
    drawerLayout.addDrawerListener(this);
    //LeftLayout
    leftLayout = (ViewGroup) findViewById(R.id.main_calendar_left_layout);
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // On KitKat and later the status bar height is added on top of the layout's own padding so
      // the drawer content starts below the status bar; mainLayout gets the same treatment below.
      int topPadding = leftLayout.getPaddingTop() + actionBar.getStatusBarHeight();
      leftLayout.setPadding(leftLayout.getPaddingLeft(), topPadding, leftLayout.getPaddingRight(), leftLayout.getPaddingBottom());
    }
    //MainLayout
    mainLayout = (ViewGroup) findViewById(R.id.main_calendar_layout);
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      int topPadding = mainLayout.getPaddingTop() + actionBar.getStatusBarHeight();
      mainLayout.setPadding(mainLayout.getPaddingLeft(), topPadding, mainLayout.getPaddingRight(), mainLayout.getPaddingBottom());
    }
    //个人中心View
    personalTitleView = (TextView) findViewById(R.id.main_calendar_left_personal_title);
    personalAvatarView = (CircleImageView) findViewById(R.id.main_calendar_left_personal_avatar);
    // Saved before setPersonal runs, because a loaded avatar sets the border to 0 and the failure
    // and logged-out paths put this value back.
    personalBorderWidth = personalAvatarView.getBorderWidth();
    personalAvatarView.setOnClickListener(new PersonalClickListener());
    //配置ImageLoader
    imageLoader = ImageLoader.getInstance();
    // ImageLoader is a process-wide singleton, so it is configured only when no earlier screen
    // did, with memory and disk caching as defaults for every display.
    if(!imageLoader.isInited()){
      DisplayImageOptions options = new DisplayImageOptions.Builder()
          .cacheOnDisk(true)
          .cacheInMemory(true)
          .build();
      ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
          .defaultDisplayImageOptions(options)
          .build();
      imageLoader.init(configuration);
    }

    // Must follow the ImageLoader setup, since the logged-in path loads the avatar through
    // imageLoader.
    setPersonal();


    ListView drawerListView = (ListView) findViewById(R.id.main_calendar_drawer_list);
    //列表内容
    drawerListAdapter = new MainCalendarDrawerListAdapter(this, drawerListData);
    // Item order in drawerListData is the case order in DrawerItemClickListener; the drawer list
    // has no header, so click positions map straight to entries.
    drawerListView.setAdapter(drawerListAdapter);
    //设置侧滑按钮监听
    drawerListView.setOnItemClickListener(new DrawerItemClickListener());


    //设置viewPager
    listViewPager = (ZPSlideViewPager) findViewById(R.id.main_calendar_list_viewpager);
    //选择时间的ListView
    generateListViews(selectCalendate);
    Calendar listEndLimitCalendar = CalendarUtil.getCalendarAccurateToDate(2100,11,31);
    // One-based day number of 31 December 2100; currentDateItem, set by generateListViews, is
    // zero-based.
    int listLimitItem = calculateCurrentDateItemIndex(listEndLimitCalendar);
    listViewPager.setAdapter(new InfiniteSlidingPagerAdapter(listViews, listLimitItem));
    listViewPager.setCurrentItem(currentDateItem);

    // canScroll, this activity's OnScrollObserver method, answers from the calendar expander both
    // for this pager and for each day list that registers it.
    listViewPager.setOnScrollObserver(this);
    listPageChangeListener = new OnListPageChangeListener();
    listViewPager.addOnPageChangeListener(listPageChangeListener);
    //添加数据更新监听
    MyApplication.sharedApplication().addOnEventReceiveListeners(this);
    MyApplication.sharedApplication().addOnWeatherReceiveListeners(this);
    MyApplication.sharedApplication().addOnAdvertisementReceiveListeners(this);
    MyApplication.sharedApplication().addOnJestReceiveListeners(this);
    MyApplication.sharedApplication().addOnNewsReceiveListeners(this);
    //换肤监听器
    MyApplication.sharedApplication().addOnSkinChangeListener(this);
    //回到顶部
    ImageButton toTopButton = (ImageButton) findViewById(R.id.main_calendar_to_top);
    // The expander created next takes this button and currentListView, so generateListViews must
    // already have chosen the visible list.
    toTopButton.setOnClickListener(this);
    //初始化CalendarExpander
    calendarExpander = new CalendarExpander(this, calendarMonthViews, calendarWeekViews, weekViewPager, currentListView, listViewPager, toTopButton);

    //首次启动时显示高亮提示
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    // First launch runs a tip tour: the add-button tip, then on its click the drawer-button tip.
    boolean isFirst = sp.getBoolean("highlight_first", true);
    if(isFirst){
      actionBar.post(new Runnable() {
        @Override
        public void run() {
          rightAddHighlight();
        }
      });
      // The flag is cleared right away, so the tour shows once even if it is not clicked through;
      // posting the tip above waits until the action bar is laid out and its button has bounds.
      Preferences.put(this, "highlight_first", false);
    }

    ivAd2 = (ImageView) findViewById(R.id.iv_ad2);
    // Cached picture response stored as JSON and parsed with Gson; an empty string skips the
    // banner setup entirely.
    String result = SharedPreferencesUtils.getInstance().getPicResp();
    if (!TextUtils.isEmpty(result)){
      Gson gson = new Gson();
      PictureResp response = gson.fromJson(result, PictureResp.class);
      if (response != null && response.getPicture() != null && response.getPicture().size() > 0){
        for (final Picture pic:response.getPicture()) {
          // Every picture with ad type "2", status "1" and a non-empty image URL is shown in the
          // same ImageView, so when several match, the last one's image and click target win.
          if (pic.getAdType().equalsIgnoreCase("2") && pic.getStatus().equalsIgnoreCase("1")
              && ! TextUtils.isEmpty(pic.getImageUrl())){
            ivAd2.setVisibility(View.VISIBLE);
            imageLoader.displayImage(pic.getImageUrl(), ivAd2);
            ivAd2.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                AdUtil.gotoAd(MainCalendarActivity.this, pic.getTitile(), pic.getUrl());
                MobclickEventUtlis.MobclickEvent(MainCalendarActivity.this, "WNL_2_shouyedbbanner");
              }
            });

          }
        }
      }
    }

    // Two seconds after creation, on this thread's Handler, the values from ChannelUtil.getMacAddr
    // and getChannel are passed to CvaUtils.uploadUserInfo.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        ChannelUtil channelUtil = new ChannelUtil();
        String mac = ChannelUtil.getMacAddr(MainCalendarActivity.this);
        String channel = channelUtil.getChannel(MainCalendarActivity.this);
        CvaUtils.uploadUserInfo(MainCalendarActivity.this,"万年历","",mac,"",channel);
      }
    }, 2000);

  }

  /**
   * Writes the solar date as yyyy.MM.dd and the lunar text, then hides the today button while the
   * shown date equals today; INVISIBLE keeps the button's space in the layout.
   */
  private void setActionBarDate(Calendate calendate) {
    String format = "yyyy.MM.dd";
    solarDateView.setText(calendate.formatSolar(format));
    lunarDateView.setText(calendate.formatLunar());
    //判断选择的日期是不是今天，来决定是否显示回今天的按钮
    if(CalendarUtil.isEquals(calendate.getCalendar(), today)){
      todayBtn.setVisibility(View.INVISIBLE);
    }else {
      todayBtn.setVisibility(View.VISIBLE);
    }
  }

  @SuppressLint("RtlHardcoded")
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.actionbar_backbutton:
      case R.id.actionbar_backimagebutton:
        // Opening the drawer from the action bar also clears the badge that onNewApkReceive shows
        // for a new version.
        drawerLayout.openDrawer(Gravity.LEFT);
        actionBar.hideBackButtonBadge();
        break;
      case R.id.actionbar_customview:
        // The dialog starts at the current selection. On confirm an unchanged date does nothing;
        // otherwise all three pagers and the header move to the new date before selectCalendate is
        // replaced.
        ZPDateSelectDialog dialog = new ZPDateSelectDialog(this, selectCalendate);
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int which) {
            Calendate calendate = ((ZPDateSelectDialog) dialogInterface).getCalendate();
            if(!selectCalendate.equals(calendate)){
              resetCalendarMonthViews(calendate);
              resetCalendarWeekViews(calendate);
              resetListViews(calendate);
              setActionBarDate(calendate);
              selectCalendate = calendate;
            }

          }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
        break;
      case R.id.actionbar_rightbutton:
      case R.id.actionbar_rightimagebutton:
        Intent intent = new Intent(this, AddEventActivity.class);
        // The add-event request returns the chosen event type; onActivityResult opens the matching
        // editor.
        startActivityForResult(intent,Codes.REQUEST_ADD_EVENT);
        break;
      case R.id.actionbar_today:
        // today is recomputed here, so a screen left open past midnight returns to the new day and
        // the today button hides correctly.
        today = CalendarUtil.getCalendarAccurateToDate();
        Calendate calendate = new Calendate(today);
        resetCalendarMonthViews(calendate);
        resetCalendarWeekViews(calendate);
        resetListViews(calendate);
        setActionBarDate(calendate);
        selectCalendate = calendate;
        break;
      case R.id.main_calendar_to_top:
        // Starts a smooth scroll toward row 0 with a 100 px top offset; 100 ms later
        // setSelection(0) snaps to the first row so the list ends at the top even if the smooth
        // scroll has not finished.
        currentListView.smoothScrollToPositionFromTop(0,100);
        currentListView.postDelayed(new Runnable() {
          @Override
          public void run() {
            currentListView.setSelection(0);
          }
        }, 100);
        break;
    }
  }

  @Override
  public boolean onLongClick(View view) {
    // Voice reminder uses REQUEST_ADD, so its result refreshes the lists the same way as the
    // editors' results in onActivityResult.
    Intent intent = new Intent(this, VoiceRemindActivity.class);
    startActivityForResult(intent, Codes.REQUEST_ADD);
    // Returning true consumes the long press, so the plain click that opens the add-event chooser
    // does not also fire.
    return true;
  }

  @Override
  public void onRefresh(PullToRefreshBase<LinearLayout> pullToRefreshBase) {
    // Event sync needs a login. When logged out the header is closed at once, because
    // onEventReceive only closes it while isRefreshing is set. Weather, jest and news refreshes
    // run either way.
    if(MyApplication.sharedApplication().isLogin()){
      isRefreshing = true;
      EventTask.synchEvent(this);
    }else {
      Toast.makeText(this, R.string.login_can_cloud, Toast.LENGTH_LONG).show();
      ptrView.onRefreshComplete();
    }
    //刷新天气
    WeatherTask.refreshWeather(this);
    //每日一言
    JestTask.initJest(this);
    //新闻资讯
    NewsTask.initNews(this);
  }

  @Override
  public boolean isReadyForPullStart() {
    // The expander decides whether the pull may begin from the state of the calendar and the
    // visible list.
    return calendarExpander.isReadyForPullStart();
  }

  /**
   * Places the selected month, the next and the previous month in the ring slots matching their
   * pager positions. Example: for March 2024, currentMonthItem is 1478 and 1478 % 3 is 2, so slot
   * 2 gets March, slot 0 (page 1479) April and slot 1 (page 1477) February.
   */
  private void generateCalendarMonthViews(Calendate calendate){
    Calendar currentCalendar = calendate.getCalendar();
    Calendar nextCalendar = CalendarUtil.addMonth(currentCalendar, 1);
    Calendar lastCalendar = CalendarUtil.addMonth(currentCalendar, -1);

    //计算当前时间的月份Item
    currentMonthItem = calculateCurrentMonthItemIndex(currentCalendar);

    Calendar[] calendars = new Calendar[ADAPTER_COUNT];
    calendars[currentMonthItem%ADAPTER_COUNT] = currentCalendar;
    calendars[(currentMonthItem%ADAPTER_COUNT+1)%ADAPTER_COUNT] = nextCalendar;
    calendars[(currentMonthItem%ADAPTER_COUNT+2)%ADAPTER_COUNT] = lastCalendar;

    ZPCalendarMonthView monthView;
    for (int i=0;i<calendars.length;i++) {
      monthView = calendarMonthViews[i];
      // Views are created only on the first call; later calls re-date the same instances, which
      // the pager adapter already holds through the array.
      if(monthView == null){
        monthView = new ZPCalendarMonthView(this);
        monthView.setOnCellClickListener(this);
        monthView.setOnCalculateListener(this);
      }
      monthView.setSelectDate(calendars[i]);
      calendarMonthViews[i] = monthView;
    }
  }

  /**
   * Copies the selected day into a new date-only calendar, so setting the first weekday does not
   * touch the selection's own calendar; the slots are then filled as for months, in weeks.
   */
  private void generateCalendarWeekViews(Calendate calendate){
    Calendar currentCalendar = calendate.getCalendar();
    Calendar currentWeekCalendar = CalendarUtil.getCalendarAccurateToDate(
        currentCalendar.get(Calendar.YEAR),
        currentCalendar.get(Calendar.MONTH),
        currentCalendar.get(Calendar.DAY_OF_MONTH));

    // Unless the app is Sunday-first, Monday becomes this Calendar's first weekday, which changes
    // how it computes week fields for addWeek and the views.
    if(!MyApplication.sharedApplication().isSundayFirst()){
      currentWeekCalendar.setFirstDayOfWeek(Calendar.MONDAY);
    }

    Calendar nextWeekCalendar = CalendarUtil.addWeek(currentWeekCalendar, 1);
    Calendar lastWeekCalendar = CalendarUtil.addWeek(currentWeekCalendar, -1);

    //计算当前时间的周Index
    currentWeekItem = calculateCurrentWeekItemIndex(currentWeekCalendar) - 1;

    // One is subtracted from the one-based week number to get the pager position, so 10 January
    // 1901 (week 2) is page 1 and 1 % 3 puts it in slot 1.
    Calendar[] calendars = new Calendar[ADAPTER_COUNT];
    calendars[currentWeekItem%ADAPTER_COUNT] = currentWeekCalendar;
    calendars[(currentWeekItem%ADAPTER_COUNT+1)%ADAPTER_COUNT] = nextWeekCalendar;
    calendars[(currentWeekItem%ADAPTER_COUNT+2)%ADAPTER_COUNT] = lastWeekCalendar;

    ZPCalendarWeekView weekView;
    for (int i=0;i<calendars.length;i++) {
      weekView = calendarWeekViews[i];
      if(weekView == null){
        weekView = new ZPCalendarWeekView(this);
        weekView.setOnCellClickListener(this);
      }
      weekView.setSelectDate(calendars[i]);
      calendarWeekViews[i] = weekView;
    }
  }

  /**
   * Counts months from January 1901, 12 per year plus the difference of zero-based months. March
   * 2024 gives 12 × 123 + (2 − 0) = 1478 and January 1901 gives 0.
   */
  private int calculateCurrentMonthItemIndex(Calendar currentCalendar){
    Calendar start = CalendarUtil.getCalendarAccurateToDate(1901, 0, 1);
    return 12*(currentCalendar.get(Calendar.YEAR) - start.get(Calendar.YEAR)) + (currentCalendar.get(Calendar.MONTH) - start.get(Calendar.MONTH));
  }

  /**
   * Numbers days from 1 January 1901 starting at 1, puts days 1 to 5 in week 1, then starts a new
   * week every 7 days: days 6 to 12 give 2 and days 13 to 19 give 3.
   */
  private int calculateCurrentWeekItemIndex(Calendar currentCalendar){
    Calendar start = CalendarUtil.getCalendarAccurateToDate(1901, 0, 1);
    long diffMili = currentCalendar.getTimeInMillis() - start.getTimeInMillis();
    // Integer division of the millisecond difference drops any partial day before the +1 makes the
    // start date day 1.
    long diffDay = diffMili/(24*60*60*1000)+1;
    if(diffDay <= 5){
      return 1;
    }
    diffDay -= 5;
    // Example: 10 January 1901 is day 10, 10 − 5 = 5, 5 % 7 > 0, so 5 / 7 + 1 + 1 = 2; 12 January
    // gives 7, 7 % 7 = 0, so 7 / 7 + 1 = 2 as well.
    if(diffDay %7 > 0){
      return (int) (diffDay/7 + 1 + 1);
    }else {
      return (int) (diffDay/7 + 1);
    }
  }

  /**
   * Detaches the listener while regenerating and jumping without animation, so the jump does not
   * run onPageSelected, which would recompute the selection from the slots and reset the week
   * pager again.
   */
  private void resetCalendarMonthViews(Calendate calendate){
    //重设CalendarMonthViews
    monthViewPager.removeOnPageChangeListener(monthPageChangeListener);
    generateCalendarMonthViews(calendate);
    monthViewPager.setCurrentItem(currentMonthItem, false);
    monthViewPager.addOnPageChangeListener(monthPageChangeListener);
  }

  /**
   * Same detach-regenerate-jump-reattach order as the month reset; without it the jump would run
   * OnWeekPageChangeListener and reset the month pager.
   */
  private void resetCalendarWeekViews(Calendate calendate){
    //重设CalendarWeekViews
    weekViewPager.removeOnPageChangeListener(weekPageChangeListener);
    generateCalendarWeekViews(calendate);
    weekViewPager.setCurrentItem(currentWeekItem, false);
    weekViewPager.addOnPageChangeListener(weekPageChangeListener);
  }

  @Override
  public void onCellClick(ZPCalendarMonthView monthView, Calendar calendar, Calendate calendate) {
    // Tapping the date already selected does nothing. Week views report taps through this same
    // callback and are told apart by the instanceof check; the tapped pager already shows the
    // date, so only the other calendar pager is rebuilt, then the lists and the header.
    if(!selectCalendate.equals(calendate)){
      //重设另一个日历ViewPager
      if (monthView instanceof ZPCalendarWeekView) {
        resetCalendarMonthViews(calendate);
      }else {
        resetCalendarWeekViews(calendate);
      }
      //重设ListView
      resetListViews(calendate);
      //设置Actionbar日期
      setActionBarDate(calendate);
      selectCalendate = calendate;
    }
  }

  @Override
  public void onCalendarFirstDayChange(boolean isSundayFirst) {
    // A change of first weekday moves the selection back to today and rebuilds all three pagers.
    // Afterwards every recycled month and week view is told to recompute its first day, and the
    // title row is redrawn first.
    calendarTitleView.invalidate();

    //直接更新今天
    selectCalendate = new Calendate(today);
    //重设MonthViewPager
    resetCalendarMonthViews(selectCalendate);
    //重设CalendarWeekViews
    resetCalendarWeekViews(selectCalendate);
    //重设ListView
    resetListViews(selectCalendate);
    //设置Actionbar日期
    setActionBarDate(selectCalendate);

    for(ZPCalendarMonthView monthView : calendarMonthViews){
      monthView.resetMonthFirstDay();
    }
    for(ZPCalendarWeekView weekView : calendarWeekViews){
      weekView.resetWeekFirstDay();
    }
  }

  private class OnMonthPageChangeListener implements ViewPager.OnPageChangeListener{
    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
      // The day list is rebuilt once the swipe settles, not on every selection.
      if(state == ViewPager.SCROLL_STATE_IDLE){
        resetListViews(selectCalendate);
      }
    }

    @Override
    public void onPageSelected(int index) {
      //判断当前View
      int listMonthAdapterIndex = ((index - currentMonthItem) + (index%ADAPTER_COUNT)) % ADAPTER_COUNT;
      // Java's % keeps the sign of the dividend, so a backward step to a page whose index % 3 is 0
      // gives (−1 + 0) % 3 = −1, moved here to slot 2.
      if(listMonthAdapterIndex < 0) listMonthAdapterIndex += ADAPTER_COUNT;
      ZPCalendarMonthView monthView = calendarMonthViews[listMonthAdapterIndex];
      Calendar calendar = monthView.getSelectDate();
      if((index - currentMonthItem)>0){
        calendar = CalendarUtil.addMonth(calendar, ADAPTER_COUNT);
      }else if((index - currentMonthItem)<0){
        calendar = CalendarUtil.addMonth(calendar, -ADAPTER_COUNT);
      }
      // If the shifted month contains the view's getCurrentDate value, that date is selected
      // instead of the shifted day of month.
      Calendar currentCalendar = monthView.getCurrentDate();
      if(currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && currentCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)){
        monthView.setSelectDate(currentCalendar);
      }else {
        monthView.setSelectDate(calendar);
      }
      currentMonthItem = index;
      // The new selection comes from the centred slot, index % 3. Only the week pager is reset
      // here; the day lists follow in onPageScrollStateChanged once scrolling is idle.
      selectCalendate = new Calendate(calendarMonthViews[index%ADAPTER_COUNT].getSelectDate());
      resetCalendarWeekViews(selectCalendate);
      //设置Actionbar日期
      setActionBarDate(selectCalendate);
    }
  }

  private class OnWeekPageChangeListener implements ViewPager.OnPageChangeListener{
    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
      if(state == ViewPager.SCROLL_STATE_IDLE){
        resetListViews(selectCalendate);
      }
    }

    @Override
    public void onPageSelected(int index) {
      //判断当前View
      int listWeekAdapterIndex = ((index - currentWeekItem) + (index % ADAPTER_COUNT)) % ADAPTER_COUNT;
      if (listWeekAdapterIndex < 0) listWeekAdapterIndex += ADAPTER_COUNT;
      ZPCalendarWeekView weekView = calendarWeekViews[listWeekAdapterIndex];
      Calendar calendar = weekView.getSelectDate();
      if ((index - currentWeekItem) > 0) {
        calendar = CalendarUtil.addWeek(calendar, ADAPTER_COUNT);
      } else if ((index - currentWeekItem) < 0) {
        calendar = CalendarUtil.addWeek(calendar, -ADAPTER_COUNT);
      }
      // 判断当前日期是否在该周内
      Calendar currentCalendar = weekView.getCurrentDate();
      // Week.getInstance builds the shifted week so hasDate can test whether the view's
      // getCurrentDate value falls in it; if so that date is selected instead.
      Week week = Week.getInstance(calendar);
      if (week.hasDate(currentCalendar)) {
        weekView.setSelectDate(currentCalendar);
      } else {
        weekView.setSelectDate(calendar);
      }
      currentWeekItem = index;
      // The centred week's selection drives the month pager at once, while the day lists again
      // wait for the idle scroll state.
      selectCalendate = new Calendate(calendarWeekViews[index % ADAPTER_COUNT].getSelectDate());
      resetCalendarMonthViews(selectCalendate);
      //设置Actionbar日期
      setActionBarDate(selectCalendate);
    }
  }

  @Override
  public void onDrawerSlide(View view, float offset) {
    // offset runs from 0 (closed) to 1 (open). The drawer grows from 70 % to full size and fades
    // in, and the main layout shrinks from 100 % to 80 % around its left-centre pivot. Example at
    // offset 0.5: drawer scale 0.85 and alpha 0.5, main scale 0.9.
    float scaleFactor = 0.8f ;
    float closedFraction = 1- offset;
    float scaleFactorLeft = 1.0f - 0.3f * closedFraction;
    ViewHelper.setScaleX(leftLayout, scaleFactorLeft);
    ViewHelper.setScaleY(leftLayout, scaleFactorLeft);
    ViewHelper.setAlpha(leftLayout, 1 - closedFraction);
    // The drawer starts half its width to the right of its place, while the main layout moves
    // right by the full drawer width; the widths are ints, so width / 2 rounds down.
    ViewHelper.setTranslationX(leftLayout, leftLayout.getMeasuredWidth() / 2 * closedFraction);
    ViewHelper.setTranslationX(mainLayout, leftLayout.getMeasuredWidth() * (1 - closedFraction));
    ViewHelper.setPivotX(mainLayout, 0);
    ViewHelper.setPivotY(mainLayout, mainLayout.getMeasuredHeight() / 2);
    mainLayout.invalidate();
    ViewHelper.setScaleX(mainLayout, scaleFactor + 0.2f * closedFraction);
    ViewHelper.setScaleY(mainLayout, scaleFactor + 0.2f * closedFraction);
  }

  @Override
  public void onDrawerOpened(View view) {

  }

  @Override
  public void onDrawerClosed(View view) {

  }

  @Override
  public void onDrawerStateChanged(int i) {

  }

  /**
   * Items 0–3 and 7 open screens for a result, so onActivityResult can redraw the lists or apply
   * settings; tools, about and, when logged in, the collection list start without one.
   */
  private class DrawerItemClickListener implements AdapterView.OnItemClickListener{
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
      switch (index){
        case 0:
          Intent eventManagerIntent = new Intent(MainCalendarActivity.this, EventManagerActivity.class);
          // The event manager receives the current selection in the calendate extra.
          eventManagerIntent.putExtra("calendate", selectCalendate);
          startActivityForResult(eventManagerIntent, Codes.REQUEST_LIST_EVENT);
          break;
        case 1:
          Intent eventIntent = new Intent(MainCalendarActivity.this, EventTabListActivity.class);
          Bundle bundle = new Bundle();
          // The tab list receives its tab ids in order and starts on position 0, the first one,
          // note.
          bundle.putStringArray("ids", new String[]{"note", "remind", "alarm", "backlog"});
          bundle.putInt("position", 0);
          eventIntent.putExtras(bundle);
          startActivityForResult(eventIntent, Codes.REQUEST_LIST_EVENT);
          break;
        case 2:
          Intent specialDayIntent = new Intent(MainCalendarActivity.this, EventSingleListActivity.class);
          specialDayIntent.putExtra("id","special_day");
          startActivityForResult(specialDayIntent, Codes.REQUEST_LIST_EVENT);
          break;
        case 3:
          Intent diaryIntent = new Intent(MainCalendarActivity.this, EventSingleListActivity.class);
          diaryIntent.putExtra("id","diary");
          startActivityForResult(diaryIntent, Codes.REQUEST_LIST_EVENT);
          break;
        case 4:
          // Collections need a login. Otherwise the login screen opens with REQUEST_LOGIN.
          if(MyApplication.sharedApplication().isLogin()){
            Intent collectionIntent = new Intent(MainCalendarActivity.this, EventSingleListActivity.class);
            collectionIntent.putExtra("id","collection");
            startActivity(collectionIntent);
          }else {
            Intent loginIntent = new Intent(MainCalendarActivity.this,LoginActivity.class);
            startActivityForResult(loginIntent, Codes.REQUEST_LOGIN);
            Toast.makeText(MainCalendarActivity.this, R.string.cannot_collection, Toast.LENGTH_LONG).show();
          }
          break;
        case 5:
          startActivity(new Intent(MainCalendarActivity.this, ToolActivity.class));
          break;
        case 6:
          startActivity(new Intent(MainCalendarActivity.this, AboutDalvetiaActivity.class));
          break;
        case 7:
          startActivityForResult(new Intent(MainCalendarActivity.this, SettingActivity.class), Codes.REQUEST_SETTING);
          break;
      }
    }
  }

  private void setPersonal() {
    //登录与未登录
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    // A stored user_id is what this method treats as logged in; the other screens' checks use
    // MyApplication.isLogin.
    String userId = sp.getString("user_id",null);
    if(userId != null){
      String username = sp.getString("username", null);
      String nickname = sp.getString("nick_name", null);
      // The nickname is shown whenever it exists. Otherwise a username longer than 10 characters
      // is cut to its first 7 plus ***, so abcdefghijklm becomes abcdefg***.
      if(username != null && nickname == null){
        if(username.length() > 10){
          username = username.substring(0, 7) + "***";
        }
      }else {
        username = nickname;
      }
      personalTitleView.setText(username);
      // Without a stored avatar_url, the avatar comes from Urls.AVATAR with the text userid
      // replaced by the user id.
      String defaultUrl = Urls.AVATAR.replace("userid", userId);
      String avatarUrl = sp.getString("avatar_url", defaultUrl);
      // loadImage only reports through this callback, so success and failure both set the drawer
      // avatar and the action bar button themselves. Success drops the border and shows a circular
      // copy of the bitmap on the drawer button.
      imageLoader.loadImage(avatarUrl, new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
          personalAvatarView.setBorderWidth(personalBorderWidth);
          personalAvatarView.setImageResource(R.mipmap.icon_avatar_default);
          actionBar.setBackButtonImage(R.drawable.actionbar_icon_drawer);
          actionBar.setBackImageButtonNormalRect();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
          personalAvatarView.setBorderWidth(0);
          personalAvatarView.setImageBitmap(bitmap);
          Bitmap actionbarBitmap = GraphicUtil.getCircularBitmap(bitmap);
          actionBar.setBackButtonImage(actionbarBitmap);
          actionBar.setBackImageButtonAvatarRect();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
      });

    }else {
      // Logged out: a no_login title, the default avatar with its saved border, the plain drawer
      // icon and no padding on the back button.
      personalTitleView.setText(R.string.no_login);
      personalAvatarView.setBorderWidth(personalBorderWidth);
      personalAvatarView.setImageResource(R.mipmap.icon_avatar_default);
      actionBar.setBackButtonImage(R.drawable.actionbar_icon_drawer);
      actionBar.getBackImageButton().setPadding(0,0,0,0);
    }
  }

  private class PersonalClickListener implements View.OnClickListener{
    @Override
    public void onClick(View view) {
      // Logged in opens the personal page, whose RESPONSE_PERSONAL reruns setPersonal; logged out
      // opens login, whose success syncs events and rebuilds the header.
      if(MyApplication.sharedApplication().isLogin()){
        Intent intent = new Intent(MainCalendarActivity.this, PersonalActivity.class);
        startActivityForResult(intent, Codes.REQUEST_PERSONAL);
      }else {
        Intent intent = new Intent(MainCalendarActivity.this, LoginActivity.class);
        startActivityForResult(intent, Codes.REQUEST_LOGIN);
      }
    }
  }

  //ViewPager监听
  private class OnListPageChangeListener implements ViewPager.OnPageChangeListener{
    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int index) {
      //判断当前View
      int listDateAdapterIndex = ((index - currentDateItem) + (index%ADAPTER_COUNT)) % ADAPTER_COUNT;
      // Java's % can give a negative result after a backward step, so one ADAPTER_COUNT is added
      // to get a valid slot.
      if(listDateAdapterIndex < 0) listDateAdapterIndex += ADAPTER_COUNT;
      //取得需要更新日期的ListView
      ZPViewPagerListView adapterListView =  listViews[listDateAdapterIndex];
      //设置Date
      MainCalendarListAdapter dateAdapter = (MainCalendarListAdapter) ((HeaderViewListAdapter)adapterListView.getAdapter()).getWrappedAdapter();
      // Unlike the calendar pagers, the recycled list is re-dated through its adapter and redrawn
      // here, three days ahead or behind its old date.
      Calendar calendar = dateAdapter.getCalendar();
      if((index - currentDateItem)>0){
        calendar = CalendarUtil.addDate(calendar, ADAPTER_COUNT);
      }else if((index - currentDateItem)<0){
        calendar = CalendarUtil.addDate(calendar, -ADAPTER_COUNT);
      }
      // Example: moving from page 2 (3 January 1901) to page 3, slot (1 + 0) % 3 = 0 held 2
      // January and now shows 5 January, the date of page 4.
      dateAdapter.setCalendar(calendar);
      dateAdapter.notifyDataSetChanged();
      currentDateItem = index;
      //设置ListView
      ZPViewPagerListView listView = listViews[index%ADAPTER_COUNT];
      // The centred list becomes the one the to-top button, data callbacks and the expander act
      // on.
      currentListView = listView;
      calendarExpander.setListView(listView);
      //设置Calendate对象
      MainCalendarListAdapter listAdapter = (MainCalendarListAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
      // The centred adapter's date drives both calendar pagers and the header, which are reset
      // with their listeners detached.
      selectCalendate = listAdapter.getCalendate();
      //重设MonthViewPager
      resetCalendarMonthViews(selectCalendate);
      //重设CalendarWeekViews
      resetCalendarWeekViews(selectCalendate);
      //设置Actionbar日期
      setActionBarDate(selectCalendate);
    }
  }

  /**
   * Same slot layout as months, in days: for 3 January 1901 currentDateItem is 2, so slot 2 gets
   * the 3rd, slot 0 the 4th and slot 1 the 2nd. The list whose date equals the selection becomes
   * currentListView.
   */
  private void generateListViews(Calendate calendate){
    Calendar currentCalendar = calendate.getCalendar();
    Calendar nextCalendar = CalendarUtil.addDate(currentCalendar, 1);
    Calendar lastCalendar = CalendarUtil.addDate(currentCalendar, -1);

    //计算当前时间的天Item
    currentDateItem = calculateCurrentDateItemIndex(currentCalendar) - 1;

    Calendar[] calendars = new Calendar[ADAPTER_COUNT];
    calendars[currentDateItem%ADAPTER_COUNT] = currentCalendar;
    calendars[(currentDateItem%ADAPTER_COUNT+1)%ADAPTER_COUNT] = nextCalendar;
    calendars[(currentDateItem%ADAPTER_COUNT+2)%ADAPTER_COUNT] = lastCalendar;

    ZPViewPagerListView listView;
    Calendar listViewCalendar;
    for (int i=0;i<calendars.length;i++) {
      listViewCalendar = calendars[i];
      listView = listViews[i];
      if(listView == null){
        listView = (ZPViewPagerListView) View.inflate(this, R.layout.main_calendar_list, null);
        // Added before setAdapter so the adapter is wrapped in a HeaderViewListAdapter, which
        // every getWrappedAdapter cast in this class expects.
        listView.addHeaderView(new View(this));
        listView.setOnItemClickListener(new ListItemClickListener());
        MainCalendarListAdapter listAdapter = new MainCalendarListAdapter(this, listViewCalendar);
        listView.setAdapter(listAdapter);
        listView.setOnScrollObserver(this);
      }else {
        MainCalendarListAdapter listAdapter = (MainCalendarListAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
        listAdapter.setCalendar(listViewCalendar);
        listAdapter.notifyDataSetChanged();
      }
      // Matching by date, not by slot, picks the centred list whichever slot it landed in.
      if(CalendarUtil.isEquals(listViewCalendar, currentCalendar)){
        currentListView = listView;
        // During onCreate this runs before the expander exists; onCreate hands it currentListView
        // when it builds it.
        if (calendarExpander != null) {
          calendarExpander.setListView(currentListView);
        }
      }
      listViews[i] = listView;
    }
  }

  /**
   * One-based day number counted from 1 January 1901, so that day is 1 and 3 January 1901 is 3.
   * Math.round absorbs a difference that is an hour more or less than whole days.
   */
  public static int calculateCurrentDateItemIndex(Calendar calendar){
    Calendar start = CalendarUtil.getCalendarAccurateToDate(1901, 0, 1);
    return (int) Math.round(((double)(calendar.getTimeInMillis() - start.getTimeInMillis()))/(24*60*60*1000)) + 1;
  }


  /**
   * Detaching the listener keeps the jump from running OnListPageChangeListener, which would reset
   * both calendar pagers again.
   */
  private void resetListViews(Calendate calendate) {
    //重设listViews
    listViewPager.removeOnPageChangeListener(listPageChangeListener);
    generateListViews(calendate);
    listViewPager.setCurrentItem(currentDateItem, false);
    listViewPager.addOnPageChangeListener(listPageChangeListener);
  }

  private class ListItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
      // Branches on the row id from the adapter: Card.LUNAR is lunar detail, Card.WEATHER is
      // weather and Card.ADVERTISEMENT is an ad row.
      switch ((int)id){
        case Card.LUNAR:
          Intent intent = new Intent(MainCalendarActivity.this, LunarDetailActivity.class);
          intent.putExtra("calendate", selectCalendate);
          startActivityForResult(intent, Codes.REQUEST_LUNAR);
          break;
        case Card.WEATHER:
          startActivity(new Intent(MainCalendarActivity.this, WeatherDetailActivity.class));
          break;
        case Card.ADVERTISEMENT:
          // Ad rows carry their Advertisement as a view tag under advertisement_tag. Type 2 opens
          // its link in the in-app browser with the ad title; type 1 and other types do nothing
          // here.
          Advertisement advertisement = (Advertisement) view.getTag(R.string.advertisement_tag);
          int type = advertisement.getType();
          switch (type){
            case 1:
              break;
            case 2:
              Intent webIntent = new Intent(MainCalendarActivity.this, WebBrowserActivity.class);
              webIntent.putExtra("title_key", advertisement.getTitle());
              webIntent.putExtra("url_key", advertisement.getLink());
              startActivity(webIntent);
              break;
          }

          break;
      }
    }
  }

  @Override
  public boolean canScroll() {
    // The expander decides whether the list pager and each day list may scroll.
    return calendarExpander.isListViewPagerCanScroll();
  }

  @Override
  public void onEventReceive() {
    // The header closes and a success toast shows only for a user-started refresh; all three lists
    // redraw in every case.
    if(isRefreshing) {
      ptrView.onRefreshComplete();
      isRefreshing = false;
      Toast.makeText(this, R.string.event_success, Toast.LENGTH_LONG).show();
    }
    // All three day lists are redrawn, not just the visible one, so neighbouring pages also show
    // synced events.
    for (ZPViewPagerListView listView : listViews){
      MainCalendarListAdapter dateAdapter = (MainCalendarListAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
      dateAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onEventReceiveError(String error) {
    if(isRefreshing) {
      ptrView.onRefreshComplete();
      isRefreshing = false;
      Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onWeatherReceive(Weather weather) {
    // Only the visible day list is notified, here and in the advertisement, jest and news
    // callbacks below.
    MainCalendarListAdapter dateAdapter = (MainCalendarListAdapter) ((HeaderViewListAdapter)currentListView.getAdapter()).getWrappedAdapter();
    dateAdapter.notifyDataSetChanged();
  }

  @Override
  public void onWeatherReceiveError(String error) {

  }

  @Override
  public void onAdvertisementReceive(List<Advertisement> advertisementList) {
    MainCalendarListAdapter dateAdapter = (MainCalendarListAdapter) ((HeaderViewListAdapter)currentListView.getAdapter()).getWrappedAdapter();
    dateAdapter.notifyDataSetChanged();
  }

  @Override
  public void onJestReceive(List<Jest> jestList) {
    MainCalendarListAdapter dateAdapter = (MainCalendarListAdapter) ((HeaderViewListAdapter)currentListView.getAdapter()).getWrappedAdapter();
    // Jest and news use the adapter's own targeted notify methods instead of a full
    // notifyDataSetChanged.
    dateAdapter.notifyJestSetChanged();
  }

  @Override
  public void onNewsMapReceive(Map<String, List<News>> stringListMap) {
    MainCalendarListAdapter dateAdapter = (MainCalendarListAdapter) ((HeaderViewListAdapter)currentListView.getAdapter()).getWrappedAdapter();
    dateAdapter.notifyNewsSetChanged();
  }

  public CalendarExpander getCalendarExpander() {
    return calendarExpander;
  }

  @Override
  public void onMeasured(ZPCalendarMonthView monthView) {
    // Each measured month view hands its getMeasuredHeight2 value to the expander as the height of
    // the expandable calendar.
    calendarExpander.setExpandViewHeight(monthView.getMeasuredHeight2());
  }

  @Override
  public void onDraw(ZPCalendarMonthView monthView, int maxRow, int row) {
    // Centres the drawn row inside a slot of monthHeight / maxRow and passes the negative top to
    // the expander. Example: with monthHeight 600 and maxRow 5 the slots are 120 high; if
    // Month.MAX_ROWS gives realHeight 100, row 2 gives top 240 + 10 = 250 and padding −250.
    int monthHeight = monthView.getMeasuredHeight2();
    int maxRowHeight = monthHeight/maxRow;
    int realHeight = monthHeight / Month.MAX_ROWS;
    int top = row * maxRowHeight + (maxRowHeight - realHeight)/2;
    calendarExpander.setShowPadding(-top);
  }

  /**
   * 右Add添加高亮提示
   */
  private void rightAddHighlight() {
    // The tip's right edge sits at the add button's horizontal centre and its top just below the
    // button; clicking it continues to the drawer tip.
    new HighLight(this)
        .addHighLight(actionBar.getRightImageButton(), R.layout.highlight_right_add_layout, new HighLight.OnPosCallback() {
          @Override
          public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
            marginInfo.rightMargin = rightMargin + rectF.width() / 2;
            marginInfo.topMargin = rectF.top + rectF.height();
          }
        })
        .setClickCallback(new HighLight.OnClickCallback() {
          @Override
          public void onClick() {
            leftDrawerHighlight();
          }
        })
        .show();
  }

  /**
   * 右语音添加高亮提示
   */
  private void rightVoiceHighlight() {
    // Placed like the add tip on the same right button; with no click callback it is the last
    // step.
    new HighLight(this)
        .addHighLight(actionBar.getRightImageButton(), R.layout.highlight_right_voice_layout, new HighLight.OnPosCallback() {
          @Override
          public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
            marginInfo.rightMargin = rightMargin + rectF.width() / 2;
            marginInfo.topMargin = rectF.top + rectF.height();
          }
        })
        .show();
  }

  /**
   * 左抽屉添加高亮提示
   */
  private void leftDrawerHighlight() {
    // The tip's left edge sits at the drawer button's horizontal centre, its top just below the
    // button.
    new HighLight(this)
        .addHighLight(actionBar.getBackImageButton(), R.layout.highlight_left_drawer_layout, new HighLight.OnPosCallback() {
          @Override
          public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
            marginInfo.leftMargin = rectF.right - rectF.width() / 2;
            marginInfo.topMargin = rectF.top + rectF.height();
          }
        })
        .show();
  }

  /**
   * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
   * always show it.
   */
  private long exitTime = 0;

  @SuppressLint("RtlHardcoded")
  @Override
  public void onBackPressed() {
    //返回
    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
      drawerLayout.closeDrawer(Gravity.LEFT);
    } else {
      // A second press within 2000 ms of the toast falls through to the default back handling,
      // which finishes the screen.
      if ((System.currentTimeMillis() - exitTime) < 2000) {
        super.onBackPressed();
      } else {
        // Each press outside the window restarts the 2000 ms window and shows the toast again.
        exitTime = System.currentTimeMillis();
        Toast.makeText(this, R.string.exit_alert, Toast.LENGTH_SHORT).show();
      }
    }
  }

  @SuppressLint("RtlHardcoded")
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent result) {
    super.onActivityResult(requestCode, resultCode, result);

    switch (requestCode) {
      // RESPONSE_NOTE and RESPONSE_BACKLOG redraw only the current list. RESPONSE_REMIND,
      // RESPONSE_SPECIAL_DAY and RESPONSE_DIARY redraw all three.
      case Codes.REQUEST_ADD:
      case Codes.REQUEST_EDIT:
        switch (resultCode) {
          case Codes.RESPONSE_NOTE:
            MainCalendarListAdapter dateAdapter = (MainCalendarListAdapter) ((HeaderViewListAdapter) currentListView.getAdapter()).getWrappedAdapter();
            dateAdapter.notifyDataSetChanged();
            break;
          case Codes.RESPONSE_REMIND:
            for (ZPViewPagerListView listView : listViews) {
              dateAdapter = (MainCalendarListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
              dateAdapter.notifyDataSetChanged();
            }
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // The voice tip shows only when highlight_voice equals 1; it is then stored as 2 so it
            // is shown once, and posting waits for the action bar layout.
            boolean isFirst = sp.getInt("highlight_voice", 0) == 1;
            if (isFirst) {
              actionBar.post(new Runnable() {
                @Override
                public void run() {
                  rightVoiceHighlight();
                }
              });
              Preferences.put(this, "highlight_voice", 2);
            }
            break;
          case Codes.RESPONSE_BACKLOG:
            dateAdapter = (MainCalendarListAdapter) ((HeaderViewListAdapter) currentListView.getAdapter()).getWrappedAdapter();
            dateAdapter.notifyDataSetChanged();
            break;
          case Codes.RESPONSE_SPECIAL_DAY:
            for (ZPViewPagerListView listView : listViews) {
              dateAdapter = (MainCalendarListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
              dateAdapter.notifyDataSetChanged();
            }
            break;
          case Codes.RESPONSE_DIARY:
            for (ZPViewPagerListView listView : listViews) {
              dateAdapter = (MainCalendarListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
              dateAdapter.notifyDataSetChanged();
            }
            break;
        }
        break;
      // Login or register (RESPONSE_LOGIN or RESPONSE_REGISTER): events are synced again, the
      // login state is reset and the header is rebuilt.
      case Codes.REQUEST_LOGIN:
        switch (resultCode) {
          case Codes.RESPONSE_LOGIN:
          case Codes.RESPONSE_REGISTER:
            EventTask.synchEvent(this);
            MyApplication.sharedApplication().resetLoginState();
            setPersonal();
            break;
        }
        break;
      case Codes.REQUEST_LUNAR:
        switch (resultCode) {
          case Codes.RESPONSE_LUNAR:
            // The lunar detail screen returns a date; unchanged it does nothing, otherwise all
            // three pagers and the header move to it, as with the date dialog.
            Calendate calendate = result.getParcelableExtra("calendate");
            if (!selectCalendate.equals(calendate)) {
              //重设MonthViewPager
              resetCalendarMonthViews(calendate);
              //重设CalendarWeekViews
              resetCalendarWeekViews(calendate);
              //重设ListView
              resetListViews(calendate);
              //设置Actionbar日期
              setActionBarDate(calendate);
              selectCalendate = calendate;
            }
            break;
        }
        break;
      // "key" picks the editor: 0 note, 1 remind, 2 alarm, 3 backlog, 4 special day, 5 diary. The
      // editor starts with REQUEST_ADD.
      case Codes.REQUEST_ADD_EVENT:
        switch (resultCode) {
          case Codes.RESPONSE_ADD_EVENT:
            // The key chosen in the add-event chooser picks the editor class through the switch
            // below.
            int index = result.getIntExtra("key", -1);
            Class clazz = null;
            switch (index) {
              case 0:
                clazz = AddEventNoteActivity.class;
                break;
              case 1:
                clazz = AddEventRemindActivity.class;
                break;
              case 2:
                // For alarms, an empty table opens the alarm editor directly and any stored alarm
                // opens the alarm list instead.
                AlarmDao alarmDao = new AlarmDao(this);
                if (alarmDao.selectAll().size() == 0) {
                  clazz = AddEventAlarmActivity.class;
                } else {
                  clazz = EventAlarmListActivity.class;
                }
                break;
              case 3:
                clazz = AddEventBacklogActivity.class;
                break;
              case 4:
                clazz = AddEventSpecialDayActivity.class;
                break;
              case 5:
                clazz = AddEventDiaryActivity.class;
                break;
            }
            // Every editor starts with REQUEST_ADD, so its result comes back into the REQUEST_ADD
            // branch above.
            Intent intent = new Intent(this, clazz);
            startActivityForResult(intent, Codes.REQUEST_ADD);
            break;
        }
        break;
      // Drawer list screens return RESPONSE_LIST_EVENT when data changed, and all lists are
      // redrawn.
      case Codes.REQUEST_LIST_EVENT:
        switch (resultCode) {
          case Codes.RESPONSE_LIST_EVENT:
            for (ZPViewPagerListView listView : listViews) {
              MainCalendarListAdapter dateAdapter = (MainCalendarListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
              dateAdapter.notifyDataSetChanged();
            }
            break;
        }
        break;
      case Codes.REQUEST_PERSONAL:
        switch (resultCode) {
          case Codes.RESPONSE_PERSONAL:
            setPersonal();
            break;
        }
        break;
      // Same redraw and scroll to top as the settings branch below, without closing the drawer.
      case Codes.REQUEST_CARD:
        switch (resultCode) {
          case Codes.RESPONSE_CARD:
            for (ZPViewPagerListView listView : listViews) {
              MainCalendarListAdapter dateAdapter = (MainCalendarListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
              dateAdapter.notifyDataSetChanged();
              listView.setSelection(0);
            }
            break;
        }
        break;
      // Returning from settings with RESPONSE_CARD redraws all lists, scrolls them to the top and
      // closes the drawer.
      case Codes.REQUEST_SETTING:
        switch (resultCode){
          case Codes.RESPONSE_CARD:
            for (ZPViewPagerListView listView : listViews) {
              MainCalendarListAdapter dateAdapter = (MainCalendarListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
              dateAdapter.notifyDataSetChanged();
              listView.setSelection(0);
            }
            // Settings was opened from the drawer, so the drawer closes after the lists are
            // refreshed.
            drawerLayout.closeDrawer(Gravity.LEFT);
            break;
        }
        break;
    }
  }

  @Override
  public void onSkinChange() {
    // Month and week views repaint themselves for the new skin; only the visible day list is
    // notified.
    for (ZPCalendarMonthView monthView : calendarMonthViews) {
      monthView.changeSkin();
    }
    for(ZPCalendarWeekView weekView : calendarWeekViews){
      weekView.changeSkin();
    }
    // The two off-screen day lists are not notified here.
    MainCalendarListAdapter dateAdapter = (MainCalendarListAdapter) ((HeaderViewListAdapter)currentListView.getAdapter()).getWrappedAdapter();
    dateAdapter.notifyDataSetChanged();
  }

  @Override
  public void onNewApkReceive(boolean haveNewApk) {
    // A new version shows the badge on the drawer button, cleared when the drawer is opened from
    // it.
    if (haveNewApk){
      actionBar.showBackButtonBadge();
    }else {
      // Otherwise entry 6, about, is replaced by one whose extra argument is -1, and the drawer
      // list redraws.
      drawerListData[6] = new ImageTextBadge(R.mipmap.icon_drawer_left_dalvetia, R.string.about_dalvetia, -1);
      drawerListAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onDestroy() {
    // Removes each listener added in onCreate, the first-day listener through its own remove
    // method, before clearing the cache and calling super.
    MyApplication.sharedApplication().removeOnCalendarFirstDayChangeListener();
    MyApplication.sharedApplication().removeOnNewApkReceiveListeners(this);
    MyApplication.sharedApplication().removeOnEventReceiveListeners(this);
    MyApplication.sharedApplication().removeOnWeatherReceiveListeners(this);
    MyApplication.sharedApplication().removeOnAdvertisementReceiveListeners(this);
    MyApplication.sharedApplication().removeOnJestReceiveListeners(this);
    MyApplication.sharedApplication().removeOnNewsReceiveListeners(this);
    MyApplication.sharedApplication().removeOnSkinChangeListener(this);
    // Clears the application cache each time this screen is destroyed.
    MyApplication.sharedApplication().clearCache();
    super.onDestroy();
    SkinManager.getInstance().unregister(this);
  }

  /**
   * Banner ImageView filled in onCreate from the cached picture response; its click opens the ad
   * and logs an analytics event.
   */
  ImageView ivAd2;
}
