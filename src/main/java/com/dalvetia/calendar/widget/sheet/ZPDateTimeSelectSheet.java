/*
 * A bottom sheet for picking a date and time, in either the solar or the lunar calendar, with
 * separate year, month and day wheels for each calendar and shared hour and minute wheels. The
 * constructor copies one Calendate into plain int fields, and onCreate builds the wheels from
 * those fields. When a wheel stops, the matching field is updated and the Calendate is rebuilt
 * from whichever calendar is active, so the caption and weekday texts stay current. Switching the
 * segment converts the current values into the other calendar and flips the ViewSwitcher. The done
 * and close buttons report to the registered listener, then the sheet dismisses.
 */
package com.dalvetia.calendar.widget.sheet;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageButton;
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
import com.zhy.changeskin.SkinManager;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import zwp.library.widget.ZPSegmentButton;
import zwp.library.widget.ZPSegmentGroup;

/**
 * The instance receives its own scroll, segment-change and click callbacks, so every wheel, the
 * segment group and both header buttons are wired to this one object in onCreate.
 */
public class ZPDateTimeSelectSheet extends ZPAbstractActionSheet
        implements OnWheelScrollListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * The date and time currently shown. It is replaced, not mutated, after each wheel stop or
     * segment switch, and getCalendate returns it.
     */
    private Calendate calendate;
    /**
     * Whether the lunar or the solar wheels drive the result. It starts as the caller's value and
     * is changed only by onCheckedChanged.
     */
    private int status;

    /**
     * Only fields are filled here, not views. The wheels are positioned from these values later in
     * onCreate.
     */
    public ZPDateTimeSelectSheet(Context context, Calendate calendate, int status) {
        super(context);
        this.calendate = calendate;
        this.status = status;
        //初始化公历相关数据
        Calendar calendar = calendate.getCalendar();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so March is stored as 3. The wheel position is then month - 1
        // = 2.
        month = calendar.get(Calendar.MONTH) + 1;
        date = calendar.get(Calendar.DATE);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        //初始化农历相关数据
        lYear = calendate.getiYear();
        // Lunar month and day are 1-based, like the solar ones, because each becomes a wheel
        // position by subtracting 1.
        lMonth = calendate.getiMonth();
        lDate = calendate.getiDate();
    }

    /**
     * Wraps a plain Calendar in a Calendate so both constructors share one initialisation path.
     */
    public ZPDateTimeSelectSheet(Context context, Calendar calendar, int status) {
        this(context, new Calendate(calendar), status);
    }

    /**
     * Each wheel follows the same steps: generate its items, configure the wheel, build a
     * SelectAdapter, then set the current item on both the adapter and the wheel. The adapter's
     * copy of the current item is what gets highlighted, and the wheel's copy is what scrolls into
     * view.
     */
    @Override
    protected void onCreate() {
        super.onCreate();

        // The content view must be set before any findViewById below, or every lookup returns
        // null.
        setContentView(R.layout.sheet_datetime_select_layout);

        // 字体颜色 初始化
        grayTextColor = resources.getColor(R.color.sheet_gray_text);

        // The highlight colour comes from the skin manager by resource name, so it follows the
        // active skin. The gray colour is read from plain resources.
        highlightTextColor = SkinManager.getInstance().getResourceManager().getColor("sheet_highlight_text");

        View contentView = getContentView();

        segmentGroup = (ZPSegmentGroup) contentView.findViewById(R.id.sheet_datetime_select_segment_group);
        solarSegmentButton = (ZPSegmentButton) contentView.findViewById(R.id.sheet_datetime_select_segment_button_solar);
        lunarSegmentButton = (ZPSegmentButton) contentView.findViewById(R.id.sheet_datetime_select_segment_button_lunar);
        // Needs both segment buttons looked up first, because it writes their texts straight away.
        setSegmentText(calendate);
        switcher = (ViewSwitcher) contentView.findViewById(R.id.sheet_datetime_select_switcher);
        segmentGroup.setOnCheckedChangeListener(this);

        doneButton = (ImageButton) contentView.findViewById(R.id.sheet_done_button);
        closeButton = (ImageButton) contentView.findViewById(R.id.sheet_close_button);
        doneButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // 公历
        yearsWheelView = (WheelView) contentView.findViewById(R.id.sheet_datetime_select_year);
        monthsWheelView = (WheelView) contentView.findViewById(R.id.sheet_datetime_select_month);
        datesWheelView = (WheelView) contentView.findViewById(R.id.sheet_datetime_select_date);

        // 农历
        lYearsWheelView = (WheelView) contentView.findViewById(R.id.sheet_datetime_select_lyear);
        lMonthsWheelView = (WheelView) contentView.findViewById(R.id.sheet_datetime_select_lmonth);
        lDatesWheelView = (WheelView) contentView.findViewById(R.id.sheet_datetime_select_ldate);

        // 时间
        hoursWheelView = (WheelView) contentView.findViewById(R.id.sheet_datetime_select_hour);
        minutesWheelView = (WheelView) contentView.findViewById(R.id.sheet_datetime_select_minute);

        weekView = (TextView) contentView.findViewById(R.id.sheet_datetime_week);
        // Needs weekView assigned on the line above.
        setWeekDay(calendate);

        SelectAdapter adapter;
        // 年份 初始化
        years = CalendarWheelHelper.generateYears();
        // Both year wheels pass false as the last option, while every other wheel passes true.
        CalendarWheelHelper.setWheelViewOptions(yearsWheelView, this, false);
        adapter = new SelectAdapter(getContext(), years);
        CalendarWheelHelper.setSelectAdapterOptions(adapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        // The year wheel starts at 1901, so 2024 maps to position 123.
        int yPosition = year - 1901;
        adapter.setCurrentItem(yPosition);
        yearsWheelView.setViewAdapter(adapter);
        yearsWheelView.setCurrentItem(yPosition);

        // 月份 初始化
        months = CalendarWheelHelper.generateMonths();
        CalendarWheelHelper.setWheelViewOptions(monthsWheelView, this, true);
        adapter = new SelectAdapter(getContext(), months);
        CalendarWheelHelper.setSelectAdapterOptions(adapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        int mPosition = month - 1;
        adapter.setCurrentItem(mPosition);
        monthsWheelView.setViewAdapter(adapter);
        monthsWheelView.setCurrentItem(mPosition);

        // 日 初始化
        int maxDate = CalendarUtil.getMonthDays(year, month - 1);
        // The day list is sized to the days in the chosen month. setDatesWheel rebuilds it
        // whenever year or month changes.
        dates = CalendarWheelHelper.generateDates(maxDate);
        CalendarWheelHelper.setWheelViewOptions(datesWheelView, this, true);
        adapter = new SelectAdapter(getContext(), dates);
        CalendarWheelHelper.setSelectAdapterOptions(adapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        int dPosition = date - 1;
        adapter.setCurrentItem(dPosition);
        datesWheelView.setViewAdapter(adapter);
        datesWheelView.setCurrentItem(dPosition);

        // 农历年份 初始化
        lYears = CalendarWheelHelper.generateLYears();
        CalendarWheelHelper.setWheelViewOptions(lYearsWheelView, this, false);
        adapter = new SelectAdapter(getContext(), lYears);
        CalendarWheelHelper.setSelectAdapterOptions(adapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        // The lunar year wheel uses the same 1901 origin as the solar one.
        int lyPosition = lYear - 1901;
        adapter.setCurrentItem(lyPosition);
        lYearsWheelView.setViewAdapter(adapter);
        lYearsWheelView.setCurrentItem(lyPosition);

        // 农历月份 初始化
        lMonths = CalendarWheelHelper.generateLMonths();
        CalendarWheelHelper.setWheelViewOptions(lMonthsWheelView, this, true);
        adapter = new SelectAdapter(getContext(), lMonths);
        CalendarWheelHelper.setSelectAdapterOptions(adapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        int lmPosition = lMonth - 1;
        adapter.setCurrentItem(lmPosition);
        lMonthsWheelView.setViewAdapter(adapter);
        lMonthsWheelView.setCurrentItem(lmPosition);

        // 农历日 初始化
        int lMaxDate = Lunar.getLMonthDays(lYear, lMonth);
        // The lunar day count comes from Lunar for the chosen lunar year and month.
        lDates = CalendarWheelHelper.generateLDates(lMaxDate);
        CalendarWheelHelper.setWheelViewOptions(lDatesWheelView, this, true);
        adapter = new SelectAdapter(getContext(), lDates);
        CalendarWheelHelper.setSelectAdapterOptions(adapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        int ldPosition = lDate - 1;
        adapter.setCurrentItem(ldPosition);
        lDatesWheelView.setViewAdapter(adapter);
        lDatesWheelView.setCurrentItem(ldPosition);

        // 小时 初始化
        hours = CalendarWheelHelper.generateHours();
        CalendarWheelHelper.setWheelViewOptions(hoursWheelView, this, true);
        adapter = new SelectAdapter(getContext(), hours);
        CalendarWheelHelper.setSelectAdapterOptions(adapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        // Hours and minutes need no offset: hour 14 is position 14, and minute 0 is position 0.
        adapter.setCurrentItem(hour);
        hoursWheelView.setViewAdapter(adapter);
        hoursWheelView.setCurrentItem(hour);

        // 分钟 初始化
        minutes = CalendarWheelHelper.generateMinutes();
        CalendarWheelHelper.setWheelViewOptions(minutesWheelView, this, true);
        adapter = new SelectAdapter(getContext(), minutes);
        CalendarWheelHelper.setSelectAdapterOptions(adapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        adapter.setCurrentItem(minute);
        minutesWheelView.setViewAdapter(adapter);
        minutesWheelView.setCurrentItem(minute);

        // Checking the lunar button here fires onCheckedChanged, because the listener was
        // registered above. That converts the solar fields to lunar, flips the switcher and sets
        // status to lunar, so the wheels must already be built by this point.
        if (status == Calendate.STATUS_LUNAR)
            segmentGroup.check(R.id.sheet_datetime_select_segment_button_lunar);

        // The skin is injected last so it reaches every view set up above.
        SkinManager.getInstance().injectSkin(contentView);
    }

    public Calendate getCalendate() {
        return calendate;
    }

    public int getStatus() {
        return status;
    }

    /**
     * 点击事件监听器
     */
    private ZPAbstractActionSheet.OnClickListener<ZPDateTimeSelectSheet> listener;

    /**
     * Returns this, so the call can be chained after the constructor.
     */
    public ZPDateTimeSelectSheet setOnClickListener(ZPAbstractActionSheet.OnClickListener<ZPDateTimeSelectSheet> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Rebuilds the whole day adapter, not just its count, because the number of days changes with
     * year and month. If the kept day is past the new month's end, it is clamped. For example,
     * with date 31, if getMonthDays reports 30, date becomes 30 at position 29.
     */
    private void setDatesWheel() {
        int maxDate = CalendarUtil.getMonthDays(year, month - 1);
        dates = CalendarWheelHelper.generateDates(maxDate);
        SelectAdapter adapter = new SelectAdapter(getContext(), dates);
        CalendarWheelHelper.setSelectAdapterOptions(adapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        if (date > maxDate)
            date = maxDate;
        int position = date - 1;
        adapter.setCurrentItem(position);
        datesWheelView.setViewAdapter(adapter);
        datesWheelView.setCurrentItem(position);
    }

    /**
     * The lunar counterpart of setDatesWheel, clamping lDate to the day count Lunar reports for
     * lYear and lMonth.
     */
    private void setLDatesWheel() {
        int lMaxDate = Lunar.getLMonthDays(lYear, lMonth);
        lDates = CalendarWheelHelper.generateLDates(lMaxDate);
        SelectAdapter adapter = new SelectAdapter(getContext(), lDates);
        CalendarWheelHelper.setSelectAdapterOptions(adapter, grayTextColor, highlightTextColor, grayTextSize, highlightTextSize);
        if (lDate > lMaxDate)
            lDate = lMaxDate;
        int position = lDate - 1;
        adapter.setCurrentItem(position);
        lDatesWheelView.setViewAdapter(adapter);
        lDatesWheelView.setCurrentItem(position);
    }

    /**
     * The lunar caption takes only the time from the solar formatter. Its lunar month and day come
     * from the Calendate getters.
     */
    private static String lunarTextFormat = "HH:mm";
    private static String solarTextFormat = "公历MM月dd日\nHH:mm";

    /**
     * Each segment button shows two lines, a date and a time. Only the part after the first
     * newline, the time, is set to 20dip. For example, in "公历03月05日\n14:30" the span covers
     * "14:30".
     */
    private void setSegmentText(Calendate calendate) {
        String formatSolar = calendate.formatSolar(solarTextFormat);
        SpannableStringBuilder solarString = new SpannableStringBuilder(formatSolar);
        // SPAN_EXCLUSIVE_INCLUSIVE lets the size span cover text later appended at its end.
        solarString.setSpan(new AbsoluteSizeSpan(20, true), formatSolar.indexOf("\n") + 1,
                formatSolar.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        solarSegmentButton.setText(solarString);

        // The leap-month marker is removed from the lunar month name shown on the button.
        String lMonth = calendate.getlMonth().replace("闰", "");
        String lDate = calendate.getlDate() + "\n";
        String textString = "农历" + lMonth + lDate + calendate.formatSolar(lunarTextFormat);
        SpannableStringBuilder lunarString = new SpannableStringBuilder(textString);
        lunarString.setSpan(new AbsoluteSizeSpan(20, true), textString.indexOf("\n") + 1,
                textString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        lunarSegmentButton.setText(lunarString);
    }

    /**
     * EEEE is the full weekday name in date-format pattern syntax.
     */
    private void setWeekDay(Calendate calendate) {
        String weekDay = calendate.formatSolar("EEEE");
        weekView.setText(weekDay);
    }

    private ZPSegmentGroup segmentGroup;
    private ZPSegmentButton solarSegmentButton;
    private ZPSegmentButton lunarSegmentButton;
    private ViewSwitcher switcher;
    private TextView weekView;

    private ImageButton doneButton, closeButton;

    // 公历
    private WheelView yearsWheelView, monthsWheelView, datesWheelView;
    /**
     * Item arrays backing each wheel's adapter. dates is replaced every time setDatesWheel runs.
     */
    private Select[] years, months, dates;
    /**
     * year is a full year, while month and date are 1-based.
     */
    private int year, month, date;

    // 农历
    private WheelView lYearsWheelView, lMonthsWheelView, lDatesWheelView;
    private Select[] lYears, lMonths, lDates;
    /**
     * Same layout as the solar fields, with lunar values taken from Calendate's getiYear,
     * getiMonth and getiDate.
     */
    private int lYear, lMonth, lDate;

    private WheelView hoursWheelView, minutesWheelView;
    private Select[] hours, minutes;
    /**
     * 0-based values that equal their wheel positions.
     */
    private int hour, minute;

    // 字体颜色
    private int grayTextColor;
    private int highlightTextColor;

    /**
     * Passed to every SelectAdapter, the larger size being used for the highlighted item.
     */
    private int grayTextSize = 22;
    private int highlightTextSize = 24;

    // OnWheelScrollListener implements

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    /**
     * The update runs only when scrolling stops, not during a drag. Intermediate positions are
     * never applied.
     */
    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Every wheel is given a SelectAdapter in onCreate or a rebuild, so this cast holds for
        // all wheels wired to this listener.
        SelectAdapter adapter = (SelectAdapter) wheel.getViewAdapter();
        int position = wheel.getCurrentItem();
        adapter.setCurrentItem(position);
        // Moving the adapter's current item and notifying it repaints the highlight on the new
        // centre item.
        adapter.notifyChanged();

        // Year and month changes also rebuild their day wheel, since the day count may change.
        // Day, hour and minute changes only store the new value.
        switch (wheel.getId()) {
            case R.id.sheet_datetime_select_year:
                // Position 0 is 1901, so position 123 gives 2024.
                year = position + 1901;
                setDatesWheel();
                break;
            case R.id.sheet_datetime_select_month:
                month = position + 1;
                setDatesWheel();
                break;
            case R.id.sheet_datetime_select_date:
                date = position + 1;
                break;
            case R.id.sheet_datetime_select_lyear:
                lYear = position + 1901;
                setLDatesWheel();
                break;
            case R.id.sheet_datetime_select_lmonth:
                lMonth = position + 1;
                setLDatesWheel();
                break;
            case R.id.sheet_datetime_select_ldate:
                lDate = position + 1;
                break;
            case R.id.sheet_datetime_select_hour:
                hour = position;
                break;
            case R.id.sheet_datetime_select_minute:
                minute = position;
                break;
        }

        switch (this.status) {
            // The lunar status rebuilds the Calendate from the lunar wheels and any other status
            // from the solar wheels. Only the active calendar's fields are trusted here.
            case Calendate.STATUS_LUNAR:
                // For lunar year 2100, month 12, the day is forced to 1 before conversion, and the
                // same rule is applied in onCheckedChanged.
                if (lYear == 2100 && lMonth == 12)
                    lDate = 1;
                Calendar calendar = Lunar.lunarTo(lYear, lMonth, lDate, false);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                this.calendate = new Calendate(calendar);
                break;
            default:
                Calendar cal = CalendarUtil.getCalendarAccurateToDate(year, month - 1, date);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                this.calendate = new Calendate(cal);
                break;
        }
        // Captions and weekday are refreshed from the rebuilt Calendate after every wheel stop.
        setSegmentText(calendate);
        setWeekDay(calendate);
    }

    /**
     * Converts the fields of the calendar being left into the fields of the one being entered.
     * Hour and minute carry over unchanged, because both calendars share those wheels.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.sheet_datetime_select_segment_button_solar :
                // The lunar fields are the source when moving to solar, so the same day clamp is
                // applied here.
                if (lYear == 2100 && lMonth == 12)
                    lDate = 1;
                Calendar cal = Lunar.lunarTo(lYear, lMonth, lDate, false);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);

                // The converted Calendar supplies the solar fields, again turning the 0-based
                // month into 1-based.
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH) + 1;
                date = cal.get(Calendar.DATE);

                int yearPosition = year - 1901;
                ((SelectAdapter) yearsWheelView.getViewAdapter()).setCurrentItem(yearPosition);
                yearsWheelView.setCurrentItem(yearPosition);

                int monthPosition = month - 1;
                ((SelectAdapter) monthsWheelView.getViewAdapter()).setCurrentItem(monthPosition);
                monthsWheelView.setCurrentItem(monthPosition);

                setDatesWheel();
                // Solar uses the earlier child of the switcher and lunar the next one. Each branch
                // therefore steps the switcher one child in its own direction.
                switcher.showPrevious();

                this.status = Calendate.STATUS_SOLAR;
                this.calendate = new Calendate(cal);
                break;
            case R.id.sheet_datetime_select_segment_button_lunar :
                // Moving to lunar goes through a Calendate built from the solar fields, then reads
                // the lunar year, month and day back from it.
                Calendar calendar = CalendarUtil.getCalendarAccurateToDate(year, month - 1, date);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);

                this.calendate = new Calendate(calendar);

                lYear = calendate.getiYear();
                lMonth = calendate.getiMonth();
                lDate = calendate.getiDate();

                int lyPosition = lYear - 1901;
                ((SelectAdapter) lYearsWheelView.getViewAdapter()).setCurrentItem(lyPosition);
                lYearsWheelView.setCurrentItem(lyPosition);

                int lmPosition = lMonth - 1;
                ((SelectAdapter) lMonthsWheelView.getViewAdapter()).setCurrentItem(lmPosition);
                lMonthsWheelView.setCurrentItem(lmPosition);

                // Called after the lunar year and month are set, so the day list and clamp match
                // the converted month.
                setLDatesWheel();
                switcher.showNext();

                this.status = Calendate.STATUS_LUNAR;
                break;
        }
        // Runs for both branches, after calendate has been replaced.
        setSegmentText(calendate);
    }

    /**
     * Only the done and close buttons are registered to this handler in onCreate.
     */
    @Override
    public void onClick(View v) {
        // With no listener set, no callback is made, but the sheet still closes below.
        if (listener != null)
            switch (v.getId()) {
                case R.id.sheet_close_button :
                    listener.onClick(this, BUTTON_CLOSE);
                    break;
                case R.id.sheet_done_button :
                    listener.onClick(this, BUTTON_DONE);
                    break;
            }
        // Runs for every click, so either button always closes the sheet after its callback
        // returns.
        dismiss();
    }
}
