/*
 * Date arithmetic on Calendar values cut to midnight, all built through the lenient
 * GregorianCalendar so that day or month overflow rolls into the next unit. addWeek also snaps to
 * a week boundary using the app-wide Sunday-first setting.
 */
package com.dalvetia.calendar.utils;

import com.dalvetia.calendar.application.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarUtil {
    /**
     * Drops the time of day from the current moment, so results compare and add as whole dates.
     */
    public static Calendar getCalendarAccurateToDate() {
        Calendar calendar = Calendar.getInstance();
        return new GregorianCalendar(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static Calendar getCalendarAccurateToDate(int year, int month, int day) {
        return new GregorianCalendar(year, month, day);
    }

    /**
     * Always returns the first day of the target month: month index 10 plus offset 3 is 13, which
     * rolls to February of the following year.
     */
    public static Calendar addMonth(Calendar calendar, int offset) {
        return getCalendarAccurateToDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + offset, 1);
    }

    /**
     * Moves by whole weeks, then snaps forward moves to the first day of the target week and
     * backward moves to its last day; an offset of zero keeps the shifted day unchanged.
     */
    public static Calendar addWeek(Calendar calendar, int offset) {
        Calendar cal = addDate(calendar, offset * 7);

        // Sunday-first keeps the calendar's locale default for the first day of the week, while
        // Monday-first sets it, so setting DAY_OF_WEEK moves within a Monday to Sunday week.
        if (!MyApplication.sharedApplication().isSundayFirst()) {
            cal.setFirstDayOfWeek(Calendar.MONDAY);
        }

        // forces the calendar fields to be computed before DAY_OF_WEEK is set
        cal.get(Calendar.ERA);

        if (offset > 0) {
            if (MyApplication.sharedApplication().isSundayFirst()) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            } else {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            }

        } else if (offset < 0) {

            if (MyApplication.sharedApplication().isSundayFirst()) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            } else {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            }
        }

        return cal;
    }

    /**
     * Adds the offset to the day of month and lets the lenient calendar carry it, so day 31 plus 1
     * becomes day 1 of the next month.
     */
    public static Calendar addDate(Calendar calendar, int offset) {
        return getCalendarAccurateToDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + offset);
    }

    public static String format(Calendar calendar, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * The month is zero-based like Calendar.MONTH, so year 2024 with month 1 returns 29.
     */
    public static int getMonthDays(int year, int month) {
        Calendar calendar = CalendarUtil.getCalendarAccurateToDate(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Compares only year, month and day, ignoring time; a null argument gives false.
     */
    public static boolean isEquals(Calendar c1, Calendar c2) {
        if (c1 != null && c2 != null) {
            return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                    c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
                    c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
        }

        return false;
    }
}
