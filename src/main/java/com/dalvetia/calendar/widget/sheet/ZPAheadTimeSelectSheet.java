/*
 * Bottom sheet for picking how long before an event a reminder fires. It uses three wheels: days
 * 0–30, hours and minutes. The starting wheel indices come from the AheadTime passed in, or 0 when
 * it is null. When a wheel stops scrolling, its index is stored and its adapter's highlight moves.
 * A button click builds a new AheadTime, reports a BUTTON_ constant to the listener and dismisses
 * the sheet, so getAheadTime() is read inside the callback.
 */
package com.dalvetia.calendar.widget.sheet;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.SelectAdapter;
import com.dalvetia.calendar.bean.Select;
import com.dalvetia.calendar.bean.event.AheadTime;
import com.dalvetia.calendar.utils.helpers.CalendarWheelHelper;
import com.zhy.changeskin.SkinManager;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class ZPAheadTimeSelectSheet extends ZPAbstractActionSheet implements OnWheelScrollListener, View.OnClickListener {

    private WheelView daysWheelView, hoursWheelView, minutesWheelView;
    private ImageButton doneButton, closeButton;
    private Button noRemindButton, onTimeButton;
    /**
     * Wheel indices, not converted values. They serve as both setCurrentItem() positions and the
     * AheadTime fields.
     */
    private int day = 0, hour = 0, minute = 0;
    private int highlightTextColor, grayTextColor;
    private int grayTextSize = 22, highlightTextSize = 24;

    private ZPAbstractActionSheet.OnClickListener<ZPAheadTimeSelectSheet> listener;
    /**
     * Stays null until a done, no-remind or on-time click with a listener set; close leaves it
     * unchanged.
     */
    private AheadTime aheadTime;
    private Select[] days, hours, minutes;

    public ZPAheadTimeSelectSheet(Context context, AheadTime aheadTime) {
        super(context);
        // With a null AheadTime all three wheels start at index 0.
        if(aheadTime != null) {
            this.day = aheadTime.getDay();
            this.hour = aheadTime.getHour();
            this.minute = aheadTime.getMinute();
        }
    }

    @Override
    protected void onCreate (){
        super.onCreate();
        setContentView(R.layout.sheet_remind_select_layout);

        grayTextColor = resources.getColor(R.color.sheet_gray_text);
        // The highlight color is looked up by name in the current skin, so it follows the active
        // theme. The gray color comes from plain resources.
        highlightTextColor = SkinManager.getInstance().getResourceManager().getColor("sheet_highlight_text");

        View parent = getContentView();
        doneButton = (ImageButton) parent.findViewById(R.id.sheet_done_button);
        closeButton = (ImageButton) parent.findViewById(R.id.sheet_close_button);
        noRemindButton = (Button) parent.findViewById(R.id.sheet_remind_select_no_button);
        onTimeButton = (Button) parent.findViewById(R.id.sheet_remind_select_on_time_button);

        doneButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        noRemindButton.setOnClickListener(this);
        onTimeButton.setOnClickListener(this);

        daysWheelView = (WheelView) parent.findViewById(R.id.sheet_remind_select_day);
        hoursWheelView = (WheelView) parent.findViewById(R.id.sheet_remind_select_hour);
        minutesWheelView = (WheelView) parent.findViewById(R.id.sheet_remind_select_minute);

        generateDays();
        //days
        CalendarWheelHelper.setWheelViewOptions(daysWheelView, this, true);
        SelectAdapter daysAdapter = new SelectAdapter(getContext(), days);
        CalendarWheelHelper.setSelectAdapterOptions(daysAdapter, grayTextColor,
                highlightTextColor, grayTextSize, highlightTextSize);
        // The adapter's current item and the wheel's current item are set to the same index, so
        // the highlighted label matches the centered row from the start.
        daysAdapter.setCurrentItem(day);
        daysWheelView.setViewAdapter(daysAdapter);
        daysWheelView.setCurrentItem(day);
        //hours
        hours = CalendarWheelHelper.generateHours();
        CalendarWheelHelper.setWheelViewOptions(hoursWheelView, this, true);
        SelectAdapter hoursAdapter = new SelectAdapter(getContext(), hours);
        CalendarWheelHelper.setSelectAdapterOptions(hoursAdapter, grayTextColor,
                highlightTextColor, grayTextSize, highlightTextSize);
        hoursAdapter.setCurrentItem(hour);
        hoursWheelView.setViewAdapter(hoursAdapter);
        hoursWheelView.setCurrentItem(hour);
        //minutes
        minutes = CalendarWheelHelper.generateMinutes();
        CalendarWheelHelper.setWheelViewOptions(minutesWheelView, this, true);
        SelectAdapter minutesAdapter = new SelectAdapter(getContext(), minutes);
        CalendarWheelHelper.setSelectAdapterOptions(minutesAdapter, grayTextColor,
                highlightTextColor, grayTextSize, highlightTextSize);
        minutesAdapter.setCurrentItem(minute);
        minutesWheelView.setViewAdapter(minutesAdapter);
        minutesWheelView.setCurrentItem(minute);
        // Skin injection runs last, after every view has been looked up and bound.
        SkinManager.getInstance().injectSkin(parent);
    }

    /**
     * 生成 0 到 30 天的选项
     */
    private void generateDays() {
        // Holds 31 entries so that index equals day count. Labels are zero-padded to two digits: i
        // = 5 gives "05天" with value 5, and i = 30 gives "30天".
        days = new Select[31];
        for (int i=0; i <= 30; i++){
            int nowDay = i;
            String dayStr = nowDay < 10 ? "0"+nowDay : nowDay+"";
            Select select = new Select(dayStr+"天", nowDay);
            days[i] = select;
        }
    }

    public AheadTime getAheadTime() {
        return aheadTime;
    }

    public ZPAheadTimeSelectSheet setOnClickListener (ZPAbstractActionSheet.OnClickListener<ZPAheadTimeSelectSheet> listener ) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Every wheel here gets a SelectAdapter, so the cast holds. notifyChanged() redraws the
        // highlight on the newly centered item.
        SelectAdapter adapter = (SelectAdapter)wheel.getViewAdapter();
        int currentItem = wheel.getCurrentItem();
        adapter.setCurrentItem(currentItem);
        adapter.notifyChanged();
        // The wheel's view id picks which index field takes the new position.
        switch (wheel.getId()) {
            case R.id.sheet_remind_select_day:
                day = currentItem;
                break;
            case R.id.sheet_remind_select_hour:
                hour = currentItem;
                break;
            case R.id.sheet_remind_select_minute:
                minute = currentItem;
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Without a listener no AheadTime is built, but the sheet is still dismissed below.
        if(listener != null) {
            switch(view.getId()) {
                case R.id.sheet_done_button:
                    // The indices are summed only to test whether any is nonzero. For example, 0,
                    // 0, 0 gives AheadTime(1, 0, 0, 0), the same value the on-time button builds,
                    // while 0, 2, 0 gives AheadTime(3, 0, 2, 0).
                    if(day + hour + minute > 0) {
                        aheadTime = new AheadTime(3, day, hour, minute);
                    }else {
                        aheadTime = new AheadTime(1, 0, 0, 0);
                    }
                    listener.onClick ( this, ZPAbstractActionSheet.BUTTON_DONE );
                    break;
                case R.id.sheet_close_button:
                    listener.onClick ( this, ZPAbstractActionSheet.BUTTON_CLOSE );
                    break;
                case R.id.sheet_remind_select_no_button:
                    aheadTime = new AheadTime(2, 0, 0, 0);
                    listener.onClick ( this, ZPAbstractActionSheet.BUTTON_NEGATIVE );
                    break;
                case R.id.sheet_remind_select_on_time_button:
                    aheadTime = new AheadTime(1, 0, 0, 0);
                    // On-time and no-remind both report BUTTON_NEGATIVE. A listener tells them
                    // apart by the first argument of the AheadTime built here, 1 versus 2.
                    listener.onClick ( this, ZPAbstractActionSheet.BUTTON_NEGATIVE );
                    break;
            }
        }
        // Runs after any click, including the close button.
        dismiss();
    }

}
