/*
 * Lets the user pick an hour and minute on two wheels and returns the pick as an offset in
 * DateUtil's HOUR_APART and MINUTE_APART units. The constructor splits the given offset into hour
 * and minute. onCreate builds 24 hour and 60 minute items whose index equals their value, and
 * starts both wheels and adapters at those values. onScrollingFinished writes each wheel's settled
 * index back into hour or minute, and getTime recombines the two fields, so it reflects only
 * scrolls that have finished.
 */
package com.dalvetia.calendar.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.SelectAdapter;
import com.dalvetia.calendar.bean.Select;
import com.dalvetia.calendar.utils.DateUtil;
import com.dalvetia.calendar.utils.helpers.CalendarWheelHelper;
import com.zhy.changeskin.SkinManager;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class ZPTimeSelectDialog extends ZPAbstractDialog implements OnWheelScrollListener {

    private WheelView hoursWheelView, minutesWheelView;
    private Select[] hours, minutes;
    private int hour = 0, minute = 0;

    /**
     * Colors and sizes for unselected and selected wheel items, passed to CalendarWheelHelper for
     * both adapters.
     */
    private int grayTextColor, highlightTextColor;
    private int grayTextSize = 22, highlightTextSize = 24;

    /**
     * For millis = 2 * HOUR_APART + 30 * MINUTE_APART this sets hour 2 and minute 30. Any
     * remainder smaller than one MINUTE_APART is dropped.
     */
    public ZPTimeSelectDialog(Context context, long millis) {
        super(context);
        hour = (int) (millis / DateUtil.HOUR_APART);
        minute = (int) ((millis % DateUtil.HOUR_APART) / DateUtil.MINUTE_APART);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_select_layout);
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        grayTextColor = resources.getColor(R.color.dialog_gray_text);
        // The highlight color is looked up by name through the skin manager so it follows the
        // active skin, while the gray color comes from the app's own resources.
        highlightTextColor = SkinManager.getInstance().getResourceManager().getColor("dialog_highlight_text");
        hoursWheelView = (WheelView) findViewById(R.id.dialog_time_select_hour);
        minutesWheelView = (WheelView) findViewById(R.id.dialog_time_select_minute);
        hours = generateHours();
        CalendarWheelHelper.setWheelViewOptions(hoursWheelView, this, true);
        SelectAdapter hAdapter = new SelectAdapter(getContext(), hours);
        CalendarWheelHelper.setSelectAdapterOptions(hAdapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        // The adapter's highlighted item and the wheel's current item are set to the same index.
        // The hour list starts at 0, so the index equals the hour.
        hAdapter.setCurrentItem(hour);
        hoursWheelView.setViewAdapter(hAdapter);
        hoursWheelView.setCurrentItem(hour);
        minutes = generateMinutes();
        CalendarWheelHelper.setWheelViewOptions(minutesWheelView, this, true);
        SelectAdapter mAdapter = new SelectAdapter(getContext(), minutes);
        CalendarWheelHelper.setSelectAdapterOptions(mAdapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        mAdapter.setCurrentItem(minute);
        minutesWheelView.setViewAdapter(mAdapter);
        minutesWheelView.setCurrentItem(minute);
        Button cancelButton = (Button) findViewById(R.id.dialog_cancel_button);
        Button confirmButton = (Button) findViewById(R.id.dialog_confirm_button);
        cancelButton.setText(cancelBtnText);
        confirmButton.setText(confirmBtnText);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        SkinManager.getInstance().injectSkin(findViewById(android.R.id.content));
    }

    /**
     * Builds items 0 to 23 with two-digit labels, so 7 becomes "07" with value 7. generateMinutes
     * does the same for 0 to 59.
     */
    private Select[] generateHours() {
        int begin = 0, end = 24;
        Select[] hours = new Select[end - begin];
        for (int i = begin, j = 0; i < end; i++, j++) {
            String name = (i < 10) ? ("0" + i) : (i + "");
            hours[j] = new Select(name, i);
        }
        return hours;
    }

    private Select[] generateMinutes() {
        int begin = 0, end = 60;
        Select[] minutes = new Select[end - begin];
        for (int i = begin, j = 0; i < end; i++, j++) {
            String name = (i < 10) ? ("0" + i) : (i + "");
            minutes[j] = new Select(name, i);
        }
        return minutes;
    }

    /**
     * Reverses the constructor's split: hour 2 and minute 30 give 2 * HOUR_APART + 30 *
     * MINUTE_APART.
     */
    public long getTime() {
        return hour * DateUtil.HOUR_APART + minute * DateUtil.MINUTE_APART;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Both wheels share this listener. The settled index becomes the adapter's highlighted
        // item and the wheel is redrawn, then the index is stored according to the wheel id. In
        // both lists the index equals the value, so it is used directly as the hour or minute.
        SelectAdapter selectAdapter = (SelectAdapter) wheel.getViewAdapter();
        int currentItem = wheel.getCurrentItem();
        selectAdapter.setCurrentItem(currentItem);
        selectAdapter.notifyChanged();
        switch (wheel.getId()) {
            case R.id.dialog_time_select_hour:
                hour = currentItem;
                break;
            case R.id.dialog_time_select_minute:
                minute = currentItem;
                break;
        }
    }

}
