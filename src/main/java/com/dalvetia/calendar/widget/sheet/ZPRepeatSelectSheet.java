/*
 * Builds a bottom sheet for choosing how an event repeats: a type wheel, an interval wheel and a
 * grid for custom choices. The constructor copies the type, interval and custom intervals out of a
 * Repeat, and onCreate fills the wheels from them, showing or hiding the interval row and the grid
 * to match. When either wheel stops, onScrollingFinished updates the shared type and interval
 * fields and swaps the interval wheel's data. getRepeat reads those fields, plus the grid
 * adapter's selection, back into a new Repeat. The done and close buttons report to the listener
 * and dismiss the sheet.
 */
package com.dalvetia.calendar.widget.sheet;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.SelectAdapter;
import com.dalvetia.calendar.adapter.dedicated.SheetRepeatIntervalAdapter;
import com.dalvetia.calendar.bean.Select;
import com.dalvetia.calendar.bean.event.Repeat;
import com.dalvetia.calendar.utils.DateUtil;
import com.dalvetia.calendar.utils.helpers.CalendarWheelHelper;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * 选择重复周期
 */
@SuppressWarnings("all")
public class ZPRepeatSelectSheet extends ZPAbstractActionSheet implements OnWheelScrollListener, View.OnClickListener {

    private WheelView typesWheelView;       // 类型选择
	private WheelView intervalsWheelView;   // 间隔选择
    private LinearLayout intervalsLayout;
    private GridView customGrid;            // 自定义网格
    private ImageButton doneButton, closeButton;

    private Select[] types;                 // 类型items
    private Select[] intervals;             // 间隔items
    /**
     * weeks, days and hours are the three interval option sets, built once in onCreate. The
     * interval wheel shows one of them at a time, and intervals points at that one.
     */
    private Select[] weeks;
    private Select[] days;
    private Select[] hours;
    private List<String> typeList;
    private SheetRepeatIntervalAdapter customAdapter;

    /**
     * Holds the Select value of the chosen interval item, not its wheel position. It is reset to 0
     * when the type wheel hides the interval row.
     */
    private int interval = 0;               // 间隔
    private List<Integer> customIntervals;
    private int grayTextColor;
    private int highlightTextColor;
    /**
     * Sizes for unselected and selected wheel items, handed to every SelectAdapter through
     * CalendarWheelHelper.
     */
    private int grayTextSize = 22;
    private int highlightTextSize = 24;
    private String type;                    // 类型
    private OnClickListener<ZPRepeatSelectSheet> listener;

    /**
     * Only copies values out of the Repeat. Views and customAdapter are created in onCreate, so
     * getRepeat depends on onCreate having run.
     */
    public ZPRepeatSelectSheet(Context context, Repeat repeat, List<String> types) {
        super(context);
        this.typeList = types;
        this.type = repeat.getType();
        this.interval = repeat.getInterval();
        this.customIntervals = repeat.getCustomIntervals();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.sheet_repeat_select_layout);

        grayTextColor = resources.getColor(R.color.sheet_gray_text);
        // The highlight colour is looked up through the skin manager so it follows the current
        // skin, while the gray colour is a fixed resource.
        highlightTextColor = SkinManager.getInstance().getResourceManager().getColor("sheet_highlight_text");
        View contentView = getContentView();
        doneButton = (ImageButton) contentView.findViewById(R.id.sheet_done_button);
        closeButton = (ImageButton) contentView.findViewById(R.id.sheet_close_button);
        doneButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        typesWheelView = (WheelView) contentView.findViewById(R.id.sheet_repeat_select_type);
        intervalsWheelView = (WheelView) contentView.findViewById(R.id.sheet_repeat_select_interval);
        intervalsLayout = (LinearLayout) contentView.findViewById(R.id.sheet_repeat_select_interval_layout);
        customGrid = (GridView) contentView.findViewById(R.id.sheet_repeat_select_custom_grid);
        // The grid adapter is seeded with the stored custom intervals, and getRepeat later reads
        // the user's selection back from it.
        customAdapter = new SheetRepeatIntervalAdapter(getContext(), Repeat.WEEKS_STR, customIntervals);
        customGrid.setAdapter(customAdapter);

        generateTypes();
        CalendarWheelHelper.setWheelViewOptions(typesWheelView, this, true);

        SelectAdapter typeAdapter = new SelectAdapter(this.getContext(), types);
        CalendarWheelHelper.setSelectAdapterOptions(typeAdapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        // generateTypes builds types in typeList order, so the position of the stored type in
        // typeList is also its position on the wheel.
        int typeIndex = this.typeList.indexOf(this.type);
        typeAdapter.setCurrentItem(typeIndex);
        typesWheelView.setViewAdapter(typeAdapter);
        typesWheelView.setCurrentItem(typeIndex);

        // All three sets must exist before the switch below and before any scroll event indexes
        // into them.
        generateWeeks();
        generateDays();
        generateHours();
        // For the week, day and hour types this finds the item whose value equals the stored
        // interval and positions the wheel there. For example, a daily type with interval 3
        // matches days[2], whose value is 3. If no item matches, setIntervalsWheel is not called
        // for that type.
        switch (type) {
            case "按周重复":
                for (int index = 0; index < weeks.length; index++)
                    if (weeks[index].getValue() == interval) {
                        setIntervalsWheel(weeks, index);
                        break;
                    }
                break;

            case "按天重复":
                for (int index = 0; index < days.length; index++)
                    if (days[index].getValue() == interval) {
                        setIntervalsWheel(days, index);
                        break;
                    }
                break;

            case "按小时重复":
                for (int index = 0; index < hours.length; index++)
                    if (hours[index].getValue() == interval) {
                        setIntervalsWheel(hours, index);
                        break;
                    }
                break;

            // Any other type still gets the week set loaded, so the interval wheel has an adapter
            // before its row is hidden.
            default:
                setIntervalsWheel(weeks, 0);
                intervalsLayout.setVisibility(View.INVISIBLE);
                break;
        }

        // INVISIBLE rather than GONE keeps the grid's space in the layout, so the sheet does not
        // change height when it reappears.
        if (!type.equals("自定义")) customGrid.setVisibility(View.INVISIBLE);
        // Runs after all views are configured so the current skin is applied to them.
        SkinManager.getInstance().injectSkin(contentView);
    }

    /**
     * 生成重复类型
     */
    private void generateTypes() {
        int len = typeList.size();
        types = new Select[len];
        Select item;
        for (int index = 0; index < len; index++) {
            // Each item's value is its index in typeList, so the value equals its wheel position.
            item = new Select(typeList.get(index), index);
            types[index] = item;
        }
    }

    /**
     * 生成周数据
     */
    private void generateWeeks() {
        weeks = new Select[Repeat.WEEKS.length];
        int weekIndex;
        Select item;
        for (int index = 0; index < Repeat.WEEKS.length; index++) {
            // The value is the entry from Repeat.WEEKS, and the label is "周" followed by
            // DateUtil.formatWeek of that value.
            weekIndex = Repeat.WEEKS[index];
            item = new Select("周" + DateUtil.formatWeek(weekIndex), weekIndex);
            weeks[index] = item;
        }
    }

    /**
     * 生成天数据
     */
    private void generateDays() {
        // Thirty items for 1 to 30 days, stored at value minus one. Labels are zero-padded to two
        // digits, so 5 becomes "05天" with value 5 at index 4.
        days = new Select[30];
        String dayStr;
        Select item;
        for (int index = 1; index <= 30; index++) {
            dayStr = index < 10 ? ("0" + index) : (index + "");
            item = new Select(dayStr + "天", index);
            days[index - 1] = item;
        }
    }

    /**
     * 生成小时数据
     */
    private void generateHours() {
        // Twenty-three items for 1 to 23 hours, again at index value minus one. For example, value
        // 12 sits at index 11 with the label "12小时".
        hours = new Select[23];
        String hourStr;
        Select item;
        for (int index = 1; index < 24; index++) {
            hourStr = index < 10 ? ("0" + index) : (index + "");
            item = new Select(hourStr + "小时", index);
            hours[index - 1] = item;
        }
    }

    /**
     * 获取选择的重复类型
     */
    public Repeat getRepeat() {
        // A custom type with nothing selected in the grid falls back to the no-repeat type, and
        // this also overwrites the sheet's own type field. The interval passed on is the last
        // value set by a wheel.
        List<Integer> selectedCustomIntervals = customAdapter.getCustomIntervals();
        if (type.equals("自定义") && selectedCustomIntervals.size() == 0)
            type = "不重复";
        return new Repeat(type, interval, selectedCustomIntervals);
    }

    public ZPRepeatSelectSheet setOnClickListener(OnClickListener<ZPRepeatSelectSheet> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 设置间隔滚轮
     */
    private void setIntervalsWheel(Select[] intervals, int intervalIndex) {
        // Remembers which set is on screen; callers pass weeks, days or hours.
        this.intervals = intervals;
        // Shows the row again if a previous type had hidden it.
        if (!intervalsLayout.isShown())
            intervalsLayout.setVisibility(View.VISIBLE);
        // The listener and a new SelectAdapter are installed on every call, so switching sets
        // replaces the wheel's whole adapter.
        CalendarWheelHelper.setWheelViewOptions(intervalsWheelView, this, true);
        SelectAdapter intervalAdapter = new SelectAdapter(this.getContext(), this.intervals);
        CalendarWheelHelper.setSelectAdapterOptions(intervalAdapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        intervalAdapter.setCurrentItem(intervalIndex);
        intervalsWheelView.setViewAdapter(intervalAdapter);
        intervalsWheelView.setCurrentItem(intervalIndex);
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Both wheels share this listener, and the view id tells which one stopped.
        int viewId = wheel.getId();
        SelectAdapter adapter = (SelectAdapter) wheel.getViewAdapter();
        int itemIndex = wheel.getCurrentItem();
        // Marks the settled item in the adapter and redraws it so that item gets the highlight
        // colour and size.
        adapter.setCurrentItem(itemIndex);
        adapter.notifyChanged();
        switch (viewId) {
            case R.id.sheet_repeat_select_type: //类型滚轮
                // A new type resets the interval to the first item of its set. For example, moving
                // to the daily type loads days and sets interval to 1.
                type = typeList.get(itemIndex);
                switch (type) {
                    case "按周重复":
                        setIntervalsWheel(weeks, 0);
                        interval = weeks[0].getValue();
                        break;

                    case "按天重复":
                        setIntervalsWheel(days, 0);
                        interval = days[0].getValue();
                        break;

                    case "按小时重复":
                        setIntervalsWheel(hours, 0);
                        interval = hours[0].getValue();
                        break;

                    default:
                        if (intervalsLayout.isShown()) {
                            intervalsLayout.setVisibility(View.INVISIBLE);
                            interval = 0;
                        }
                        break;
                }
                if (type.equals("自定义")) {
                    if (!customGrid.isShown())
                        customGrid.setVisibility(View.VISIBLE);
                } else {
                    if (customGrid.isShown())
                        customGrid.setVisibility(View.INVISIBLE);
                }
                break;

            // itemIndex indexes the set that matches the current type, because the type wheel
            // loaded that set. For any other type the interval is left unchanged.
            case R.id.sheet_repeat_select_interval: //间隔滚轮
                switch (type) {
                    case "按周重复":
                        interval = weeks[itemIndex].getValue();
                        break;

                    case "按天重复":
                        interval = days[itemIndex].getValue();
                        break;

                    case "按小时重复":
                        interval = hours[itemIndex].getValue();
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The listener learns which button was tapped before the sheet closes, and dismiss runs
        // even when no listener is set.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.sheet_done_button:
                    listener.onClick(this, BUTTON_DONE);
                    break;

                case R.id.sheet_close_button:
                    listener.onClick(this, BUTTON_CLOSE);
                    break;
            }
        }
        dismiss();
    }

}
