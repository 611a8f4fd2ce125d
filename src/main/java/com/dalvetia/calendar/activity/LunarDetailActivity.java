/*
 * Shows a day-by-day pager of lunar almanac details for the date passed in the "calendate" extra,
 * and returns the last selected date to the caller on back. Only three page views exist.
 * generateLunarViews fills them with yesterday, the selected day and tomorrow, in slots chosen so
 * that pager position p always uses view p % 3. After each swipe, onPageSelected refills the view
 * beyond the new page by shifting its stored date three days. currentDateItem and selectCalendate
 * are the shared state: the pager position of the shown day and its date. Picking a date in the
 * action-bar dialog or tapping the today button rebuilds all three views through resetLunarViews.
 */
package com.dalvetia.calendar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvetia.calendar.MainCalendarActivity;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.InfiniteSlidingPagerAdapter;
import com.dalvetia.calendar.adapter.dedicated.lunar.LunarDetailSaAdapter;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.widget.dialog.ZPDateSelectDialog;

import java.util.Calendar;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;
import zwp.library.widget.ZPSlideViewPager;

public class LunarDetailActivity extends ZPActionBarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Number of recycled page views; position p is drawn by lunarViews[p % ADAPTER_COUNT], and
     * three is the least that holds the shown day and both neighbours.
     */
    public static final int ADAPTER_COUNT = 3;

    private ZPSlideViewPager lunarViewPager;
    /**
     * Filled by generateLunarViews; each view holds its Calendate under tag_first and its
     * ViewHolder as the plain tag.
     */
    private View[] lunarViews = new View[ADAPTER_COUNT];

    private TextView solarDateView;
    private TextView lunarDateView;
    private ImageButton todayBtn;

    /**
     * The current day, read once at creation; it decides whether the today button is visible and
     * is the date a tap on that button jumps to.
     */
    private Calendar today;
    private Calendate selectCalendate;

    /**
     * Pager position of the shown day; onPageSelected compares the new position with it to tell
     * the swipe direction, then overwrites it.
     */
    private int currentDateItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lunar_detail);

        ZPActionBar actionBar = getZPActionBar();
        actionBar.setCustomView(R.layout.actionbar_date);
        solarDateView = (TextView) actionBar.findViewById(R.id.actionbar_date_solar);
        lunarDateView = (TextView) actionBar.findViewById(R.id.actionbar_date_lunar);
        todayBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_today);
        todayBtn.setOnClickListener(this);

        today = CalendarUtil.getCalendarAccurateToDate();
        // The extra must be present, since setActionBarDate and generateLunarViews both
        // dereference it at once.
        selectCalendate = getIntent().getParcelableExtra("calendate");
        setActionBarDate(selectCalendate);

        lunarViewPager = (ZPSlideViewPager) findViewById(R.id.lunar_detail_viewpager);
        generateLunarViews(selectCalendate);
        // generateLunarViews must run before this so lunarViews is fully populated and
        // currentDateItem is known when the adapter is built.
        lunarViewPager.setAdapter(new InfiniteSlidingPagerAdapter(lunarViews, MainCalendarActivity.calculateCurrentDateItemIndex(CalendarUtil.getCalendarAccurateToDate(2100,11, 31))));  // 不可滑过2100年
        // Setting the item before attaching the listener keeps onPageSelected from firing for the
        // initial position.
        lunarViewPager.setCurrentItem(currentDateItem);
        lunarViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onItemPressed(int itemId) {
        // Only CUSTOM_VIEW_TAG opens the date dialog.
        if (itemId == ZPActionBar.CUSTOM_VIEW_TAG) {
            ZPDateSelectDialog dateSelectDialog = new ZPDateSelectDialog(this, selectCalendate);
            dateSelectDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ZPDateSelectDialog d = (ZPDateSelectDialog) dialog;
                    Calendate newCalendate = d.getCalendate();
                    // Confirming the same date does nothing; otherwise the views are rebuilt
                    // before selectCalendate is replaced.
                    if (!selectCalendate.equals(newCalendate)) {
                        resetLunarViews(newCalendate);
                        setActionBarDate(newCalendate);
                        selectCalendate = newCalendate;
                    }
                }
            }).setNegativeButton(R.string.cancel, null).show();
        }
    }

    /**
     * Writes the solar date as yyyy.MM.dd and the lunar date into the action bar; the today button
     * is hidden only when the date equals today, and INVISIBLE keeps its layout space.
     */
    private void setActionBarDate(Calendate selectedCalendate) {
        solarDateView.setText(selectedCalendate.formatSolar("yyyy.MM.dd"));
        lunarDateView.setText(selectedCalendate.formatLunar());
        if (CalendarUtil.isEquals(selectedCalendate.getCalendar(), today)) {
            todayBtn.setVisibility(View.INVISIBLE);
        } else {
            todayBtn.setVisibility(View.VISIBLE);
        }
    }

    // 生成某一天的农历以及相关信息
    private void generateLunarViews(Calendate calendate) {
        Calendar selectCal = calendate.getCalendar();
        Calendar tomorrowCal = CalendarUtil.addDate(selectCal, 1);
        Calendar yesterdayCal = CalendarUtil.addDate(selectCal, -1);

        // One less than the index shared with the main calendar is used as this pager's position
        // for the day.
        currentDateItem = MainCalendarActivity.calculateCurrentDateItemIndex(selectCal) - 1;
        Calendar[] cals = new Calendar[ADAPTER_COUNT];

        // Slots are placed so that position currentDateItem maps to the selected day, +1 to
        // tomorrow and -1 to yesterday. Example: currentDateItem 10 gives index 1, so cals[1]
        // holds the day, cals[2] (position 11) tomorrow and cals[0] (position 9) yesterday.
        int index = currentDateItem % ADAPTER_COUNT;
        cals[index % ADAPTER_COUNT] = selectCal;
        cals[(index + 1) % ADAPTER_COUNT] = tomorrowCal;
        cals[(index + 2) % ADAPTER_COUNT] = yesterdayCal;

        for(int i=0; i<cals.length; i++) {
            Calendar cal = cals[i];
            View view = lunarViews[i];
            // Views are inflated only on the first call; resetLunarViews reuses them, so
            // setLunarViewData must overwrite all their content.
            if (view == null) {
                view = View.inflate(this, R.layout.lunar_detail_view, null);
            }
            setLunarViewData(view, cal);
            lunarViews[i] = view;
        }
    }

    /**
     * Binds one day's almanac data to a page view, creating its ViewHolder on first use and
     * reusing it afterwards.
     */
    private void setLunarViewData(View view, Calendar cal) {
        Calendate calendate = new Calendate(cal);
        // The date tag is set before the 2100 check below, so even an unsupported date is recorded
        // and onPageSelected can still step from it.
        view.setTag(R.id.tag_first, calendate);
        ViewHolder vh = (ViewHolder) view.getTag();
        ScrollView scrollView;
        TextView weekDayView;
        TextView weekView;
        TextView dateView;
        TextView yearMonthView;
        TextView gzMonthView;
        TextView gzDateView;
        TextView wuxingView;
        TextView chongshaView;
        TextView pengzuView0;
        TextView pengzuView1;
        TextView taishenView;
        TextView xingxiuView;
        TextView shouldTitleView;
        TextView avoidTitleView;
        ListView shouldListView;
        ListView avoidListView;

        if (vh == null) {
            scrollView = (ScrollView) view.findViewById(R.id.lunar_detail_scrollview);
            weekDayView = (TextView) view.findViewById(R.id.lunar_detail_weekday);
            weekView = (TextView) view.findViewById(R.id.lunar_detail_week);
            dateView = (TextView) view.findViewById(R.id.lunar_detail_date);
            yearMonthView = (TextView) view.findViewById(R.id.lunar_detail_year_month);
            gzMonthView = (TextView) view.findViewById(R.id.lunar_detail_gzmonth);
            gzDateView = (TextView) view.findViewById(R.id.lunar_detail_gzdate);
            wuxingView = (TextView) view.findViewById(R.id.lunar_detail_wuxing);
            chongshaView = (TextView) view.findViewById(R.id.lunar_detail_chongsa);
            pengzuView0 = (TextView) view.findViewById(R.id.lunar_detail_pengzu0);
            pengzuView1 = (TextView) view.findViewById(R.id.lunar_detail_pengzu1);
            taishenView = (TextView) view.findViewById(R.id.lunar_detail_taishen);
            xingxiuView = (TextView) view.findViewById(R.id.lunar_detail_xingxiu);
            shouldTitleView = (TextView) view.findViewById(R.id.lunar_detail_should_title);
            shouldListView = (ListView) view.findViewById(R.id.lunar_detail_should_list);
            // The lists are disabled and made unclickable so their rows do not react to touches
            // and only display text.
            shouldListView.setEnabled(false);
            shouldListView.setClickable(false);
            avoidTitleView = (TextView) view.findViewById(R.id.lunar_detail_avoid_title);
            avoidListView = (ListView) view.findViewById(R.id.lunar_detail_avoid_list);
            avoidListView.setEnabled(false);
            avoidListView.setClickable(false);

            vh = new ViewHolder(scrollView, weekDayView, weekView, dateView, yearMonthView, gzMonthView, gzDateView,
                    wuxingView, chongshaView, pengzuView0, pengzuView1, taishenView, xingxiuView, shouldTitleView,
                    shouldListView, avoidTitleView, avoidListView);
            // The holder goes in the plain tag slot while the date uses tag_first, so neither
            // overwrites the other.
            view.setTag(vh);
        } else {
            scrollView    = vh.scrollView;
            weekDayView   = vh.weekDayView;
            weekView      = vh.weekView;
            dateView      = vh.dateView;
            yearMonthView = vh.yearMonthView;
            gzMonthView   = vh.gzMonthView;
            gzDateView    = vh.gzDateView;
            wuxingView    = vh.wuxingView;
            chongshaView  = vh.chongshaView;
            pengzuView0   = vh.pengzuView0;
            pengzuView1   = vh.pengzuView1;
            taishenView   = vh.taishenView;
            xingxiuView   = vh.xingxiuView;
            shouldTitleView = vh.shouldTitleView;
            shouldListView = vh.shouldListView;
            avoidTitleView = vh.avoidTitleView;
            avoidListView  = vh.avoidListView;
        }

        // Returning here keeps the texts from the view's previous day but leaves the new date in
        // its tag.
        if (calendate.getYear() > 2100) {
            // 不支持到2100后的农历
            return;
        }

        // 排版字体
        Typeface numFace = MyApplication.sharedApplication().getLunarNumberFace();
        if (numFace != null) {
            dateView.setTypeface(numFace);
        }
        Typeface saFace = MyApplication.sharedApplication().getLunarSaFace();
        if (saFace != null) {
            shouldTitleView.setTypeface(saFace);
            avoidTitleView.setTypeface(saFace);
        }

        String weekDay = calendate.formatSolar("EEEE");
        StringBuilder sb0 = new StringBuilder(weekDay);
        // Newlines after the first and second characters stack the weekday name vertically: a
        // three-character name ABC becomes A, B and C on separate lines. The name must be at least
        // two characters long for the second insert.
        sb0.insert(1, "\n");
        sb0.insert(3, "\n");
        weekDay = sb0.toString();
        // The week number follows the first-day-of-week settings of cal and is placed between two
        // characters on separate lines.
        String week = "第\n" + cal.get(Calendar.WEEK_OF_YEAR) + "\n周";
        String date = calendate.getlDate();
        String y_m = calendate.getGzYear()+calendate.getAnimalYear()+"年  " + calendate.getlMonth()+calendate.getMonthBigOrSmall();
        String gzMonth = calendate.getGzMonth();
        // Only the first character is split from the rest, and the unit character is added on its
        // own line; the day string below is built the same way.
        StringBuilder sb1 = new StringBuilder(gzMonth);
        sb1.insert(1, "\n");
        String month = sb1.toString() + "\n月";
        String gzDate = calendate.getGzDate();
        StringBuilder sb2 = new StringBuilder(gzDate);
        sb2.insert(1, "\n");
        String day = sb2.toString() + "\n日";

        String wuxingStr = calendate.getWuxing();
        String chongshaStr = calendate.getChongsha();
        String[] pengzuStrs = calendate.getPengzu();
        String taishenStr = calendate.getTaishen();
        String xingxiuStr = calendate.getXingxiu();
        String[] shouldStrs = calendate.getShoulds();
        String[] avoidStrs = calendate.getAvoids();

        // A recycled view may still be scrolled from an earlier day, so each bind returns it to
        // the top.
        scrollView.scrollTo(0, 0);
        weekDayView.setText(weekDay);
        weekView.setText(week);
        dateView.setText(date);
        yearMonthView.setText(y_m);
        gzMonthView.setText(month);
        gzDateView.setText(day);

        wuxingView.setText(wuxingStr);
        chongshaView.setText(chongshaStr);
        // getPengzu must return at least two entries.
        pengzuView0.setText(pengzuStrs[0]);
        pengzuView1.setText(pengzuStrs[1]);
        taishenView.setText(taishenStr);
        xingxiuView.setText(xingxiuStr);
        // Fresh adapters are created on every bind instead of updating the old ones.
        shouldListView.setAdapter(new LunarDetailSaAdapter(this, shouldStrs));
        avoidListView.setAdapter(new LunarDetailSaAdapter(this, avoidStrs));
    }

    /**
     * Caches the child lookups of one page view so rebinding skips findViewById; there is one
     * instance per view, stored as its plain tag.
     */
    private class ViewHolder {

        public ScrollView scrollView;
        public TextView weekDayView;
        public TextView weekView;
        public TextView dateView;
        public TextView yearMonthView;
        public TextView gzMonthView;
        public TextView gzDateView;
        public TextView wuxingView;
        public TextView chongshaView;
        public TextView pengzuView0;
        public TextView pengzuView1;
        public TextView taishenView;
        public TextView xingxiuView;
        public TextView shouldTitleView;
        public ListView shouldListView;
        public TextView avoidTitleView;
        public ListView avoidListView;

        public ViewHolder(ScrollView scrollView, TextView weekDayView, TextView weekView, TextView dateView,
                          TextView yearMonthView, TextView gzMonthView, TextView gzDateView, TextView wuxingView,
                          TextView chongshaView, TextView pengzuView0, TextView pengzuView1, TextView taishenView,
                          TextView xingxiuView, TextView shouldTitleView, ListView shouldListView,
                          TextView avoidTitleView, ListView avoidListView) {
            this.scrollView = scrollView;
            this.weekDayView = weekDayView;
            this.weekView = weekView;
            this.dateView = dateView;
            this.yearMonthView = yearMonthView;
            this.gzMonthView = gzMonthView;
            this.gzDateView = gzDateView;
            this.wuxingView = wuxingView;
            this.chongshaView = chongshaView;
            this.pengzuView0 = pengzuView0;
            this.pengzuView1 = pengzuView1;
            this.taishenView = taishenView;
            this.xingxiuView = xingxiuView;
            this.shouldTitleView = shouldTitleView;
            this.shouldListView = shouldListView;
            this.avoidTitleView = avoidTitleView;
            this.avoidListView = avoidListView;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Refills the page view on the far side of the new page, so the next swipe in the same
     * direction already has content. Example: at currentDateItem 10 showing day D, swiping to 11
     * gives i = 1 and index 12 % 3 = 0, so view 0, which held D-1 for position 9, now gets D+2 for
     * position 12. Swiping to 9 instead gives index 8 % 3 = 2, and D+1 becomes D-2.
     */
    @Override
    public void onPageSelected(int position) {
        int i = position - currentDateItem;
        int index = (position + i) % ADAPTER_COUNT;
        // Java's % keeps the sign of a negative operand, and position + i is negative only at
        // position 0 with a backward move, so the wrap is needed.
        if (index < 0) {
            index += ADAPTER_COUNT;
        }
        View view = lunarViews[index];
        Calendate tag = (Calendate) view.getTag(R.id.tag_first);
        Calendar calendar = tag.getCalendar();
        // The three-day shift fits a move of one page, because the refilled view last showed the
        // date three positions away.
        if(i > 0) {
            calendar = CalendarUtil.addDate(calendar, ADAPTER_COUNT);
        } else if (i < 0) {
            calendar = CalendarUtil.addDate(calendar, -ADAPTER_COUNT);
        }
        setLunarViewData(view, calendar);
        currentDateItem = position;

        // The selection is read from the view at the new position, which was filled on an earlier
        // step and is not the one just refilled.
        selectCalendate = (Calendate) lunarViews[position % ADAPTER_COUNT].getTag(R.id.tag_first);
        setActionBarDate(selectCalendate);     // 更新日期
    }

    // 重新生成农历View
    private void resetLunarViews(Calendate calendate) {
        // The listener is detached so the jump below does not run onPageSelected, which would
        // shift a freshly built view by three days and overwrite selectCalendate.
        lunarViewPager.setOnPageChangeListener(null);
        generateLunarViews(calendate);
        lunarViewPager.setCurrentItem(currentDateItem, false);    // jump without smooth scrolling
        lunarViewPager.setOnPageChangeListener(this);
    }

    // 点击回到今日
    @Override
    public void onClick(View v) {
        // Only the today button registers this listener, so any click jumps to the date captured
        // in today; nothing changes when that date is already selected.
        Calendate newCalendate = new Calendate(today);
        if (!selectCalendate.equals(newCalendate)) {
            resetLunarViews(newCalendate);
            setActionBarDate(newCalendate);
            selectCalendate = newCalendate;
        }
    }

    @Override
    public void onBackPressed() {
        // setResult must come before super.onBackPressed, which finishes the activity; the date
        // goes back under the same "calendate" key this activity reads on start.
        Intent intent = new Intent();
        intent.putExtra("calendate", selectCalendate);
        setResult(Codes.RESPONSE_LUNAR, intent);
        super.onBackPressed();
    }
}
