/*
 * Builds the seven days of the week that contains a given date, in the column order held by the
 * static WEEKS array, with a Calendar, a Calendate and a day-of-month number for each column. The
 * last week built is cached, and getInstance reuses it while it contains the requested date.
 * resetWeek reorders WEEKS and WEEKS_STR from the Sunday-first setting and drops the cache. Until
 * resetWeek is called, both arrays start on Sunday whatever the setting.
 */
package com.dalvetia.calendar.bean;

import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.utils.CalendarUtil;

import java.util.Calendar;

/**
 * 表示一周
 */
public class Week {
    public static String[] WEEKS_STR = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Month reads this array for its length, which is 7 in every assignment.
     */
    public static int[] WEEKS = {Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};
    public int[] days;
    public Calendar[] dates;
    public Calendate[] calendates;
    private static Week mWeek;

    /**
     * 通过某一天创建一周的日期信息
     *
     * @param s
     */
    private Week(Calendar s) {
        days = new int[WEEKS.length];
        dates = new Calendar[WEEKS.length];
        calendates = new Calendate[WEEKS.length];
        boolean sundayFirst = MyApplication.sharedApplication().isSundayFirst();
        for (int i = 0; i < WEEKS.length; i++) {
            int weekday = WEEKS[i];
            Calendar temp = (Calendar) s.clone();
            if (!sundayFirst) {
                // With Monday as the first day, setting DAY_OF_WEEK to Sunday lands on the Sunday
                // after this week's Monday rather than the one before.
                temp.setFirstDayOfWeek(Calendar.MONDAY);
            }
            temp.set(Calendar.DAY_OF_WEEK, weekday); // 把日历的时间改成本周的哪一天
            // Days outside 1901 to 2100 get 0, while dates and calendates are still filled for
            // them.
            if (temp.get(Calendar.YEAR) < 1901 || temp.get(Calendar.YEAR) > 2100) {
                days[i] = 0;
            } else {
                days[i] = temp.get(Calendar.DATE);
            }
            dates[i] = temp;
            Calendate calendate = new Calendate(temp);
            calendates[i] = calendate;
        }
    }

    /**
     * Returns a Week instance according to calendar;
     */
    public static Week getInstance(Calendar calendar) {

        // Rebuilds only when no day of the cached week matches the date under
        // CalendarUtil.isEquals.
        if (mWeek == null || !mWeek.hasDate(calendar)) {
            mWeek = new Week(calendar);
        }
        return mWeek;
    }

    public static void clear() {
        mWeek = null;
    }

    public boolean hasDate(Calendar calendar) {
        for (Calendar c : dates) {
            if (CalendarUtil.isEquals(c, calendar)) {
                return true;
            }
        }
        return false;
    }

    public int indexOf(Calendar s) {
        for (int i = 0; i < dates.length; i++) {
            if (CalendarUtil.isEquals(dates[i], s)) {
                return i;
            }
        }
        // -1 when s is not in this week.
        return -1;
    }

    public static void resetWeek() {
        if (MyApplication.sharedApplication().isSundayFirst()) {
            WEEKS = new int[] {Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY,
                    Calendar.WEDNESDAY,Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};
            WEEKS_STR = new String[] {"周日", "周一", "周二", "周三","周四", "周五", "周六"};
        } else {
            WEEKS = new int[] {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                    Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
            WEEKS_STR = new String[] {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        }
        // Dropping the cached week makes the next getInstance rebuild it in the new order.
        mWeek = null;
    }
}
