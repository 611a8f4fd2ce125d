/*
 * Builds the list of festival labels for one date from three sources: fixed Gregorian dates looked
 * up by per-month helpers, fixed lunar dates taken from the lunar year, month, day and leap flag
 * the caller passes in, and weekday-based holidays found by moving a copy of the Calendar to the
 * nth weekday of a month. getFestivalLongName and getFestivalUrlName turn a short label into a
 * display or lookup form and return the label unchanged when it has no entry. shuJiuWinter
 * separately labels the first day of each nine-day period counted from term 24 of Lunar.getTerm.
 * Every method is static and no state is kept between calls.
 */
package com.dalvetia.calendar.utils;

import com.dalvetia.core.Lunar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FestivalUtil {
    /**
     * The Gregorian date is read from c, while the lunar date comes only from the other arguments,
     * so the caller must derive both from the same day; main does this with Lunar.toLunar. Labels
     * are appended in a fixed order: Gregorian first, then lunar, then weekday-based. One day can
     * collect several labels, and an empty list means no festival.
     */
    public static List<String> getFestival(Calendar c, int lY, int lM, int lD, boolean isLeap) {
        List<String> festivals = new ArrayList<String>();
        // MONTH is zero-based, so it is compared against the Calendar month constants rather than
        // 1 to 12. D is the 1-based day of the month.
        int M = c.get(Calendar.MONTH);
        int D = c.get(Calendar.DAY_OF_MONTH);
        switch (M) {
            case Calendar.JANUARY:
                festivals.addAll(getJanFestivals(D));
                break;
            case Calendar.FEBRUARY:
                festivals.addAll(getFebFestivals(D));
                break;
            case Calendar.MARCH:
                festivals.addAll(getMarFestivals(D));
                break;
            case Calendar.APRIL:
                festivals.addAll(getAprFestivals(D));
                break;
            case Calendar.MAY:
                festivals.addAll(getMayFestivals(D));
                break;
            case Calendar.JUNE:
                festivals.addAll(getJunFestivals(D));
                break;
            case Calendar.JULY:
                festivals.addAll(getJulFestivals(D));
                break;
            case Calendar.AUGUST:
                festivals.addAll(getAugFestivals(D));
                break;
            case Calendar.SEPTEMBER:
                festivals.addAll(getSepFestivals(D));
                break;
            case Calendar.OCTOBER:
                festivals.addAll(getOctFestivals(D));
                break;
            case Calendar.NOVEMBER:
                festivals.addAll(getNovFestivals(D));
                break;
            case Calendar.DECEMBER:
                festivals.addAll(getDecFestivals(D));
                break;
            default:
                break;
        }

        // Lunar festivals are matched only outside leap months, so a leap month that repeats a
        // month number never produces that month's labels a second time.
        if (!isLeap) {
            // The lunar month and day are 1-based, unlike M. Months 3, 4, 6 and 11 have no lunar
            // entries and fall through to default.
            switch (lM) {
                case 1:
                    switch (lD) {
                        case 1:
                            festivals.add("春节");
                            break;
                        case 15:
                            festivals.add("元宵节");
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (lD) {
                        case 2:
                            festivals.add("龙抬头");
                            break;
                        default:
                            break;
                    }
                    break;
                case 5:
                    switch (lD) {
                        case 5:
                            festivals.add("端午节");
                            break;
                        default:
                            break;
                    }
                    break;
                case 7:
                    switch (lD) {
                        case 7:
                            festivals.add("七夕节");
                            break;
                        case 15:
                            festivals.add("中元节");
                            break;
                        default:
                            break;
                    }
                    break;
                case 8:
                    switch (lD) {
                        case 15:
                            festivals.add("中秋节");
                            break;
                        default:
                            break;
                    }
                    break;
                case 9:
                    switch (lD) {
                        case 9:
                            festivals.add("重阳节");
                            break;
                        default:
                            break;
                    }
                    break;
                case 10:
                    switch (lD) {
                        case 15:
                            festivals.add("下元节");
                            break;
                        default:
                            break;
                    }
                    break;
                case 12:
                    switch (lD) {
                        case 23:
                            festivals.add("北方小年");
                            break;
                        case 24:
                            festivals.add("南方小年");
                            break;
                        case 8:
                            festivals.add("腊八节");
                            break;
                        case 29:
                            // Day 29 gets the same label as day 30 only when getLMonthDays reports
                            // 29 days for lunar month 12, so that day 29 is the month's last day;
                            // in a 30-day month the label waits for case 30. lM is always 12 here.
                            if (Lunar.getLMonthDays(lY, lM) == 29)
                                festivals.add("除夕");
                            break;
                        case 30:
                            festivals.add("除夕");
                            break;
                    }
                    break;
                default:
                    break;
            }

        }

        Calendar dailyCal;

        // Each check works on a clone, so the caller's Calendar and its week settings are never
        // changed. The clone keeps c's year, so the holiday is computed for that same year.
        dailyCal = (Calendar) c.clone();
        // With Monday as the first day of the week, Sunday ends each week. With one minimal
        // day in the first week, week 2's Sunday is the second Sunday of May. In 2014, May 1 is a
        // Thursday, so week 1 ends Sunday May 4 and the match is May 11.
        dailyCal.setFirstDayOfWeek(Calendar.MONDAY);
        dailyCal.setMinimalDaysInFirstWeek(1);
        dailyCal.set(Calendar.MONTH, Calendar.MAY);
        dailyCal.set(Calendar.WEEK_OF_MONTH, 2);
        dailyCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // Setting MONTH, WEEK_OF_MONTH and DAY_OF_WEEK moves the clone to the target date. The
        // label is added only when both the month and the day match c's original values.
        if (dailyCal.get(Calendar.MONTH) == M && dailyCal.get(Calendar.DATE) == D) {
            festivals.add("母亲节");
        }

        // The same scheme finds the third Sunday of June. In 2014 June 1 is a Sunday and forms
        // week 1 by itself, week 2 ends June 8, and week 3 ends June 15, which is the match.
        dailyCal = (Calendar) c.clone();
        dailyCal.setFirstDayOfWeek(Calendar.MONDAY);
        dailyCal.setMinimalDaysInFirstWeek(1);
        dailyCal.set(Calendar.MONTH, Calendar.JUNE);
        dailyCal.set(Calendar.WEEK_OF_MONTH, 3);
        dailyCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        if (dailyCal.get(Calendar.MONTH) == M && dailyCal.get(Calendar.DATE) == D) {
            festivals.add("父亲节");
        }

        // Weeks that start on Friday end on Thursday, so week 1 holds the first Thursday of
        // November and week 4 holds the fourth. In 2014 November 1 is a Saturday, week 1 runs from
        // October 31 to November 6, and week 4's Thursday is November 27.
        dailyCal = (Calendar) c.clone();
        dailyCal.setFirstDayOfWeek(Calendar.FRIDAY);
        dailyCal.setMinimalDaysInFirstWeek(1);
        dailyCal.set(Calendar.MONTH, Calendar.NOVEMBER);
        dailyCal.set(Calendar.WEEK_OF_MONTH, 4);
        dailyCal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        if (dailyCal.get(Calendar.MONTH) == M && dailyCal.get(Calendar.DATE) == D) {
            festivals.add("感恩节");
        }

        // The list is a fresh ArrayList built on each call, so the caller may modify it freely.
        return festivals;
    }

    /**
     * Expands a short label into its full display name. Labels with no entry come back unchanged,
     * which covers every lunar and weekday-based label except the two for lunar twelfth-month days
     * 23 and 24; both of those map to the same long name. Because this is a switch on a String, a
     * null argument throws NullPointerException.
     */
    public static String getFestivalLongName(String festivalName) {
        String longName;
        switch (festivalName) {
            case "北方小年":
                longName = "小年";
                break;
            case "南方小年":
                longName = "小年";
                break;
            case "妇女节":
                longName = "三八妇女节";
                break;
            case "消权日":
                longName = "国际消费者权益日";
                break;
            case "卫生日":
                longName = "世界卫生日";
                break;
            case "劳动节":
                longName = "国际劳动节";
                break;
            case "青年节":
                longName = "五四青年节";
                break;
            case "无烟日":
                longName = "世界无烟日";
                break;
            case "儿童节":
                longName = "国际儿童节";
                break;
            case "环境日":
                longName = "世界环境日";
                break;
            case "禁毒日":
                longName = "国际禁毒日";
                break;
            case "建党节":
                longName = "中国共产党建党日";
                break;
            case "人口日":
                longName = "世界人口日";
                break;
            case "投降日":
                longName = "日本投降日";
                break;
            case "九三抗战":
                longName = "中国抗战胜利纪念日";
                break;
            case "九一八":
                longName = "九一八事变";
                break;
            case "和平日":
                longName = "国际和平日";
                break;
            case "辛亥革命":
                longName = "辛亥革命纪念日";
                break;
            case "保健日":
                longName = "世界保健日";
                break;
            case "粮食日":
                longName = "世界粮食日";
                break;
            case "艾滋病日":
                longName = "世界艾滋病日";
                break;
            case "人权日":
                longName = "世界人权日";
                break;

            case "南京大屠":
                longName = "南京大屠杀死难者国家公祭日";
                break;
            case "澳门回归":
                longName = "澳门回归纪念日";
                break;

            default:
                longName = festivalName;
                break;
        }
        return longName;
    }

    /**
     * Collapses the nine labels that shuJiuWinter can return into one shared name, so every period
     * resolves to the same lookup target; any other label is returned as is. A null argument,
     * which shuJiuWinter returns on most days, throws NullPointerException from the String switch.
     */
    public static String getFestivalUrlName(String festivalName) {
        String urlName;
        switch (festivalName) {
            case "一九":
                urlName = "数九";
                break;
            case "二九":
                urlName = "数九";
                break;
            case "三九":
                urlName = "数九";
                break;
            case "四九":
                urlName = "数九";
                break;
            case "五九":
                urlName = "数九";
                break;
            case "六九":
                urlName = "数九";
                break;
            case "七九":
                urlName = "数九";
                break;
            case "八九":
                urlName = "数九";
                break;
            case "九九":
                urlName = "数九";
                break;

            default:
                urlName = festivalName;
                break;
        }
        return urlName;
    }

    /**
     * Each per-month helper takes the 1-based day and returns a new list, which is empty when the
     * day has no fixed festival. A day matches at most one case, but one case may add more than
     * one label.
     */
    private static List<String> getJanFestivals(int D) {
        List<String> festivals = new ArrayList<String>();
        switch (D) {
            case 1:
                festivals.add("元旦节");
                break;
            default:
                break;
        }
        return festivals;
    }

    private static List<String> getFebFestivals(int D) {
        List<String> festivals = new ArrayList<String>();
        switch (D) {
            case 10:
                festivals.add("气象节");
                break;
            case 14:
                festivals.add("情人节");
                break;
            default:
                break;
        }
        return festivals;
    }

    private static List<String> getMarFestivals(int D) {
        List<String> festivals = new ArrayList<String>();
        switch (D) {
            case 8:
                festivals.add("妇女节");
                break;
            case 12:
                festivals.add("植树节");
                break;
            case 15:
                festivals.add("消权日");
                break;
            case 23:
                festivals.add("气象日");
                break;
            default:
                break;
        }
        return festivals;
    }

    private static List<String> getAprFestivals(int D) {
        List<String> festivals = new ArrayList<String>();
        switch (D) {
            case 1:
                festivals.add("愚人节");
                break;
            case 7:
                festivals.add("卫生日");
                break;
            case 22:
                festivals.add("地球日");
                break;
            default:
                break;
        }
        return festivals;
    }

    private static List<String> getMayFestivals(int D) {
        List<String> festivals = new ArrayList<String>();

        switch (D) {
            case 1:
                festivals.add("劳动节");
                break;
            case 4:
                festivals.add("青年节");
                break;
            case 15:
                festivals.add("家庭日");
                break;
            case 31:
                festivals.add("无烟日");
                break;
            default:
                break;
        }
        return festivals;
    }

    private static List<String> getJunFestivals(int D) {
        List<String> festivals = new ArrayList<String>();
        switch (D) {
            case 1:
                festivals.add("儿童节");
                break;
            case 5:
                festivals.add("环境日");
                break;
            case 8:
                festivals.add("海洋日");
                break;
            case 26:
                festivals.add("禁毒日");
                break;
            default:
                break;
        }
        return festivals;
    }

    private static List<String> getJulFestivals(int D) {
        List<String> festivals = new ArrayList<String>();
        switch (D) {
            // July 1 adds two labels, so callers must not assume that a helper returns at most one
            // label.
            case 1:
                festivals.add("建党节");
                festivals.add("香港回归");
                break;
            case 11:
                festivals.add("人口日");
                break;
            default:
                break;
        }
        return festivals;
    }

    private static List<String> getAugFestivals(int D) {
        List<String> festivals = new ArrayList<String>();
        switch (D) {
            case 1:
                festivals.add("建军节");
                break;
            case 15:
                festivals.add("投降日");
                break;
            default:
                break;
        }
        return festivals;
    }

    private static List<String> getSepFestivals(int D) {
        List<String> festivals = new ArrayList<String>();
        switch (D) {
            case 3:
                festivals.add("九三抗战");
                break;
            case 4:
                festivals.add("财神节");
                break;
            case 10:
                festivals.add("教师节");
                break;
            case 18:
                festivals.add("九一八");
                break;
            case 20:
                festivals.add("爱牙日");
                break;
            case 21:
                festivals.add("和平日");
                break;

            default:
                break;
        }
        return festivals;
    }

    private static List<String> getOctFestivals(int D) {
        List<String> festivals = new ArrayList<String>();
        switch (D) {
            case 1:
                festivals.add("国庆节");
                break;
            case 10:
                festivals.add("辛亥革命");
                break;
            case 13:
                festivals.add("保健日");
                break;
            case 16:
                festivals.add("粮食日");
                break;
            case 31:
                festivals.add("万圣节");
                break;
            default:
                break;
        }
        return festivals;
    }

    private static List<String> getNovFestivals(int D) {
        List<String> festivals = new ArrayList<String>();
        switch (D) {
            case 11:
                festivals.add("光棍节");
                break;
            default:
                break;
        }
        return festivals;
    }

    private static List<String> getDecFestivals(int D) {
        List<String> festivals = new ArrayList<String>();
        switch (D) {
            case 1:
                festivals.add("艾滋病日");
                break;
            case 10:
                festivals.add("人权日");
                break;
            case 13:
                festivals.add("南京大屠");
                break;
            case 20:
                festivals.add("澳门回归");
                break;
            case 24:
                festivals.add("平安夜");
                break;
            case 25:
                festivals.add("圣诞节");
                break;
            default:
                break;
        }
        return festivals;
    }

    /**
     * Returns the label for the first day of one of the nine nine-day periods that start on term
     * 24, and null on every other day. Only December and January through March are checked; any
     * other month returns null at once.
     */
    public static String shuJiuWinter(Calendar c) {
        int year = c.get(Calendar.YEAR);
        // Converted to 1 to 12 here, unlike getFestival, which keeps the zero-based value.
        int M = c.get(Calendar.MONTH) + 1;

        Calendar dongzhi = null;
        // A December date is measured from the current year's term 24. January to March dates are
        // measured from the previous year's term, because the count that starts in December runs
        // on into the new year.
        switch (M) {
            case 12:
                dongzhi = Lunar.getTerm(year, 24);
                break;
            case 1:
            case 2:
            case 3:
                dongzhi = Lunar.getTerm(year - 1, 24);
                break;
            default:
                break;
        }

        if (dongzhi != null) {
            // days elapsed since the winter solstice
            int days = (int) ((c.getTimeInMillis() - dongzhi.getTimeInMillis())
                    / 86400000.0);
            // The int cast drops the fraction, so 18.7 days counts as 18 and gives the third
            // label. Only exact multiples of nine from 0 to 72 return a label; days 1 to 8 of each
            // period and anything past 72 fall through to null.
            if (days == 0) {
                return "一九";
            } else if (days == 9) {
                return "二九";
            } else if (days == 18) {
                return "三九";
            } else if (days == 27) {
                return "四九";
            } else if (days == 36) {
                return "五九";
            } else if (days == 45) {
                return "六九";
            } else if (days == 54) {
                return "七九";
            } else if (days == 63) {
                return "八九";
            } else if (days == 72) {
                return "九九";
            }
        }
        return null;
    }

    /**
     * Demo entry point. It builds one date with CalendarUtil, converts it with Lunar.toLunar,
     * passes elements 0 to 2 as the lunar year, month and day, treats element 3 equal to 1 as the
     * leap flag, and prints each label.
     */
    public static void main(String[] args) {
        Calendar c = CalendarUtil.getCalendarAccurateToDate(2014, 10, 1);
        int[] lunar = Lunar.toLunar(c);
        List<String> festivals = getFestival(c, lunar[0], lunar[1], lunar[2], (lunar[3] == 1));
        for (String festival : festivals) {
            System.out.println(festival);
        }
    }
}
