/*
 * Shows the user's notes, reminders, backlogs, special days and diaries for a time range around a
 * selected date, and an optional banner image. The range comes from an order index from 0 to 4
 * (one day, week, month, year, or no range). Every change of date, order, show-all checkbox or
 * received sync goes through setAdapter, which queries all five DAOs again and replaces the list
 * adapter. The fields selectCalendate, position and isShowAll hold that shared state.
 * Pull-to-refresh starts a sync whose outcome comes back through the application-level event
 * listener registered in onCreate.
 */
package com.dalvetia.calendar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.event.EventManagerListAdapter;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.Picture;
import com.dalvetia.calendar.bean.PictureResp;
import com.dalvetia.calendar.bean.event.Backlog;
import com.dalvetia.calendar.bean.event.Diary;
import com.dalvetia.calendar.bean.event.Note;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.dao.BacklogDao;
import com.dalvetia.calendar.dao.DiaryDao;
import com.dalvetia.calendar.dao.NoteDao;
import com.dalvetia.calendar.dao.RemindDao;
import com.dalvetia.calendar.dao.SpecialDayDao;
import com.dalvetia.calendar.task.EventTask;
import com.dalvetia.calendar.utils.AdUtil;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.utils.MobclickEventUtlis;
import com.dalvetia.calendar.utils.SharedPreferencesUtils;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.widget.dialog.ZPDateSelectDialog;
import com.dalvetia.calendar.widget.popup.ZPTextPopupWindow;

import java.util.Calendar;
import java.util.List;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;

public class EventManagerActivity extends ZPActionBarActivity implements View.OnClickListener,
		ZPTextPopupWindow.OnTextSelectedListener, CompoundButton.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener<ListView>,MyApplication.OnEventReceiveListener {
    private ImageLoader imageLoader;
	ImageView ivAd5;
	/**
	 * Mirrors the header checkbox. When true, setAdapter uses the selectWithEnd queries and the
	 * full range for every event type.
	 */
	private boolean isShowAll = false;
	/**
	 * Set only by onRefresh, so the receive callbacks can tell a user's pull from other sync
	 * results and end the pull indicator only for it.
	 */
	private boolean isRefreshing = false;
	private String[] orderTitles;
	private ZPActionBar actionBar;
	private TextView solarDateView;
	private TextView lunarDateView;
	private ImageButton todayBtn;
	/**
	 * The date whose range is listed. It is replaced only after a different date is picked, and
	 * never set to null.
	 */
	private Calendate selectCalendate;
	/**
	 * Fixed when the activity is created. Both the today button and its visibility check compare
	 * against this value.
	 */
	private Calendar today;
	/**
	 * Index into orderTitles, and also the order code that setAdapter switches on.
	 */
	private int position;
	private Button rightBtn;
	private PullToRefreshListView ptrView;
	private ListView listView;
	private EventManagerListAdapter adapter;
	private NoteDao noteDao;
	private RemindDao remindDao;
	private BacklogDao backlogDao;
	private SpecialDayDao specialDayDao;
	private DiaryDao diaryDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_manager);
		actionBar = getZPActionBar();
		actionBar.setCustomView(R.layout.actionbar_date);
		solarDateView = (TextView) actionBar
				.findViewById(R.id.actionbar_date_solar);
		lunarDateView = (TextView) actionBar
				.findViewById(R.id.actionbar_date_lunar);
		todayBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_today);
		todayBtn.setOnClickListener(this);
		orderTitles = getResources().getStringArray(R.array.time_orders);
		// The key "event_manager_order" is the same one onSelected writes, so the last chosen
		// order is restored. The default 2 selects the month range in setAdapter.
		position = PreferenceManager.getDefaultSharedPreferences(this).getInt(
				"event_manager_order", 2);
		actionBar.setRightButtonTitle(orderTitles[position]);
		rightBtn = (Button) actionBar.getRightButton();
		Drawable drawable = getResources().getDrawable(
				R.drawable.icon_arrow_down);
		// Scales the arrow to two thirds of its natural size: a 30 px minimum width becomes 20 px.
		drawable.setBounds(0, 0, (int) (drawable.getMinimumWidth() / 1.5),
				(int) (drawable.getMinimumHeight() / 1.5));
		rightBtn.setCompoundDrawables(null, null, drawable, null);
		// Density is cast to int before the multiply, so a density of 2.0 gives 20 px and 1.5
		// gives 10 px.
		rightBtn.setPadding(0, 0,
				(int) getResources().getDisplayMetrics().density * 10, 0);
		today = CalendarUtil.getCalendarAccurateToDate();
		// The launching intent must carry a Calendate under "calendate". setActionBarDate and
		// setAdapter use it with no null check.
		selectCalendate = getIntent().getParcelableExtra("calendate");
		setActionBarDate(selectCalendate);
		ptrView = (PullToRefreshListView) findViewById(R.id.event_manager_pull_refresh_list);
		ptrView.setOnRefreshListener(this);
		// Paired with the removal in onDestroy. Sync results reach onEventReceive and
		// onEventReceiveError through this registration.
		MyApplication.sharedApplication().addOnEventReceiveListeners(this);
		listView = ptrView.getRefreshableView();
		View header = View.inflate(this,
				R.layout.item_event_list_previous, null);
		CheckBox cb = (CheckBox) header
				.findViewById(R.id.item_event_list_previous_checkbox);
		cb.setText(R.string.show_previous_all);
		cb.setOnCheckedChangeListener(this);
		// The header is added before the first setAdapter call, which older ListView versions
		// require. It also makes the checkbox the list's first row.
		listView.addHeaderView(header);
		noteDao = new NoteDao(this);
		remindDao = new RemindDao(this);
		backlogDao = new BacklogDao(this);
		specialDayDao = new SpecialDayDao(this);
		diaryDao = new DiaryDao(this);
		setAdapter(selectCalendate.getCalendar(), position, isShowAll);
		
		/**
         * 添加图片广告
         */
        //接收Ad广告
        ivAd5=(ImageView)findViewById(R.id.iv_ad5);
        //初始化imageLoader
        imageLoader=ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is set up only the first time. A later
        // activity keeps the existing configuration.
        if(!imageLoader.isInited()){
            DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(true).cacheInMemory(true)
            .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
		.defaultDisplayImageOptions(options)
        .build();
       imageLoader.init(configuration);
        }
        
      //获取已保存的广告数据
        String picStr=SharedPreferencesUtils.getInstance().getPicResp();
        if(!TextUtils.isEmpty(picStr)){
        	Gson gson = new Gson();
    		final PictureResp resp = gson.fromJson(picStr,PictureResp.class);
    		if (resp != null) {
    			if (resp.getPicture() != null && resp.getPicture().size() > 0) {
    				// Each matching picture sets the same ImageView and replaces its click
    				// listener, so if several entries match, the last one in the list is shown and
    				// opened.
    				for ( final Picture  pic: resp.getPicture() ) {
    					if (pic.getAdType().equalsIgnoreCase("5") && pic.getStatus().equalsIgnoreCase("1")) {//广告类型为5且已启用
    						if (!TextUtils.isEmpty(pic.getImageUrl())) {//图片链接不为空
    							ivAd5.setVisibility(View.VISIBLE);
    							//开始显示图片
    							imageLoader.displayImage(pic.getImageUrl(), ivAd5);              
    							//设置点击事件
    							ivAd5.setOnClickListener(new View.OnClickListener() {
    								// Logs the tap, then opens the title and URL of the picture
    								// captured by this loop pass.
    								@Override
    								public void onClick(View v) {
    									//友盟
    									MobclickEventUtlis.MobclickEvent(EventManagerActivity.this,"WNL_3_wodedbbanner");
    									//打开广告对应的页面
    									AdUtil.gotoAd(EventManagerActivity.this,pic.getTitile(), pic.getUrl());
    								}
    							});
    						}
    					}
    				}
    			}
    		}

        }
        
	}

	/**
	 * Works out a [start, end) range in milliseconds from the given calendar and order, then
	 * fetches each event type for it. Order 4 skips the range and fetches everything. A new
	 * adapter is built on each call, so any earlier adapter state is dropped.
	 */
	private void setAdapter(Calendar calendar, int order, boolean isShowAll) {
		List<Note> notes = null;
		List<Remind> reminds = null;
		List<Backlog> backlogs = null;
		List<SpecialDay> specialDays = null;
		List<Diary> diaries = null;
		if (order == 4) {
			if (isShowAll) {
				notes = noteDao.selectWithEnd();
				reminds = remindDao.selectWithEnd();
				backlogs = backlogDao.selectWithEnd();
				specialDays = specialDayDao.selectWithEnd();
				diaries = diaryDao.select();
			} else {
				notes = noteDao.select();
				reminds = remindDao.select();
				backlogs = backlogDao.select();
				specialDays = specialDayDao.select();
				diaries = diaryDao.select();
			}
		} else {
			// Clones keep the caller's calendar, which is selectCalendate's, unchanged while
			// fields are set.
			Calendar calStart = (Calendar) calendar.clone();
			Calendar calEnd = (Calendar) calendar.clone();
			long start = 0;
			long end = 0;
			switch (order) {
			case 0:
				start = calStart.getTimeInMillis();
				// 24 * 3600 * 1000 = 86,400,000 ms, one day from the selected calendar's time.
				// This fits in int arithmetic.
				end = start + 24 * 3600 * 1000;
				break;
			case 1:
				// Setting DAY_OF_WEEK moves calStart back to that first day within the same week.
				if (MyApplication.sharedApplication().isSundayFirst()) {
					calStart.setFirstDayOfWeek(Calendar.SUNDAY);
					calStart.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				} else {
					calStart.setFirstDayOfWeek(Calendar.MONDAY);
					calStart.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				}
				start = calStart.getTimeInMillis();
				// 7 * 24 * 3600 * 1000 = 604,800,000 ms, which still fits in an int.
				end = start + 7 * 24 * 3600 * 1000;
				break;
			case 2:
				calStart.set(Calendar.DAY_OF_MONTH, 1);
				// The end is the start of the day after the last day of the month. For a date in
				// February 2024 this is March 1st.
				calEnd.set(Calendar.DAY_OF_MONTH,
						calEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
				start = calStart.getTimeInMillis();
				end = calEnd.getTimeInMillis() + 24 * 3600 * 1000;
				break;

			case 3:
				// The year range runs from January 1st of the selected year to the day after
				// December 31st. Both ends keep the selected calendar's time of day.
				calStart.set(Calendar.MONTH, Calendar.JANUARY);
				calStart.set(Calendar.DAY_OF_MONTH, 1);
				calEnd.set(Calendar.MONTH, Calendar.DECEMBER);
				calEnd.set(Calendar.DAY_OF_MONTH, 31);
				start = calStart.getTimeInMillis();
				end = calEnd.getTimeInMillis() + 24 * 3600 * 1000;
				break;
			}
			// Any order outside 0 to 3 that reaches here leaves start and end at 0, so every query
			// gets the range [0, 0].
			if (isShowAll) {
				notes = noteDao.selectWithEndByTime(start, end);
				reminds = remindDao.selectByTime(start, end);
				backlogs = backlogDao.selectWithEndByTime(start, end);
				specialDays = specialDayDao.selectByTime(start, end);
				diaries = diaryDao.selectByTime(start, end);
			} else {
				// Reminders and special days are shown only from now on. If the whole range is
				// already past or has not begun, now falls back to start so the range is queried
				// from its start. Notes, backlogs and diaries always use the full range.
				long now = System.currentTimeMillis();
				// Example: for a month range, if now falls on the 10th, reminders and special days
				// are queried from the 10th to the month end. For a past month, both are queried
				// from the 1st.
				if (end <= now || now < start) {
					now = start;
				}
				notes = noteDao.selectByTime(start, end);
				reminds = remindDao.selectByTime(now, end);
				backlogs = backlogDao.selectByTime(start, end);
				specialDays = specialDayDao.selectByTime(now, end);
				diaries = diaryDao.selectByTime(start, end);
			}
		}
		// The list holds whatever the DAOs returned. Null lists from the order-4 branch or a DAO
		// are passed on as they are.
		adapter = new EventManagerListAdapter(this, notes, reminds, backlogs,
				specialDays, diaries);
		listView.setAdapter(adapter);
	}

	/**
	 * 标题栏点击：RIGHT_BUTTON_TAG 弹出排序选择，CUSTOM_VIEW_TAG 弹出日期选择对话框
	 */
	@Override
	public void onItemPressed(final int viewId) {
		switch (viewId) {
		case ZPActionBar.RIGHT_BUTTON_TAG:
			ZPTextPopupWindow textPopup = new ZPTextPopupWindow(this, orderTitles);
			textPopup.setOnTextSelectedListener(this);
			textPopup.showAsDropDown(actionBar.getRightButton());
			break;
		case ZPActionBar.CUSTOM_VIEW_TAG:
			ZPDateSelectDialog dateSelect = new ZPDateSelectDialog(this, selectCalendate);
			dateSelect.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Calendate pickedCalendate = ((ZPDateSelectDialog) dialog).getCalendate();
					// Reloading only when the picked date differs avoids requerying the DAOs for
					// the same range. The action bar is updated before selectCalendate is
					// replaced.
					if (!selectCalendate.equals(pickedCalendate)) {
						setActionBarDate(pickedCalendate);
						selectCalendate = pickedCalendate;
						setAdapter(selectCalendate.getCalendar(), position, isShowAll);
					}
				}
			});
			dateSelect.setNegativeButton(R.string.cancel, null);
			dateSelect.show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, and other result codes under REQUEST_EDIT, change
		// nothing.
		super.onActivityResult(requestCode, resultCode, data);
		// The note, remind, backlog, special day and diary result codes each carry one event type
		// under its own extra key, and the adapter updates that single item.
		if (requestCode == Codes.REQUEST_EDIT) {
			switch (resultCode) {
				case Codes.RESPONSE_NOTE:
					Note note = data.getParcelableExtra("note");
					adapter.notifyDataSetChanged(note);
					break;
				case Codes.RESPONSE_REMIND:
					Remind remind = data.getParcelableExtra("remind");
					adapter.notifyDataSetChanged(remind);
					break;
				case Codes.RESPONSE_BACKLOG:
					Backlog backlog = data.getParcelableExtra("backlog");
					adapter.notifyDataSetChanged(backlog);
					break;
				case Codes.RESPONSE_SPECIAL_DAY:
					SpecialDay specialDay = data.getParcelableExtra("special_day");
					adapter.notifyDataSetChanged(specialDay);
					break;
				case Codes.RESPONSE_DIARY:
					Diary diary = data.getParcelableExtra("diary");
					adapter.notifyDataSetChanged(diary);
					break;
				
			}
		}
	}

	/**
	 * 设置当前日期
	 * @param calendate
	 */
	private void setActionBarDate(Calendate calendate) {
		solarDateView.setText(calendate
				.formatSolar("yyyy.MM.dd"));
		lunarDateView.setText(calendate.formatLunar());
		// The today button is hidden when the date shown is already today, so it appears only when
		// it would change the range.
		if (CalendarUtil.isEquals(calendate.getCalendar(), today)) {
			todayBtn.setVisibility(View.INVISIBLE);
		} else {
			todayBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the today button registers this listener in onCreate; the banner uses its own
		// anonymous listener. A tap jumps back to the date captured at creation.
		Calendate todayCalendate = new Calendate(today);
		if (!selectCalendate.equals(todayCalendate)) {
			setActionBarDate(todayCalendate);
			selectCalendate = todayCalendate;
			setAdapter(selectCalendate.getCalendar(), position, isShowAll);
		}
	}

	@Override
	public void onSelected(ZPTextPopupWindow popup, int position, String text) {
		// Choosing the current order again does nothing. Otherwise the title, the saved preference
		// and the list are all updated. The parameter shadows the field, but both hold the same
		// value when setAdapter runs.
		if (this.position != position) {
			this.position = position;
			actionBar.setRightButtonTitle(text);
			Preferences.put(this, "event_manager_order", position);
			// 更新适配器
			setAdapter(selectCalendate.getCalendar(), position, isShowAll);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a real toggle of the header checkbox triggers a reload.
		if (this.isShowAll != isChecked) {
			this.isShowAll = isChecked;
			// 更新适配器
			setAdapter(selectCalendate.getCalendar(), position, isShowAll);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A sync runs only for a logged-in user. Otherwise the pull indicator is stopped at once,
		// because no callback will arrive to stop it.
		if (MyApplication.sharedApplication().isLogin()) {
			isRefreshing = true;
			EventTask.synchEvent(this);
		} else {
			Toast.makeText(this, R.string.login_can_cloud, Toast.LENGTH_LONG).show();
			ptrView.onRefreshComplete();
		}
	}

	@Override
	public void onEventReceive() {
		// Syncs not started by a pull here still reload the list, but they show no toast and touch
		// no indicator.
		if (isRefreshing) {
			ptrView.onRefreshComplete();
			isRefreshing = false;
			Toast.makeText(this, R.string.event_success, Toast.LENGTH_LONG).show();	
		}
		setAdapter(selectCalendate.getCalendar(), position, isShowAll);
	}

	@Override
	public void onEventReceiveError(String msg) {
		// A failed sync leaves the list as it was. The message is shown only if this activity
		// started the pull.
		if (isRefreshing) {
			ptrView.onRefreshComplete();
			isRefreshing = false;
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void finish() {
		// The result code is set before super.finish, so the caller receives RESPONSE_LIST_EVENT on
		// every exit path.
		setResult(Codes.RESPONSE_LIST_EVENT);
		super.finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the application from calling back into this activity after it is destroyed.
		MyApplication.sharedApplication().removeOnEventReceiveListeners(this);
	}
}
