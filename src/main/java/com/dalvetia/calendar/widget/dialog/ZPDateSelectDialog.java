/*
 * Lets the user pick a date on either a solar or a lunar set of year, month and day wheels, held
 * in a ViewSwitcher and toggled by a segment group. The constructor takes both the solar and the
 * lunar fields from the given Calendate, and onCreate positions each wheel at value minus its
 * base. When a wheel settles, onScrollingFinished updates its field and rebuilds the day wheel if
 * the year or month changed. It then rebuilds calendate from the active side and shows the other
 * calendar's rendering in the header. Switching the segment converts the current date into the
 * other system and repositions that side's wheels.
 */
package com.dalvetia.calendar.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.SelectAdapter;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.Select;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.utils.helpers.CalendarWheelHelper;
import com.dalvetia.core.Lunar;
import com.zhy.changeskin.ResourceManager;
import com.zhy.changeskin.SkinManager;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import zwp.library.widget.ZPSegmentGroup;

public class ZPDateSelectDialog extends ZPAbstractDialog implements OnWheelScrollListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Starts as solar. Switching to lunar calls showNext, so the solar wheels are expected to be
     * the switcher's first child.
     */
    private int status = Calendate.STATUS_SOLAR;
    /**
     * Item arrays that back each wheel's adapter. The dates and lDates arrays are regenerated
     * whenever their month's length may change.
     */
    private Select[] years, months, dates, lYears, lMonths, lDates;
    private WheelView yearsWheelView, monthsWheelView, datesWheelView, lYearsWheelView, lMonthsWheelView, lDatesWheelView;
    private ViewSwitcher switcher;
    private TextView dateTextView;

    /**
     * Months and days are 1-based, while wheel indices are zero-based (value minus 1). Years are
     * indexed from 1901.
     */
    private int year, month, date, lYear, lMonth, lDate;
    private Calendate calendate;
    /**
     * Sizes for unselected and selected wheel items. The matching colours are loaded in onCreate.
     */
    private int grayTextSize = 22;
    private int grayTextColor;
    private int highlightTextSize = 24;
    private int highlightTextColor;

    public ZPDateSelectDialog(Context context, Calendar calendar) {
        this(context, new Calendate(calendar));
    }

    public ZPDateSelectDialog(Context context, int theme, Calendar calendar) {
        this(context, theme, new Calendate(calendar));
    }

    public ZPDateSelectDialog(Context context, Calendate calendate) {
        this(context, R.style.ZPTheme_Dialog_Slide_Top, calendate);
    }

    /**
     * Calendar.MONTH is zero-based, so a March date gives MONTH 2 and month 3. The lunar parts
     * come straight from Calendate.
     */
    public ZPDateSelectDialog(Context context, int theme, Calendate calendate) {
        super(context, theme);
        this.calendate = calendate;

        Calendar calendar = calendate.getCalendar();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        date = calendar.get(Calendar.DAY_OF_MONTH);
        lYear = calendate.getiYear();
        lMonth = calendate.getiMonth();
        lDate = calendate.getiDate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_date_select_layout);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The grey colour comes from app resources and the highlight from the skin manager, so the
        // selected item follows the current skin.
        grayTextColor = resources.getColor(R.color.dialog_gray_text);
        ResourceManager rm = SkinManager.getInstance().getResourceManager();
        highlightTextColor = rm.getColor("dialog_highlight_text");

        ZPSegmentGroup segment = (ZPSegmentGroup) findViewById(R.id.dialog_date_select_segment_group);
        switcher = (ViewSwitcher) findViewById(R.id.dialog_date_select_switcher);
        segment.setOnCheckedChangeListener(this);

        dateTextView = (TextView) findViewById(R.id.dialog_date_select_text);
        yearsWheelView = (WheelView) findViewById(R.id.dialog_date_select_year);
        monthsWheelView = (WheelView) findViewById(R.id.dialog_date_select_month);
        datesWheelView = (WheelView) findViewById(R.id.dialog_date_select_date);
        lYearsWheelView = (WheelView) findViewById(R.id.dialog_date_select_lyear);
        lMonthsWheelView = (WheelView) findViewById(R.id.dialog_date_select_lmonth);
        lDatesWheelView = (WheelView) findViewById(R.id.dialog_date_select_ldate);

        /* setup wheels; year wheels start at 1901 */
        int index;
        years = CalendarWheelHelper.generateYears();
        CalendarWheelHelper.setWheelViewOptions(yearsWheelView, this, false);
        SelectAdapter yearsAdapter = new SelectAdapter(getContext(), years);
        CalendarWheelHelper.setSelectAdapterOptions(yearsAdapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        // For example, 2024 gives index 123.
        index = year - 1901;
        yearsAdapter.setCurrentItem(index);
        yearsWheelView.setViewAdapter(yearsAdapter);
        yearsWheelView.setCurrentItem(index);

        months = CalendarWheelHelper.generateMonths();
        CalendarWheelHelper.setWheelViewOptions(monthsWheelView, this, true);
        SelectAdapter monthsAdapter = new SelectAdapter(getContext(), months);
        CalendarWheelHelper.setSelectAdapterOptions(monthsAdapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        index = month - 1;
        monthsAdapter.setCurrentItem(index);
        monthsWheelView.setViewAdapter(monthsAdapter);
        monthsWheelView.setCurrentItem(index);

        // getMonthDays takes a zero-based month, hence month - 1. The wheel length equals the
        // number of days in the month, for example 29 for February 2024.
        dates = CalendarWheelHelper.generateDates(CalendarUtil.getMonthDays(year, month - 1));
        CalendarWheelHelper.setWheelViewOptions(datesWheelView, this, true);
        SelectAdapter datesAdapter = new SelectAdapter(getContext(), dates);
        CalendarWheelHelper.setSelectAdapterOptions(datesAdapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        index = date - 1;
        datesAdapter.setCurrentItem(index);
        datesWheelView.setViewAdapter(datesAdapter);
        datesWheelView.setCurrentItem(index);

        lYears = CalendarWheelHelper.generateLYears();
        CalendarWheelHelper.setWheelViewOptions(lYearsWheelView, this, false);
        SelectAdapter lYearsAdapter = new SelectAdapter(getContext(), lYears);
        CalendarWheelHelper.setSelectAdapterOptions(lYearsAdapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        index = lYear - 1901;
        lYearsAdapter.setCurrentItem(index);
        lYearsWheelView.setViewAdapter(lYearsAdapter);
        lYearsWheelView.setCurrentItem(index);

        lMonths = CalendarWheelHelper.generateLMonths();
        CalendarWheelHelper.setWheelViewOptions(lMonthsWheelView, this, true);
        SelectAdapter lMonthsAdapter = new SelectAdapter(getContext(), lMonths);
        CalendarWheelHelper.setSelectAdapterOptions(lMonthsAdapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        index = lMonth - 1;
        lMonthsAdapter.setCurrentItem(index);
        lMonthsWheelView.setViewAdapter(lMonthsAdapter);
        lMonthsWheelView.setCurrentItem(index);

        // The lunar day wheel's length comes from Lunar.getLMonthDays for the current lunar year
        // and month.
        lDates = CalendarWheelHelper.generateLDates(Lunar.getLMonthDays(lYear, lMonth));

        CalendarWheelHelper.setWheelViewOptions(lDatesWheelView, this, true);
        SelectAdapter lDatesAdapter = new SelectAdapter(getContext(), lDates);
        CalendarWheelHelper.setSelectAdapterOptions(lDatesAdapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        index = lDate - 1;
        lDatesAdapter.setCurrentItem(index);
        lDatesWheelView.setViewAdapter(lDatesAdapter);
        lDatesWheelView.setCurrentItem(index);

        // The header always shows the date in the calendar that is not being edited. Solar wheels
        // are active at first, so it shows lunar text.
        dateTextView.setText(getLDateText(calendate));

        /* buttons */
        Button cancelBtn = (Button) findViewById(R.id.dialog_cancel_button);
        Button confirmBtn = (Button) findViewById(R.id.dialog_confirm_button);
        // Uses the texts stored through the base setters. Both buttons route through the base
        // onClick, which cancels the dialog.
        cancelBtn.setText(cancelBtnText);
        confirmBtn.setText(confirmBtnText);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        SkinManager.getInstance().injectSkin(findViewById(android.R.id.content));
    }

    /**
     * Returns the Calendate last rebuilt by a wheel change or a segment switch, or the
     * constructor's value if neither has happened.
     */
    public Calendate getCalendate() {
        return calendate;
    }

    /**
     * Replaces the whole adapter because the item count changes, then clamps the day. For example,
     * January 31 changed to February 2023 gives maxDate 28, so date becomes 28 and the index 27.
     */
    private void setDatesWheel() {
        int maxDate = CalendarUtil.getMonthDays(year, month - 1);
        dates = CalendarWheelHelper.generateDates(maxDate);

        SelectAdapter adapter = new SelectAdapter(getContext(), dates);
        CalendarWheelHelper.setSelectAdapterOptions(adapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        if (date > maxDate) date = maxDate;
        int index = date - 1;
        adapter.setCurrentItem(index);
        datesWheelView.setViewAdapter(adapter);
        datesWheelView.setCurrentItem(index);
    }

    /**
     * The lunar counterpart of setDatesWheel. It clamps lDate to the length of the new lunar
     * month.
     */
    private void setLDatesWheel() {
        int maxLDate = Lunar.getLMonthDays(lYear, lMonth);
        lDates = CalendarWheelHelper.generateLDates(maxLDate);

        SelectAdapter adapter = new SelectAdapter(getContext(), lDates);
        CalendarWheelHelper.setSelectAdapterOptions(adapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        if (lDate > maxLDate) lDate = maxLDate;
        int index = lDate - 1;
        adapter.setCurrentItem(index);
        lDatesWheelView.setViewAdapter(adapter);
        lDatesWheelView.setCurrentItem(index);
    }

    /**
     * Formats the solar date with the year, month and day suffix characters followed by the full
     * weekday name.
     */
    private String getDateText(Calendate localCalendate) {
        return localCalendate.formatSolar("yyyy\u5E74MM\u6708dd\u65E5 EEEE");
    }

    /**
     * Builds the lunar text from the numeric lunar year with a year suffix, then the month and day
     * strings from Calendate, then the weekday name from the solar date.
     */
    private String getLDateText(Calendate localCalendate) {
        String date = localCalendate.getiYear() + "\u5E74";
        date += localCalendate.getlMonth();
        date += localCalendate.getlDate() + " ";
        date += localCalendate.formatSolar("EEEE");

        return date;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {}

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Moves the adapter's highlight to the settled item and redraws the wheel.
        SelectAdapter adapter = (SelectAdapter) wheel.getViewAdapter();
        int currentItem = wheel.getCurrentItem();
        adapter.setCurrentItem(currentItem);
        adapter.notifyChanged();

        switch (wheel.getId()) {
            case R.id.dialog_date_select_year:
                // Turns the index back into a year by adding the 1901 base.
                currentItem += 1901;
                year = currentItem;
                setDatesWheel();
                break;

            case R.id.dialog_date_select_month:
                month = currentItem + 1;
                setDatesWheel();
                break;

            case R.id.dialog_date_select_date:
                date = currentItem + 1;
                break;

            case R.id.dialog_date_select_lyear:
                currentItem += 1901;
                lYear = currentItem;
                setLDatesWheel();
                break;

            case R.id.dialog_date_select_lmonth:
                lMonth = currentItem + 1;
                setLDatesWheel();
                break;

            case R.id.dialog_date_select_ldate:
                lDate = currentItem + 1;
                break;
        }

        // Rebuilds calendate from the active side only. The inactive side's fields stay unchanged
        // until the segment is switched.
        switch (status) {
            case Calendate.STATUS_LUNAR:
                // For lunar year 2100 month 12, the day is forced to 1 before conversion, whatever
                // the day wheel shows.
                if (lYear == 2100 && lMonth == 12) {
                    lDate = 1;
                }
                Calendar calendar = Lunar.lunarTo(lYear, lMonth, lDate, false);
                calendate = new Calendate(calendar);
                dateTextView.setText(getDateText(calendate));
                break;
            case Calendate.STATUS_SOLAR:
                calendar = CalendarUtil.getCalendarAccurateToDate(year, month - 1, date);
                calendate = new Calendate(calendar);
                dateTextView.setText(getLDateText(calendate));
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // When switching to solar, converts the lunar fields to a Calendar and copies its solar
        // parts. It then repositions the year and month wheels and rebuilds the day wheel, which
        // also clamps the day.
        switch (checkedId) {
            case R.id.dialog_date_select_segment_button_solar:
                if (lYear == 2100 && lMonth == 12) {
                    lDate = 1;
                }
                Calendar calendar = Lunar.lunarTo(lYear, lMonth, lDate, false);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                date = calendar.get(Calendar.DAY_OF_MONTH);
                int index = year - 1901;
                ((SelectAdapter) yearsWheelView.getViewAdapter()).setCurrentItem(index);
                yearsWheelView.setCurrentItem(index);
                index = month - 1;
                ((SelectAdapter) monthsWheelView.getViewAdapter()).setCurrentItem(index);
                monthsWheelView.setCurrentItem(index);
                setDatesWheel();

                switcher.showPrevious();
                status = Calendate.STATUS_SOLAR;
                calendate = new Calendate(calendar);
                dateTextView.setText(getLDateText(calendate));
                break;

            case R.id.dialog_date_select_segment_button_lunar:
                // When switching to lunar, builds a Calendate from the solar fields and reads its
                // lunar parts. It then repositions the lunar year and month wheels and rebuilds
                // the lunar day wheel.
                calendar = CalendarUtil.getCalendarAccurateToDate(year, month - 1, date);
                calendate = new Calendate(calendar);
                lYear = calendate.getiYear();
                lMonth = calendate.getiMonth();
                lDate = calendate.getiDate();
                index = lYear - 1901;
                ((SelectAdapter) lYearsWheelView.getViewAdapter()).setCurrentItem(index);
                lYearsWheelView.setCurrentItem(index);
                index = lMonth - 1;
                ((SelectAdapter) lMonthsWheelView.getViewAdapter()).setCurrentItem(index);
                lMonthsWheelView.setCurrentItem(index);
                setLDatesWheel();

                switcher.showNext();
                status = Calendate.STATUS_LUNAR;
                dateTextView.setText(getDateText(calendate));
                break;
        }
    }
}
