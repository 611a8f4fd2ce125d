/*
 * Builds the grid data for one Gregorian month: the day count, the weekday column of the 1st, the
 * row count, and one Calendar and Calendate per day. One instance is cached statically, and
 * getInstance rebuilds it only when the requested year or month differs. After the
 * first-day-of-week setting changes, clear or resetMonth must be called so that oneInWeek is
 * recomputed.
 */
package com.dalvetia.calendar.bean;

import com.dalvetia.calendar.application.MyApplication;

import java.util.Calendar;

/**
 * 表示一个月
 */
public class Month {
    public static final int MAX_ROWS = 6;
    /**
     * 是哪个月的数据
     */
    public int year, month;
    /**
     * 本月实际天数
     */
    public int days;
    /**
     * 本月显示的行数
     */
    public int rows;
    /**
     * 本月1号在一周中的位置（从1开始，随一周第一天的设置而定）
     */
    public int oneInWeek;
    /**
     * 本月每天对应的Calendar实例
     */
    public Calendar[] dates;
    /**
     * 本月每天对应的Calendate实例
     */
    public Calendate[] calendates;
    private static Month mMonth;

    private Month(Calendar s) {
        // Only the length of WEEKS, 7, is used here; the column order comes from the app setting
        // below.
        int[] week = Week.WEEKS;
        int max = week.length;
        this.year = s.get(Calendar.YEAR);
        // Kept 0-based as Calendar.MONTH gives it, unlike Calendate.getMonth.
        this.month = s.get(Calendar.MONTH);// 记录是哪月的信息
        days = s.getActualMaximum(Calendar.DAY_OF_MONTH);// 获得本月的总天数

        Calendar clone = (Calendar) s.clone();
        clone.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which already fits a
        // Sunday-first grid.
        oneInWeek = clone.get(Calendar.DAY_OF_WEEK);

        if (!MyApplication.sharedApplication().isSundayFirst()) {
            // 周一是第一天
            if (oneInWeek == Calendar.SUNDAY) {
                oneInWeek = 7;// 周日变成一周的第七天
            } else {
                oneInWeek -= 1;
            }
        }

        // 每个月的第一天在第几天开始，到倒数第一天结束。所以rows是在年和月不变的情况下，也是不变的
        rows = (oneInWeek + days - 1) / max;
        // 如果不能被7整除说明有多出来的选项
        if ((oneInWeek + days - 1) % max > 0) {
            rows++;
        }

        // 每天对应的Calendar都有了，从1号开始的Calendar都有了
        dates = new Calendar[days];
        calendates = new Calendate[days];
        for (int i = 1; i <= days; i++) {
            // Each day clones s, so it keeps the time of day and time zone of s.
            Calendar clone1 = (Calendar) s.clone();
            clone1.set(Calendar.DAY_OF_MONTH, i);
            dates[i - 1] = clone1;
            Calendate calendate = new Calendate(clone1);
            calendates[i - 1] = calendate;
        }
    }

    /**
     * Returns a Month instance according to calendar;
     *
     * @param calendar
     * @return
     */
    public static Month getInstance(Calendar calendar) {
        if (mMonth == null || !mMonth.hasDate(calendar)) {
            mMonth = new Month(calendar);
        }
        return mMonth;
    }

    public static void clear() {
        mMonth = null;
    }

    public boolean hasDate(Calendar s) {
        return year == s.get(Calendar.YEAR) && month == s.get(Calendar.MONTH);
    }

    /**
     * 清除缓存的月份，以便按新的一周第一天重新生成
     */
    public static void resetMonth() {
        mMonth = null;
    }
}
