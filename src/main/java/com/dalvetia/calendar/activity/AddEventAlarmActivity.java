/*
 * Creates or edits one alarm. onCreate takes an optional "alarm" extra and fills hour, minute,
 * label, repeat, ringtone and the holiday flag from it, or from the current time and defaults when
 * it is absent. It then binds these values to two wheels, a repeat row, a ringtone row and a
 * toggle. Wheel scrolls, the repeat sheet, the ringtone screen's result and the toggle each
 * overwrite only their own field. Done either builds and adds a new Alarm or writes the fields
 * into the passed one and updates it, then returns it with RESPONSE_ALARM and closes.
 */
package com.dalvetia.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.SelectAdapter;
import com.dalvetia.calendar.bean.Select;
import com.dalvetia.calendar.bean.event.Alarm;
import com.dalvetia.calendar.bean.event.Repeat;
import com.dalvetia.calendar.bean.event.ZPRingtone;
import com.dalvetia.calendar.utils.helpers.CalendarWheelHelper;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.widget.sheet.ZPAbstractActionSheet;
import com.dalvetia.calendar.widget.sheet.ZPRepeatSelectSheet;
import com.zhy.changeskin.SkinManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;

public class AddEventAlarmActivity extends ZPActionBarActivity implements View.OnClickListener, OnWheelScrollListener,
        CompoundButton.OnCheckedChangeListener {

    private ImageButton closeBtn;
    private ImageButton doneBtn;
    private EditText labelContentView;
    private TextView labelTitleView;
    private TextView repeatTitleView;
    private TextView ringtoneTitleView;

    private ViewGroup repeatBtn;
    private ViewGroup ringtoneBtn;
    private ZPRingtone zpRingtone;

    private WheelView hoursWheelView;
    private WheelView minutesWheelView;

    private ToggleButton holidayToggle;

    /**
     * Null means a new alarm is being created. Otherwise it is the alarm from the intent, which is
     * mutated in place on done and sent back.
     */
    private Alarm alarm;
    private Repeat repeat;

    /**
     * Option labels handed to the repeat sheet each time it opens.
     */
    private List<String> repeatTypes;

    private boolean ignoreHoliday;

    private Select[] hours;
    private Select[] minutes;

    /**
     * Selected time; since each wheel item's index equals its value, these double as wheel
     * positions.
     */
    private int hour = 0;
    private int minute = 0;
    private int grayTextColor;
    private int highlightTextColor;

    /**
     * Sizes for unselected and selected wheel rows, passed to both adapters.
     */
    private int grayTextSize = 22;
    private int highlightTextSize = 24;

    @Override protected void onCreate(Bundle savedInstanceState) {
        setStatusTranslucent(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event_alarm);
        // 关闭右滑动退出页面的功能
        setSwipeBackEnable(false);

        ZPActionBar actionBar = getZPActionBar();
        actionBar.setCustomView(R.layout.actionbar_edit);
        closeBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_edit_close);
        doneBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_edit_done);
        closeBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);

        hoursWheelView = (WheelView) findViewById(R.id.add_event_alarm_select_hour);
        minutesWheelView = (WheelView) findViewById(R.id.add_event_alarm_select_minute);
        labelTitleView = (TextView) findViewById(R.id.add_event_label_title);
        labelContentView = (EditText) findViewById(R.id.add_event_label_content);
        repeatBtn = (ViewGroup) findViewById(R.id.add_event_repeat_button);
        ringtoneBtn = (ViewGroup) findViewById(R.id.add_event_ringtone_button);

        repeatBtn.setOnClickListener(this);
        ringtoneBtn.setOnClickListener(this);

        grayTextColor = getResources().getColor(R.color.sheet_gray_text);
        // Read by name through the skin manager rather than from resources, so the highlight
        // follows the active skin.
        highlightTextColor = SkinManager.getInstance().getResourceManager().getColor("sheet_highlight_text");

        labelTitleView.setText(R.string.enter_alarm_label_title);
        labelContentView.setHint(R.string.enter_alarm_label_hint);

        // 获取传递的参数
        alarm = getIntent().getParcelableExtra("alarm");
        // Without an alarm the wheels start at the current time, e.g. 14:05 puts the hour wheel on
        // item 14 and the minute wheel on item 5.
        if (alarm == null) {
            Calendar cal = Calendar.getInstance();
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);

            repeat = new Repeat();
            zpRingtone = new ZPRingtone(this);
            ignoreHoliday = false;
        }
        else {
            hour = alarm.getHour();
            minute = alarm.getMinute();
            labelContentView.setText(alarm.getLabel());
            repeat = alarm.getRepeat();
            zpRingtone = alarm.getZpRingtone();
            ignoreHoliday = alarm.isIgnoreHoliday();
        }

        hours = generateHours();
        CalendarWheelHelper.setWheelViewOptions(hoursWheelView, this, true);
        SelectAdapter hoursAdapter = new SelectAdapter(this, hours);
        CalendarWheelHelper.setSelectAdapterOptions(hoursAdapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        // The adapter's current item controls which row is drawn highlighted, while the wheel's
        // current item controls scroll position, so both are set.
        hoursAdapter.setCurrentItem(hour);
        hoursWheelView.setViewAdapter(hoursAdapter);
        hoursWheelView.setCurrentItem(hour);

        minutes = generateMinutes();
        CalendarWheelHelper.setWheelViewOptions(minutesWheelView, this, true);
        SelectAdapter minutesAdapter = new SelectAdapter(this, minutes);
        CalendarWheelHelper.setSelectAdapterOptions(minutesAdapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        minutesAdapter.setCurrentItem(minute);
        minutesWheelView.setViewAdapter(minutesAdapter);
        minutesWheelView.setCurrentItem(minute);

        repeatTitleView = (TextView) findViewById(R.id.add_event_repeat_title);
        // Shows the text of whichever repeat was loaded or created above.
        repeatTitleView.setText(repeat.toString());
        repeatTypes = Arrays.asList("不重复", "按周重复", "每天重复", "自定义");

        ringtoneTitleView = (TextView) findViewById(R.id.add_event_ringtone_title);
        ringtoneTitleView.setText(zpRingtone.title);

        TextView toggleTitleView = (TextView) findViewById(R.id.add_event_toggle_title);
        holidayToggle = (ToggleButton) findViewById(R.id.add_event_toggle_button);
        toggleTitleView.setText(R.string.ignore_holiday);
        holidayToggle.setChecked(ignoreHoliday);
        holidayToggle.setOnCheckedChangeListener(this);
    }

    /**
     * Builds 24 entries whose value equals their index and whose text is zero-padded, e.g. 7
     * becomes "07" and 15 stays "15".
     */
    private Select[] generateHours() {
        int hourCount = 24;
        Select[] selects = new Select[hourCount];
        for (int i = 0; i < hourCount; i++) {
            String s = i < 10 ? "0" + i : (i + "");
            selects[i] = new Select(s, i);
        }
        return selects;
    }

    /**
     * Same scheme as the hours, with 60 entries from "00" to "59".
     */
    private Select[] generateMinutes() {
        int minuteCount = 60;
        Select[] selects = new Select[minuteCount];
        for (int i = 0; i < minuteCount; i++) {
            String s = i < 10 ? "0" + i : (i + "");
            selects[i] = new Select(s, i);
        }
        return selects;
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_edit_close:
                onBackPressed();
                break;

            case R.id.actionbar_edit_done:
                // The label is trimmed and may be empty; no check blocks saving.
                String label = labelContentView.getText().toString().trim();
                if (alarm == null) {
                    // Only the create path calls saveDefault on the ringtone.
                    zpRingtone.saveDefault(this);

                    alarm = new Alarm(label, hour, minute, repeat, zpRingtone, ignoreHoliday);
                    EventHelper.addAlarm(this, alarm);
                }
                else {
                    // The edit path switches the alarm on and clears its upload flag along with
                    // copying the edited fields, then persists with updateAlarm.
                    alarm.setLabel(label);
                    alarm.setHour(hour);
                    alarm.setMinute(minute);
                    alarm.setRepeat(repeat);
                    alarm.setZpRingtone(zpRingtone);
                    alarm.setOn(true);
                    alarm.setIgnoreHoliday(ignoreHoliday);
                    alarm.setIsUpload(false);

                    EventHelper.updateAlarm(this, alarm);
                }

                // The alarm, new or edited, describes itself for the toast.
                String alarmString = alarm.computeAlarmString();
                Toast.makeText(this, alarmString, Toast.LENGTH_LONG).show();

                Intent data = new Intent();
                data.putExtra("alarm", alarm);
                // The caller reads result code RESPONSE_ALARM and the "alarm" extra.
                setResult(Codes.RESPONSE_ALARM, data);

                // The result is already set, so closing here delivers it to the caller.
                onBackPressed();
                break;

            case R.id.add_event_repeat_button:
                ZPRepeatSelectSheet selectSheet = new ZPRepeatSelectSheet(this, repeat, repeatTypes);
                selectSheet.setOnClickListener(new ZPAbstractActionSheet.OnClickListener<ZPRepeatSelectSheet>() {
                    @Override public void onClick(ZPRepeatSelectSheet sheet, int position) {
                        // Only position -1 is taken as a commit; any other position leaves repeat
                        // and its title unchanged.
                        if (position == -1) {
                            repeat = sheet.getRepeat();
                            repeatTitleView.setText(repeat.toString());
                        }
                    }
                });
                selectSheet.show(getContentView());
                break;

            case R.id.add_event_ringtone_button:
                Intent ringtoneIntent = new Intent(this, RingtoneActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("ZPRingtone", zpRingtone);
                ringtoneIntent.putExtras(bundle);
                // Request code 0 is the only activity this screen starts for a result;
                // onActivityResult handles what comes back.
                startActivityForResult(ringtoneIntent, 0);
                break;

            default:
                break;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned "ZPRingtone" extra replaces the current ringtone, without checking the
        // request or result code.
        Bundle bundle = data.getExtras();
        zpRingtone = bundle.getParcelable("ZPRingtone");
        ringtoneTitleView.setText(zpRingtone.title);
    }

    /**
     * Nothing is stored while the wheel moves; values are read once it stops.
     */
    @Override public void onScrollingStarted(WheelView wheelView) {
        
    }

    /**
     * Once scrolling stops, the new row is highlighted and the index is stored in hour or minute,
     * chosen by the wheel's id.
     */
    @Override public void onScrollingFinished(WheelView wheelView) {
        SelectAdapter adapter = (SelectAdapter) wheelView.getViewAdapter();
        int currentItem = wheelView.getCurrentItem();
        adapter.setCurrentItem(currentItem);
        adapter.notifyChanged();

        switch (wheelView.getId()) {
            case R.id.add_event_alarm_select_hour:
                hour = currentItem;
                break;
            case R.id.add_event_alarm_select_minute:
                minute = currentItem;
                break;
        }
    }

    /**
     * Only the field changes here; the value reaches the alarm when done is pressed.
     */
    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ignoreHoliday = isChecked;
    }
}
