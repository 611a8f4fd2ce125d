/*
 * Builds a full-width overlay panel that alerts for an alarm, reminder, special day or festival,
 * chosen by the action string and its matching Parcelable payload. The constructor inflates the
 * layout, fills the icon, current time, date line and content text, and routes all three clickable
 * areas to onClick. show adds the view to the window manager at the bottom of the screen. The back
 * key or any click stops AlarmClockService and removes the view. Tapping the content opens the
 * matching edit activity, or a web page for the festival, while postpone passes the payload to
 * AlarmClockHelper.
 */
package com.dalvetia.calendar.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.AddEventAlarmActivity;
import com.dalvetia.calendar.activity.AddEventRemindActivity;
import com.dalvetia.calendar.activity.AddEventSpecialDayActivity;
import com.dalvetia.calendar.activity.WebBrowserActivity;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.Alarm;
import com.dalvetia.calendar.bean.event.Festival;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.bean.response.Tool;
import com.dalvetia.calendar.dao.ToolDao;
import com.dalvetia.calendar.service.AlarmClockService;
import com.dalvetia.calendar.utils.DateUtil;
import com.dalvetia.calendar.utils.helpers.AlarmClockHelper;
import com.zhy.changeskin.SkinManager;

import java.util.Date;

public class ZPDeskClockView extends LinearLayout implements View.OnClickListener {

	/**
	 * Cast to Alarm, Remind, SpecialDay or Festival according to action, both here and in onClick;
	 * a payload of the wrong type throws ClassCastException.
	 */
	private Parcelable parcelable;
	private String action;

	/**
	 * Private, so every instance gets its action and payload through the public constructor.
	 */
	private ZPDeskClockView(Context context) {
		super(context);
	}

	public ZPDeskClockView(Context context, String action, Parcelable parcelable) {
		this(context);
		this.parcelable = parcelable;
		this.action = action;
		// attachToRoot true makes the inflated views children of this layout, where findViewById
		// then finds them.
		LayoutInflater.from(context).inflate(R.layout.desk_clock_layout, this,true);
		// Kept in a field because show and hide both add and remove the view through it.
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		ImageView titleIcon = (ImageView) findViewById(R.id.desk_clock_title_icon);
		TextView titleText = (TextView) findViewById(R.id.desk_clock_title_text);
		TextView subTitleText = (TextView) findViewById(R.id.desk_clock_sub_title_text);
		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.desk_clock_content_layout);
		TextView content = (TextView) findViewById(R.id.desk_clock_content_text);
		ViewGroup postponButton = (ViewGroup) findViewById(R.id.desk_clock_button_postpone);
		ViewGroup doneButton = (ViewGroup) findViewById(R.id.desk_clock_button_done);

		Drawable icon = null;
		String time = null;
		String date = null;
		String contentText = null;
		// A null action throws NullPointerException; an unknown one matches no case and leaves the
		// icon and texts null.
		switch (action) {
		case "com.dalvetia.calendar.action.ALARM_ALERT":// 闹钟
			Alarm alarm = (Alarm) parcelable;
			icon = SkinManager.getInstance().getResourceManager().getDrawableByName("icon_desk_clock_alarm");
			// The time and date shown are those of building the view, not a stored event time.
			Date alarmDate = new Date();
			time = DateUtil.format(alarmDate, "HH:mm");
			date = DateUtil.format(alarmDate, "yyyy.MM.dd");
			contentText = alarm.getLabel();
			// An empty label falls back to a fixed default text.
			if (contentText.length() == 0)
				contentText = "闹钟";
			break;
		case "com.dalvetia.calendar.action.REMIND_ALERT":// 提醒
			Remind remind = (Remind) parcelable;
			icon = SkinManager.getInstance().getResourceManager().getDrawableByName("icon_desk_clock_remind");
			Date remindDate = new Date();
			time = DateUtil.format(remindDate, "HH:mm");
			int remindTimeStatus = remind.getStatus();
			// A solar status shows the numeric date, a lunar one the Calendate year, month and
			// date; any other value leaves the sub-title empty.
			if (remindTimeStatus == Calendate.STATUS_SOLAR) {
				date = DateUtil.format(remindDate, "yyyy.MM.dd");
			} else if (remindTimeStatus == Calendate.STATUS_LUNAR) {
				Calendate calendate = new Calendate(remindDate);
				// The lunar line joins getiYear, a year suffix, getlMonth and getlDate with no
				// separators.
				date = calendate.getiYear() + "年" + calendate.getlMonth()+ calendate.getlDate();
			}
			contentText = remind.getContent();
			break;
		case "com.dalvetia.calendar.action.SPECIAL_DAY_ALERT":// 纪念日
			SpecialDay specialDay = (SpecialDay) parcelable;
			icon = SkinManager.getInstance().getResourceManager().getDrawableByName("icon_desk_clock_remind");
			Date specialDayDate = new Date();
			time = DateUtil.format(specialDayDate, "HH:mm");
			int specialDayTimeStatus = specialDay.getStatus();
			if (specialDayTimeStatus == Calendate.STATUS_SOLAR) {
				date = DateUtil.format(specialDayDate, "yyyy.MM.dd");
			} else if (specialDayTimeStatus == Calendate.STATUS_LUNAR) {
				Calendate calendate = new Calendate(specialDayDate);
				date = calendate.getiYear() + "年" + calendate.getlMonth()+ calendate.getlDate();
			}
			// Type 1 entries get the suffix only when the content does not already end with it, so
			// it is never doubled.
			if (specialDay.getType() == 1 && !specialDay.getContent().endsWith("生日")) {// 生日
				contentText = specialDay.getContent() + "生日";
			}else{
				contentText =  specialDay.getContent();
			}
			break;
		case "com.dalvetia.calendar.action.FESTIVAL_ALERT":// 节日
			Festival festival = (Festival) parcelable;
			icon = SkinManager.getInstance().getResourceManager().getDrawableByName("icon_desk_clock_remind");
			Date festivalDate = new Date();
			time = DateUtil.format(festivalDate, "HH:mm");
			date = DateUtil.format(festivalDate, "yyyy.MM.dd");
			StringBuilder contentBuilder = new StringBuilder();
			for (String name : festival.getValidFestivals()) {
				contentBuilder.append(name).append(" ");
			}
			// Drops the trailing space the loop adds; this needs at least one name, since an empty
			// list makes this deleteCharAt(-1), which throws.
			contentBuilder.deleteCharAt(contentBuilder.length() - 1);
			contentText = contentBuilder.toString();
			break;
		}

		titleIcon.setImageDrawable(icon);
		titleText.setText(time);
		subTitleText.setText(date);
		content.setText(contentText);

		contentLayout.setOnClickListener(this);
		postponButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);

		// Skinning runs last, after every view is filled.
		SkinManager.getInstance().injectSkin(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the key-down and key-up events of back reach this branch, so hide runs twice, and
		// the second removeView is absorbed by the catch in hide.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			getContext().stopService(
					new Intent(getContext(), AlarmClockService.class));
			hide();
		}
		return super.dispatchKeyEvent(event);
	}

	private WindowManager wm;

	public void show() {

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// A system-level window type lets the panel appear over other apps. The assignment below
		// sets FLAG_TURN_SCREEN_ON as the only flag, so the screen wakes when the panel is added.
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		lp.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		lp.format = PixelFormat.RGBA_8888;
		lp.gravity = Gravity.BOTTOM;
		lp.windowAnimations = android.R.style.Animation_InputMethod;
		// Adding a view that is already attached throws, so each show must be paired with a hide.
		wm.addView(this, lp);
	}

	public void hide() {
		try {
			wm.removeView(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		// Every click stops the service and removes the panel before the id-specific step; the
		// done button does nothing further.
		getContext().stopService(
				new Intent(getContext(), AlarmClockService.class));

		hide();
		switch (v.getId()) {
		case R.id.desk_clock_content_layout:
			switch (action) {
			case "com.dalvetia.calendar.action.REMIND_ALERT":// 提醒
				Intent remindIntent = new Intent(getContext(),
						AddEventRemindActivity.class);
				remindIntent.putExtra("remind", parcelable);
				// FLAG_ACTIVITY_NEW_TASK lets the activity start even when getContext() is not an
				// Activity.
				remindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(remindIntent);
				break;
			case "com.dalvetia.calendar.action.ALARM_ALERT":// 闹钟
				Intent alarmIntent = new Intent(getContext(),
						AddEventAlarmActivity.class);
				alarmIntent.putExtra("alarm", parcelable);
				alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(alarmIntent);
				break;
			case "com.dalvetia.calendar.action.SPECIAL_DAY_ALERT":// 纪念日
				Intent specialDayIntent = new Intent(getContext(),
						AddEventSpecialDayActivity.class);
				specialDayIntent.putExtra("special_day", parcelable);
				specialDayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(specialDayIntent);
				break;
			case "com.dalvetia.calendar.action.FESTIVAL_ALERT":// 节日
				ToolDao dao = new ToolDao(getContext());
				// The tool is looked up by a fixed name and must exist; its URL gets the first
				// valid festival name appended.
				Tool tool = dao.selectTool("互动百科");
				Festival festival = (Festival) parcelable;
				String festivalName = festival.getValidFestivals().get(0);
				Intent festivalIntent = new Intent(getContext(),WebBrowserActivity.class);
				festivalIntent.putExtra("title_key",festivalName);
				festivalIntent.putExtra("url_key",tool.getUrl() + festivalName);
				festivalIntent.putExtra("js_key",tool.getJs());
				festivalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(festivalIntent);
				break;
			}
			break;
		case R.id.desk_clock_button_done:
			break;
		case R.id.desk_clock_button_postpone:
			// The postponed alert is scheduled from the same action and payload after the panel is
			// gone.
			AlarmClockHelper.postpone(getContext(), action, parcelable);
			break;
		}
	}
}
