/*
 * Lets the user create or edit a special day of one of three types, picked in an action-bar
 * segment group. Switching segments changes the label texts and shows the phone field only for a
 * birthday. setData fills the working fields calendate, status, aheadTime and repeat, from a
 * passed SpecialDay or from defaults, and the date-time, advance-time and repeat sheets replace
 * those fields. On done, the checked segment is turned into a type number and the label is checked
 * for text. A SpecialDay is then added or updated through EventHelper and returned to the caller.
 */
package com.dalvetia.calendar.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.AheadTime;
import com.dalvetia.calendar.bean.event.Repeat;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.widget.sheet.ZPAbstractActionSheet;
import com.dalvetia.calendar.widget.sheet.ZPAheadTimeSelectSheet;
import com.dalvetia.calendar.widget.sheet.ZPDateTimeSelectSheet;
import com.dalvetia.calendar.widget.sheet.ZPRepeatSelectSheet;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;
import zwp.library.widget.ZPSegmentGroup;

public class AddEventSpecialDayActivity extends ZPActionBarActivity
		implements
			View.OnClickListener,
			RadioGroup.OnCheckedChangeListener {

	private ImageButton closeBtn;
	private ImageButton doneBtn;
	private ZPSegmentGroup segmentGroup;

	private EditText labelContentView;
	private TextView labelTitleView;
	private ViewGroup timeBtn;
	private ViewGroup remindBtn;
	private ViewGroup repeatBtn;
	private TextView timeTitleView;
	private TextView timeDateView;
	private TextView timeTimeView;
	private TextView aheadTimeTitleView;
	private TextView repeatTitleView;
	private List<String> repeatTypes;
	private String solar;
	private String lunar;

	private TextView phoneTitleView;
	private EditText phoneContentView;
	private ViewGroup phoneGroup;

	private Calendate calendate;
	private int status;
	private AheadTime aheadTime;
	private Repeat repeat;
	/**
	 * Set once from the intent. Null means done adds a new SpecialDay, and non-null means done
	 * updates this same object.
	 */
	private SpecialDay specialDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setStatusTranslucent(false);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_event_special_day);
		setSwipeBackEnable(false);

		ZPActionBar actionBar = getZPActionBar();
		actionBar.setCustomView(R.layout.actionbar_segment_edit);
		closeBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_edit_close);
		doneBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_edit_done);

		segmentGroup = (ZPSegmentGroup) actionBar.findViewById(R.id.actionbar_segment_edit_group);
		closeBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);

		segmentGroup.setOnCheckedChangeListener(this);
		labelTitleView = (TextView) findViewById(R.id.add_event_label_title);
		labelContentView = (EditText) findViewById(R.id.add_event_label_content);
		timeBtn = (ViewGroup) findViewById(R.id.add_event_time_button);
		remindBtn = (ViewGroup) findViewById(R.id.add_event_aheadtime_button);
		repeatBtn = (ViewGroup) findViewById(R.id.add_event_repeat_button);
		phoneTitleView = (TextView) findViewById(R.id.add_event_label_title2);
		phoneContentView = (EditText) findViewById(R.id.add_event_label_content2);
		phoneGroup = (ViewGroup) findViewById(R.id.add_event_special_day_phone);
		timeBtn.setOnClickListener(this);
		remindBtn.setOnClickListener(this);
		repeatBtn.setOnClickListener(this);

		// Until a segment change arrives, the labels show the birthday texts, which matches the
		// type 1 that done falls back to.
		labelTitleView.setText(R.string.enter_birthday_label_title);
		labelContentView.setHint(R.string.enter_birthday_label_hint);
		phoneTitleView.setText(R.string.enter_birthday_phone_title);
		phoneContentView.setHint(R.string.enter_birthday_phone_hint);

		SpecialDay specialDay = getIntent().getParcelableExtra("special_day");
		this.specialDay = specialDay;
		setData(specialDay);
	}

	private void setData(SpecialDay specialDay) {

		if (specialDay == null) {
			// 新建
			Calendar calendar = Calendar.getInstance();
			// Seconds and milliseconds are cleared so a new day holds whole minutes, for example
			// 09:30:12.400 becomes 09:30:00.000.
			calendar.clear(Calendar.SECOND);
			calendar.clear(Calendar.MILLISECOND);
			calendate = new Calendate(calendar);
			// STATUS_SOLAR selects the solar form in setTimeText; any other status shows the lunar
			// form.
			status = Calendate.STATUS_SOLAR;
			aheadTime = new AheadTime();
			repeat = new Repeat();

		} else {

			// type: 1 birthday, 2 festival, 3 memorial
			switch (specialDay.getType()) {
				case 1 :
					segmentGroup.check(R.id.actionbar_segment_edit_birthday);
					phoneContentView.setText(specialDay.getPhone());
					break;

				case 2 :
					segmentGroup.check(R.id.actionbar_segment_edit_festival);
					break;
				case 3 :
					segmentGroup.check(R.id.actionbar_segment_edit_memorial);
					break;
			}
			labelContentView.setText(specialDay.getContent());

			// 编辑
			calendate = specialDay.getCalendate();
			status = specialDay.getStatus();
			aheadTime = specialDay.getAheadTime();
			repeat = specialDay.getRepeat();

		}

		// calendate
		timeTitleView = (TextView) findViewById(R.id.add_event_time_title);
		timeDateView = (TextView) findViewById(R.id.add_event_time_date);
		timeTimeView = (TextView) findViewById(R.id.add_event_time_time);
		Resources res = getResources();
		solar = res.getString(R.string.solar);
		lunar = res.getString(R.string.lunar);
		// setTimeText needs the solar and lunar strings fetched just above it, so they must be
		// loaded first.
		setTimeText(calendate, status);

		// aheadTime
		aheadTimeTitleView = (TextView) findViewById(R.id.add_event_aheadtime_title);
		aheadTimeTitleView.setText(aheadTime.toString());

		// repeat
		repeatTitleView = (TextView) findViewById(R.id.add_event_repeat_title);
		repeatTitleView.setText(repeat.toString());
		// The seven labels are handed to the repeat sheet in this order.
		repeatTypes = Arrays.asList(new String[]{"\u4e0d\u91cd\u590d", "\u6bcf\u5e74\u91cd\u590d",
				"\u6bcf\u6708\u91cd\u590d", "\u6309\u5468\u91cd\u590d", "\u6309\u5929\u91cd\u590d",
				"\u6309\u5c0f\u65f6\u91cd\u590d", "\u81ea\u5b9a\u4e49"});
	}

	/**
	 * Solar form shows year.month.day with the weekday name. Lunar form joins getiYear with a
	 * fixed suffix, the lunar month text, the lunar day plus a space, and the weekday. The time
	 * line is always 24-hour HH:mm.
	 */
	private void setTimeText(Calendate calendate, int status) {
		if (status == Calendate.STATUS_SOLAR) {
			timeTitleView.setText(solar);
			timeDateView.setText(calendate.formatSolar("yyyy.MM.dd EEEE"));
		} else {
			timeTitleView.setText(lunar);
			String iyear = calendate.getiYear() + "年";
			String lmonth = calendate.getlMonth();
			String ldate = calendate.getlDate() + " ";
			String weekDay = calendate.formatSolar("EEEE");

			timeDateView.setText(iyear + lmonth + ldate + weekDay);
		}
		timeTimeView.setText(calendate.formatSolar("HH:mm"));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.actionbar_edit_close :
				onBackPressed();
				break;

			case R.id.actionbar_edit_done :
				// The type starts at 1, so any checked id other than festival or memorial is saved
				// as a birthday, including when no segment is checked at all.
				int type = 1;
				int checked = segmentGroup.getCheckedRadioButtonId();
				switch (checked) {
					case R.id.actionbar_segment_edit_festival :
						type = 2;
						break;
					case R.id.actionbar_segment_edit_memorial :
						type = 3;
						break;
				}
				String content = labelContentView.getText().toString().trim();
				// A blank label shows the toast for the current type and keeps the screen open
				// with nothing saved.
				if (content.length() == 0) {
					switch (type) {
						case 1 :
							Toast.makeText(this, R.string.birthday_not_null, Toast.LENGTH_LONG).show();
							break;
						case 2 :
							Toast.makeText(this, R.string.festival_not_null, Toast.LENGTH_LONG).show();
							break;
						case 3 :
							Toast.makeText(this, R.string.memorial_not_null, Toast.LENGTH_LONG).show();
							break;
					}

					return;
				}
				// The phone is read even while its group is hidden, so a festival or memorial
				// keeps any text left in that field.
				String phone = phoneContentView.getText().toString().trim();

				if (specialDay == null) {
					// 新建
					specialDay = new SpecialDay(type, content, phone, calendate, status, aheadTime, repeat);
					EventHelper.addSpecialDay(this, specialDay);
					Toast.makeText(this, R.string.remind_add_success, Toast.LENGTH_LONG).show();
				} else {
					// 编辑
					specialDay.setType(type);
					specialDay.setContent(content);
					specialDay.setPhone(phone);
					specialDay.setCalendate(calendate);
					specialDay.setStatus(status);
					specialDay.setAheadTime(aheadTime);
					specialDay.setRepeat(repeat);
					// Every edit clears the upload flag before the update is stored.
					specialDay.setIsUpload(false);
					EventHelper.updateSpecialDay(this, specialDay);
				}

				// setResult must run before onBackPressed, so the caller receives the saved day.
				Intent data = new Intent();
				data.putExtra("special_day", specialDay);
				// The saved day is returned under "special_day" with result code
				// RESPONSE_SPECIAL_DAY.
				setResult(Codes.RESPONSE_SPECIAL_DAY, data);
				onBackPressed();
				break;

			case R.id.add_event_time_button :
				ZPDateTimeSelectSheet dateTimeSheet = new ZPDateTimeSelectSheet(this, calendate, status);
				dateTimeSheet.setOnClickListener(new ZPAbstractActionSheet.OnClickListener<ZPDateTimeSelectSheet>() {

					@Override
					public void onClick(ZPDateTimeSelectSheet sheet, int position) {
						// Only position -1 commits the sheet's date and its solar or lunar choice.
						if (position == -1) {
							calendate = sheet.getCalendate();
							status = sheet.getStatus();
							setTimeText(calendate, status);
						}
					}
				});
				dateTimeSheet.show(getContentView());
				break;

			case R.id.add_event_aheadtime_button :
				ZPAheadTimeSelectSheet remindSheet = new ZPAheadTimeSelectSheet(this, aheadTime);
				remindSheet.setOnClickListener(new ZPAbstractActionSheet.OnClickListener<ZPAheadTimeSelectSheet>() {

					@Override
					public void onClick(ZPAheadTimeSelectSheet sheet, int which) {
						switch (which) {
							// Both -1 and -2 take the sheet's advance time, and other values are
							// ignored.
							case -1 :
							case -2 :
								aheadTime = sheet.getAheadTime();
								aheadTimeTitleView.setText(aheadTime.toString());
								break;
						}
					}
				});
				remindSheet.show(getContentView());
				break;

			case R.id.add_event_repeat_button :
				ZPRepeatSelectSheet repeatSheet = new ZPRepeatSelectSheet(this, repeat, repeatTypes);
				repeatSheet.setOnClickListener(new ZPAbstractActionSheet.OnClickListener<ZPRepeatSelectSheet>() {

					@Override
					public void onClick(ZPRepeatSelectSheet sheet, int which) {

						// Only -1 commits the sheet's repeat rule.
						if (which == -1) {
							repeat = sheet.getRepeat();
							repeatTitleView.setText(repeat.toString());
						}
					}
				});
				repeatSheet.show(getContentView());

				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Only the birthday segment shows the phone group. Hiding it does not clear its text, and
		// the other segments switch to their own title and hint.
		switch (checkedId) {
			case R.id.actionbar_segment_edit_birthday :
				phoneGroup.setVisibility(View.VISIBLE);
				labelTitleView.setText(R.string.enter_birthday_label_title);
				labelContentView.setHint(R.string.enter_birthday_label_hint);
				break;

			case R.id.actionbar_segment_edit_festival :
				phoneGroup.setVisibility(View.GONE);
				labelTitleView.setText(R.string.festival);
				labelContentView.setHint(R.string.enter_festival_label_hint);
				break;

			case R.id.actionbar_segment_edit_memorial :
				phoneGroup.setVisibility(View.GONE);
				labelTitleView.setText(R.string.memorial);
				labelContentView.setHint(R.string.enter_memorial_label_hint);
				break;
		}
	}
}
