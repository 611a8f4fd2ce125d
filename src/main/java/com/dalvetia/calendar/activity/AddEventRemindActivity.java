/*
 * Lets the user create or edit a reminder: a text, a date and time shown in solar or lunar form,
 * an advance notice and a repeat rule. setData fills the working fields calendate, status,
 * aheadTime and repeat, from a passed Remind or from defaults. The three bottom sheets replace
 * those fields, and on done they are copied into a Remind that EventHelper saves and that is
 * returned to the caller. The remind field decides whether done adds or updates. A reminder coming
 * back from the voice screen refills the form but never sets that field, so a null field still
 * leads to an add.
 */
package com.dalvetia.calendar.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.AheadTime;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.Repeat;
import com.dalvetia.calendar.service.DaemonService1;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.widget.sheet.ZPAbstractActionSheet;
import com.dalvetia.calendar.widget.sheet.ZPAheadTimeSelectSheet;
import com.dalvetia.calendar.widget.sheet.ZPDateTimeSelectSheet;
import com.dalvetia.calendar.widget.sheet.ZPRepeatSelectSheet;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;
import zwp.library.widget.ZPComplexEditText;

public class AddEventRemindActivity extends ZPActionBarActivity
		implements
			View.OnClickListener,
			ZPComplexEditText.OnTextChangeListener {

	private ImageButton closeBtn;
	private ImageButton undoBtn;
	private ImageButton redoBtn;
	private ImageButton voiceBtn;
	private ImageButton doneBtn;
	private ZPComplexEditText contentView;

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

	private Calendate calendate;
	private int status;
	private AheadTime aheadTime;
	private Repeat repeat;
	/**
	 * Null means done creates and adds a new Remind, and non-null means done updates this same
	 * object in place. It is taken from the intent only when "from_voice" is false.
	 */
	private Remind remind;

	/**
	 * Makes onResume focus the content editor only on the first resume of a new reminder, not
	 * every time the screen returns to the front.
	 */
	private boolean isFirstIn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setStatusTranslucent(false);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_event_remind);
		setSwipeBackEnable(false);
		// DaemonService1 is started only when the launch intent sets "add_remind" to true.
		if (getIntent().getBooleanExtra("add_remind", false)) {
			Intent intent = new Intent(this, DaemonService1.class);
			startService(intent);
		}

		ZPActionBar actionBar = getZPActionBar();
		actionBar.setCustomView(R.layout.actionbar_edit);
		closeBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_edit_close);
		undoBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_edit_undo);
		redoBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_edit_redo);
		voiceBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_edit_voice);
		doneBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_edit_done);
		undoBtn.setVisibility(View.VISIBLE);
		redoBtn.setVisibility(View.VISIBLE);
		voiceBtn.setVisibility(View.VISIBLE);
		closeBtn.setOnClickListener(this);
		undoBtn.setOnClickListener(this);
		redoBtn.setOnClickListener(this);
		voiceBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		// Undo and redo start disabled, and onTextChange turns them on from the editor's own
		// history.
		undoBtn.setEnabled(false);
		redoBtn.setEnabled(false);

		contentView = (ZPComplexEditText) findViewById(R.id.add_event_remind_content);
		timeBtn = (ViewGroup) findViewById(R.id.add_event_time_button);
		remindBtn = (ViewGroup) findViewById(R.id.add_event_aheadtime_button);
		repeatBtn = (ViewGroup) findViewById(R.id.add_event_repeat_button);
		contentView.setOnTextChangeListener(this);
		timeBtn.setOnClickListener(this);
		remindBtn.setOnClickListener(this);
		repeatBtn.setOnClickListener(this);

		// The passed reminder is always shown, but a voice-prefilled one is kept out of
		// this.remind, so saving it adds a new reminder rather than updating.
		Remind remind = getIntent().getParcelableExtra("remind");
		boolean isFromVoice = getIntent().getBooleanExtra("from_voice", false);
		if (!isFromVoice) {
			this.remind = remind;
		}
		setData(remind);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without the isFirstIn check, every return to this screen would pull focus back to the
		// editor.
		if (remind == null && isFirstIn) {
			contentView.requestFocus();
			isFirstIn = false;
		}
	}

	private void setData(Remind remind) {

		// For a new reminder, seconds and milliseconds are cleared so the time holds whole
		// minutes, for example 14:05:37.250 becomes 14:05:00.000.
		if (remind == null) {
			contentView.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// 新建
			Calendar calendar = Calendar.getInstance();
			calendar.clear(Calendar.SECOND);
			calendar.clear(Calendar.MILLISECOND);
			calendate = new Calendate(calendar);
			// STATUS_SOLAR selects the solar form in setTimeText; any other value shows the lunar
			// form.
			status = Calendate.STATUS_SOLAR;
			aheadTime = new AheadTime();
			repeat = new Repeat();

		} else {
			contentView.setText(remind.getContent());
			// Editing leaves out SOFT_INPUT_STATE_VISIBLE, so the keyboard is not forced open over
			// an existing reminder.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// 编辑
			calendate = remind.getCalendate();
			status = remind.getStatus();
			aheadTime = remind.getAheadTime();
			repeat = remind.getRepeat();

		}

		// calendate
		timeTitleView = (TextView) findViewById(R.id.add_event_time_title);
		timeDateView = (TextView) findViewById(R.id.add_event_time_date);
		timeTimeView = (TextView) findViewById(R.id.add_event_time_time);
		Resources res = getResources();
		solar = res.getString(R.string.solar);
		lunar = res.getString(R.string.lunar);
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
	 * Solar form shows the date as year.month.day with the weekday name. Lunar form joins getiYear
	 * with a fixed suffix, the lunar month text, the lunar day plus a space, and the weekday. The
	 * time line is always 24-hour HH:mm from the solar value.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Data is null when the voice screen closes without sending a result, and then the form
		// stays as it is.
		if (data != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			int highlight = sp.getInt("highlight_voice", 0);
			// The "highlight_voice" value read from the default preferences is set to 1 only while
			// it is still 0, so this write happens once.
			if (highlight == 0) {
				Preferences.put(this, "highlight_voice", 1);
			}

			Remind remind = data.getParcelableExtra("remind");
			// A null "remind" in the result resets the form to new-reminder defaults.
			setData(remind);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.actionbar_edit_close :
				onBackPressed();
				break;

			case R.id.actionbar_edit_undo :
				contentView.undo();
				break;

			case R.id.actionbar_edit_redo :
				contentView.redo();
				break;

			case R.id.actionbar_edit_voice :
				Intent intent = new Intent(this, VoiceRemindActivity.class);
				// Request code 0, and onActivityResult handles the result without checking the
				// code.
				intent.putExtra("from_remind", true);
				this.startActivityForResult(intent, 0);
				break;

			case R.id.actionbar_edit_done :
				// After trimming, content that is blank or only whitespace shows a toast and keeps
				// the screen open with nothing saved.
				String content = contentView.getText().toString().trim();
				if (content.length() == 0) {
					Toast.makeText(this, R.string.remind_content_not_null, Toast.LENGTH_LONG).show();
					return;
				}
				if (remind == null) {
					// 新建
					remind = new Remind(content, calendate, status, aheadTime, repeat);
					EventHelper.addRemind(this, remind);
					Toast.makeText(this, R.string.remind_add_success, Toast.LENGTH_LONG).show();
				} else {
					// 编辑
					remind.setContent(content);
					remind.setCalendate(calendate);
					remind.setStatus(status);
					remind.setAheadTime(aheadTime);
					remind.setRepeat(repeat);
					// Every edit clears the upload flag before the update is stored.
					remind.setIsUpload(false);
					EventHelper.updateRemind(this, remind);
				}

				// setResult must run before onBackPressed, so the caller receives the saved
				// reminder.
				Intent data = new Intent();
				data.putExtra("remind", remind);
				// The saved remind is returned under "remind" with result code RESPONSE_REMIND.
				setResult(Codes.RESPONSE_REMIND, data);
				onBackPressed();
				break;

			case R.id.add_event_time_button :
				ZPDateTimeSelectSheet dateTimeSheet = new ZPDateTimeSelectSheet(this, calendate, status);
				dateTimeSheet.setOnClickListener(new ZPAbstractActionSheet.OnClickListener<ZPDateTimeSelectSheet>() {

					@Override
					public void onClick(ZPDateTimeSelectSheet sheet, int position) {
						// Only position -1 commits the sheet's date and its solar or lunar choice,
						// and any other value leaves the fields unchanged.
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
	public void onTextChange(ZPComplexEditText editText, CharSequence text) {
		// After each text change, the buttons follow whether the editor can undo or redo.
		undoBtn.setEnabled(editText.canUndo());
		redoBtn.setEnabled(editText.canRedo());
	}
}
