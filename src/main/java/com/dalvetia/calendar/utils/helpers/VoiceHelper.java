/*
 * Turns a spoken Chinese reminder sentence, already split into space-separated tokens, into a
 * reminder text and a trigger time in epoch milliseconds. A token containing 提醒, 叫我, 让我 or 是
 * divides the sentence: parserContent joins the tokens after the first such token, and parserTime
 * reads only the tokens before it. parserTime tries four readings in order and returns the first
 * that applies: a relative offset, a lunar date, absolute date and time words, and vague "in a
 * while" words. It returns 0 when none applies. toInt, toUnit and setCalendar are the shared
 * helpers that read numbers, unit lengths and calendar fields from single tokens.
 */
package com.dalvetia.calendar.utils.helpers;

import android.text.TextUtils;

import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.utils.DateUtil;
import com.dalvetia.core.Lunar;

import java.util.Calendar;

public class VoiceHelper {
    /**
     * Ten minutes in milliseconds (600,000), added to the current time when the only time phrase
     * is 一会, 过会 or 等会.
     */
    public static final long MOMENT = 10 * 60 * 1000;

    /**
     * Returns null for null or empty text and an empty string when no divider token is present.
     */
    public static String parserContent(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String[] split = text.split(" ");
        int len = split.length;
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < split.length; i++) {
            String s = split[i];
            // len moves to every divider token, so a divider token is never appended (i == len
            // there) but all other tokens after the first divider are, e.g. "2018 年 3 月 15 号 提醒 小明
            // 吃饭" gives "小明吃饭".
            if (s.contains("提醒") || s.contains("叫我") || s.contains("让我") || s.contains("是")) {
                len = i;
            }
            if (i > len) {
                builder.append(s);
            }
        }
        // Drops a leading 我, e.g. "提醒 我吃药" gives "吃药".
        if (builder.length() > 0 && builder.substring(0, 1).equals("我")) {
            builder.deleteCharAt(0);
        }
        return builder.toString();
    }

    /**
     * text must not be null, since it is split without a check.
     */
    public static long parserTime(String text) {
        String[] split = text.split(" ");
        int len = split.length;
        for (int i = 0; i < split.length; i++) {
            String s = split[i];
            // The break keeps the first divider, unlike parserContent, so words in the reminder
            // text cannot change the time.
            if (s.contains("提醒") || s.contains("叫我") || s.contains("让我") || s.contains("是")) {
                len = i;
                break;
            }
        }

        for (int i = 0; i < len; i++) {
            String s = split[i];
            // 后天 and 过会 also contain 后 or 过. With no number and unit, num stays 0 and parsing
            // falls through to the other readings.
            if (s.contains("后") || s.contains("过")) {
                long num = 0;
                for (int j = 0; j < len; j++) {
                    // Lets 两 count as 2, e.g. "两 个 小时 后" gives 2 hours.
                    String str = split[j].replace("两", "二");
                    int n = toInt(str);
                    if (n > 0) {
                        long unit = toUnit(str);
                        if (unit > 0) {
                            num += n * unit;
                        } else {
                            //说不好描述，如“十分钟”、“一个小时”中的“十”、“一”;这里用unit存储是否存在分钟、时的标识，如果不存在则尝试向后面读取单位
                            int next = j + 1;
                            // Bounded by split.length rather than len, so a number just before the
                            // divider can take its unit from the divider token.
                            if (next < split.length) {
                                unit = toUnit(split[next]);
                                if (unit > 0) {
                                    num += n * unit;
                                }
                            }
                        }
                    }
                }
                if (num > 0) {
                    return System.currentTimeMillis() + num;
                }
            }
        }
        // Reminders without a spoken hour default to 10:00. The clone is taken after this setup so
        // that any later change marks the text as containing an absolute time.
        Calendar calendar = CalendarUtil.getCalendarAccurateToDate();
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        // Monday-first weeks decide which week a weekday set below falls into.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        Calendar clone = (Calendar) calendar.clone();

        //判断是否存在农历提醒，存在则转换成公历
        for (int i = 0; i < len; i++) {
            String s = split[i];
            // Any lunar marker makes this branch final. It either converts the spoken lunar month
            // and day in the current year or returns 0.
            if (s.contains("农历") || s.contains("阴历")) {
                int y = calendar.get(Calendar.YEAR);
                int m, d;
                m = d = 0;
                boolean checkRunNian = false;

                for (int j = 0; j < len; j++) {
                    String itString = split[j];
                    if (itString.contains("闰")) {
                        checkRunNian = true;
                    }

                    // Strips the day prefix 初 and expands 廿, e.g. 初五 gives 5 and 廿三 gives 23.
                    itString = itString.replace("初", "").replace("廿", "二十");
                    int n = toInt(itString);
                    if (n > 0) {
                        if (itString.contains("月")) {
                            m = n;
                        } else if (j + 1 < len && split[j + 1].contains("月")) {
                            m = n;
                        } else if (d == 0 && m > 0) {
                            d = n;
                        }
                    }
                }
                if (m > 0 && d > 0) {
                    calendar = Lunar.lunarTo(y, m, d, checkRunNian);
                    calendar.set(Calendar.HOUR_OF_DAY, 10);
                    return calendar.getTimeInMillis();
                } else {
                    return 0;
                }
            }
        }

        boolean isAfternoon = false;
        boolean hasHour = false;

        for (int i = 0; i < len; i++) {
            String s = split[i];
            // Any afternoon or evening word moves a spoken hour below 12 to the PM hour after the
            // loop, e.g. 下午 3 点 gives 15:00. Without a spoken hour the default 10:00 stays.
            if (s.contains("中午") || s.contains("晌午") || s.contains("下午") || s.contains("晚") || s.contains("夜")) {
                isAfternoon = true;
            }
            // The hour counts as spoken whether the number is in the same token or the token
            // before, as in "3 点".
            if ((s.contains("点") || s.contains("时")) && (toInt(s) > 0 || i > 0 && toInt(split[i - 1]) > 0)) {
                hasHour = true;
            }
            //判断日期
            if (s.contains("明天") || s.contains("明个") || s.contains("明晚")) {
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
            } else if (s.contains("大后天") || s.contains("大后个")) {
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 3);
            } else if (s.contains("后天") || s.contains("后个") || s.contains("后晚")) {
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 2);
            } else if (s.contains("星期") || s.contains("周")) {
                if (s.contains("下")) {
                    // Moves to the following week before the weekday is chosen.
                    calendar.set(Calendar.WEEK_OF_YEAR, calendar.get(Calendar.WEEK_OF_YEAR) + 1);
                    // 读取一次字段，让Calendar先重新计算
                    calendar.get(Calendar.DATE);
                }
                if (s.contains("一")) {
                    // Picks that weekday within the Monday-first week the calendar is in, so the
                    // result can lie before today.
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                } else if (s.contains("二")) {
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                } else if (s.contains("三")) {
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                } else if (s.contains("四")) {
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                } else if (s.contains("五")) {
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                } else if (s.contains("六")) {
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                } else if (s.contains("日") || s.contains("天")) {
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                }

                // 读取一次字段，让Calendar先重新计算
                calendar.get(Calendar.DATE);
            } else if (s.contains("下月") || s.contains("下个月")) {
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
            } else if (s.contains("明年")) {
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
            } else if (s.contains("大后年")) {
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 3);
            } else if (s.contains("后年")) {
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 2);
            } else {
                int n = toInt(s);
                if (n > 0) {
                    //set时间
                    if (!setCalendar(calendar, n, s)) {
                        if (i + 1 < len) {
                            if (!setCalendar(calendar, n, split[i + 1])) {
                                calendar.set(Calendar.MINUTE, n);
                            }
                        } else {
                            calendar.set(Calendar.MINUTE, n);
                        }
                    }
                }
                // "3 点半" sets the hour from 点半, and this step then sets the minute to 30.
                if (s.contains("半")) {
                    calendar.set(Calendar.MINUTE, 30);
                }
            }
        }
        if (isAfternoon && hasHour) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour < 12) {
                calendar.set(Calendar.HOUR_OF_DAY, hour + 12);
            }
        }
        // Any field changed by the loops moves the time away from the clone.
        if (!calendar.equals(clone)) {
            return calendar.getTimeInMillis();
        } else {
            // Scans every token, including those after the divider.
            for (int i = 0; i < split.length; i++) {
                String s = split[i];
                if (s.contains("一会") || s.contains("过会") || s.contains("等会")) {
                    return System.currentTimeMillis() + MOMENT;
                }
            }
        }
        return 0;
    }

    /**
     * Reads Arabic digits or Chinese numerals from one token and returns 0 when neither is found.
     */
    private static int toInt(String str) {
        int val = 0;
        // Stops the 一 in 一会 from being read as 1.
        if (str.contains("一会")) {
            return 0;
        }
        try {
            // Only a token made entirely of Arabic digits parses here. A mix such as "3点" falls to
            // the numeral loop, which ignores Arabic digits.
            val = Integer.valueOf(str);
        } catch (NumberFormatException e) {
            char number[] = {'一', '二', '三', '四', '五', '六', '七', '八', '九'};
            char multipliers[] = {'十', '百', '千', '万', '亿'};
            int sum = 0;
            int num = 0;
            boolean isParse = false;

            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                for (int j = 0; j < number.length; j++) {
                    if (c == number[j]) {
                        // After a multiplier, the next digit starts a new term, e.g. 二十三: 2, then
                        // 20, then sum 20 with num 3, then 23 at the end.
                        if (isParse) {
                            sum += num;
                            isParse = false;
                        }
                        num = j + 1;
                        break;
                    }

                }
                for (int f = 0; f < multipliers.length; f++) {
                    if (c == multipliers[f]) {
                        switch (f) {
                            case 0:        //十
                                if (num == 0)    //只有十
                                    num += 10;
                                else
                                    num *= 10;
                                break;
                            case 1:        //百
                                num *= 100;
                                break;
                            case 2:        //千
                                num *= 1000;
                                break;
                            case 3:        //万
                                num *= 10000;
                                break;
                            case 4:        //亿
                                num *= 100000000;
                                break;
                        }
                        isParse = true;
                    }
                }
                // The last character flushes the pending term, so trailing non-numeral characters
                // such as 分钟 still keep the value.
                if (i == str.length() - 1) {
                    sum += num;
                }
            }
            val = sum;
        }
        return val;
    }

    /**
     * Maps a unit word to its length in milliseconds, checked in this order, and returns 0 for no
     * unit. 分钟 matches 分, not 钟头.
     */
    private static long toUnit(String str) {
        if (str.contains("分")) {
            return DateUtil.MINUTE_APART;
        } else if (str.contains("时") || str.contains("钟头")) {
            return DateUtil.HOUR_APART;
        } else if (str.contains("天") || str.contains("日")) {
            return DateUtil.DAY_APART;
        } else if (str.contains("周") || str.contains("星期")) {
            return DateUtil.WEEK_APART;
        } else if (str.contains("月")) {
            // A month counts as 30 days and a year as 365 days.
            return 60L * 60 * 24 * 30 * 1000;
        } else if (str.contains("年")) {
            return 60L * 60 * 24 * 365 * 1000;
        }
        return 0;
    }

    /**
     * 设置Calendar时
     *
     * @param calendar
     * @param num
     */
    private static boolean setCalendar(Calendar calendar, int num, String str) {
        if (str.contains("年")) {
            calendar.set(Calendar.YEAR, num);
        } else if (str.contains("月")) {
            // Calendar months start at 0, so 3 月 sets MONTH to 2.
            calendar.set(Calendar.MONTH, num - 1);
        } else if (str.contains("日") || str.contains("号")) {
            calendar.set(Calendar.DATE, num);
        } else if (str.contains("点") || str.contains("时")) {
            calendar.set(Calendar.HOUR_OF_DAY, num);
        } else if (str.contains("分")) {
            calendar.set(Calendar.MINUTE, num);
        } else if (str.contains("刻")) {
            // Each 刻 is a quarter hour, e.g. 三刻 sets the minute to 45.
            calendar.set(Calendar.MINUTE, num * 15);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Demo: the sample sentence sets year 2018, March and day 15 while keeping the default hour
     * 10, and its content reads "小明吃饭".
     */
    public static void main(String[] args) {
        long timeInMillis = parserTime("2018 年 3 月 15 号 提醒 小明 吃饭");
        System.out.println(timeInMillis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        System.out.println(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND));
        System.out.println(parserContent("2018 年 3 月 15 号 提醒 小明 吃饭"));
    }
}
