/*
 * Formats and parses Date values with SimpleDateFormat in the default locale and turns an elapsed
 * time into a short Chinese relative label. Pattern strings and millisecond span constants are
 * shared with callers. getLongAgo uses the span constants to pick the coarsest unit that fits.
 */
package com.dalvetia.calendar.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static final String yyyy_MM_dd = "yyyy.MM.dd";
    public static final String yyyy_MM_dd_EEEE = "yyyy.MM.dd EEEE";
    public static final String yyyy_MM_dd_EEEE_CN = "yyyy年MM月dd日 EEEE";
    public static final String MM_dd = "MM.dd";
    public static final String M_d_CN = "M月d日";
    public static final String M_d_EEEE_CN = "M月d日 EEEE";
    public static final String EEEE = "EEEE";
    public static final String hh_mm = "hh:mm";
    public static final String HH_mm = "HH:mm";
    public static final String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
    public static final String yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";
    public static final String yyyy_MM_CN = "yyyy年MM月";


    /**
     * Millisecond lengths of each unit, built by multiplying the one before, so DAY_APART is
     * 86,400,000.
     */
    public static final long SECOND_APART = 1000;
    public static final long MINUTE_APART = SECOND_APART * 60;
    public static final long HOUR_APART = MINUTE_APART * 60;
    public static final long DAY_APART = HOUR_APART * 24;
    public static final long WEEK_APART = DAY_APART * 7;

    public static long dateDepart(Date nowDate, Date agoDate) {
        return nowDate.getTime() - agoDate.getTime();
    }

    /**
     * Picks a label by the first matching threshold; for a gap of 7,200,000 ms, seconds (7200) and
     * minutes (120) are too large, but hours give 2, so the label is "2小时前".
     */
    public static String getLongAgo(Date date) {

        Date now = new Date();
        long depart = dateDepart(now, date);
        long shengyu = 0;
        // Under five minutes, including any future date because the gap is then negative, gives
        // the "just now" label.
        if ((shengyu = depart / SECOND_APART) < 5 * 60) {
            return "刚刚";
        } else if ((shengyu = depart / MINUTE_APART) < 60) {
            return shengyu + "分钟前";
        } else if ((shengyu = depart / HOUR_APART) < 6) {
            return shengyu + "小时前";
        } else if ((shengyu = depart / DAY_APART) < 1) {
            // Between six and twenty-four hours, today and yesterday are told apart by day of
            // month only.
            if (date.getDate() != now.getDate()) {
                return "昨天";
            } else {
                return "今天";
            }
        } else if ((shengyu = depart / DAY_APART) >= 1 && (shengyu = depart / DAY_APART) <= 30) {
            return shengyu + "天前";
        } else {
            return format(date, "yyyy-MM-dd");
        }
    }

    /**
     * 将Date转换为特定格式的String
     */
    public static String format(Date date, String pattern) {
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * Returns null when the text does not match the pattern, so callers must check for null.
     */
    public static Date format(String str, String pattern) {
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            return dateFormat.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes Calendar.DAY_OF_WEEK values 1 (Sunday) to 7 (Saturday) and returns the Chinese weekday
     * character; any other value gives null.
     */
    public static String formatWeek(int week) {
        switch (week) {
            case Calendar.SUNDAY:
                return "日";
            case Calendar.MONDAY:
                return "一";
            case Calendar.TUESDAY:
                return "二";
            case Calendar.WEDNESDAY:
                return "三";
            case Calendar.THURSDAY:
                return "四";
            case Calendar.FRIDAY:
                return "五";
            case Calendar.SATURDAY:
                return "六";
            default:
                return null;
        }
    }
}
