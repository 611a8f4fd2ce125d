/*
 * Models a clock alarm with a time of day, repeat rule, ringtone, on/off switch and holiday flag.
 * computeAlarmMillis finds the next instant it should ring from the current clock and repeat rule.
 * It then moves that instant earlier if computeWorkdayMillis finds a sooner make-up workday from
 * the application's list. computeAlarmString turns the result into a countdown label. toParams
 * flattens the alarm into a string map for requests, and the Parcel methods carry it and its
 * Repeat and ZPRingtone between components, after the BaseEvent fields.
 */
package com.dalvetia.calendar.bean.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.request.Parameterization;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Alarm extends BaseEvent implements Parameterization {

    public final static String KEY = "alarm";

    private String label;
    private int hour;
    private int minute;
    private Repeat repeat;
    private ZPRingtone zpRingtone;
    private boolean isOn;
    private boolean ignoreHoliday;

    public Alarm(String label, int hour, int minute, Repeat repeat, ZPRingtone zpRingtone, boolean ignoreHoliday) {
        // A new alarm gets a random UUID id, is marked neither uploaded nor deleted, and starts
        // switched on.
        this(UUID.randomUUID().toString(), false, false, label, hour, minute, repeat, zpRingtone, true, ignoreHoliday);
    }

    public Alarm(String id, boolean isUpload, boolean isDelete, String label, int hour, int minute, Repeat repeat, ZPRingtone zpRingtone, boolean isOn, boolean ignoreHoliday) {
        super(id, isUpload, isDelete);
        this.label = label;
        this.hour = hour;
        this.minute = minute;
        this.repeat = repeat;
        this.zpRingtone = zpRingtone;
        this.isOn = isOn;
        this.ignoreHoliday = ignoreHoliday;
    }

    /**
     * Returns the epoch milliseconds of the next ring. It starts from today at hour:minute, then
     * the repeat branch pushes it forward when needed, and finally an earlier make-up workday
     * wins. It reads repeat on every call, so repeat must be set.
     */
    public long computeAlarmMillis() {
        long alarmMillis = 0;

        Calendar cur = Calendar.getInstance();
        long curMillis = cur.getTimeInMillis();
        int curDay = cur.get(Calendar.DAY_OF_MONTH);

        cur.set(Calendar.HOUR_OF_DAY, hour);
        cur.set(Calendar.MINUTE, minute);
        // Clearing seconds and milliseconds puts the target exactly on the minute, so a ring due
        // this very minute compares as passed.
        cur.clear(Calendar.SECOND);
        cur.clear(Calendar.MILLISECOND);
        alarmMillis = cur.getTimeInMillis();

        String repeatType = repeat.getType();
        int curInterval = repeat.getInterval();

        // Treating an empty custom list as no repeat keeps the custom branch from calling get(0)
        // on an empty list.
        if (repeatType.equals("自定义") && repeat.getCustomIntervals().size() == 0)
            repeatType = "不重复";

        switch (repeatType) {
            case "不重复":
            case "每天重复": {
                if (curMillis >= alarmMillis) {
                    // The default lenient Calendar rolls an overflowing day into the next month,
                    // so the 31st plus one becomes the 1st.
                    cur.set(Calendar.DAY_OF_MONTH, curDay + 1);
                    alarmMillis = cur.getTimeInMillis();
                }
                break;
            }
            case "按周重复": {
                if (curMillis >= alarmMillis || cur.get(Calendar.DAY_OF_WEEK) != curInterval) {
                    // Taken when today's time has passed or today is not the chosen day, as in the
                    // custom branch. curInterval is a Calendar.DAY_OF_WEEK value in the current
                    // week. If that day is also past, it moves forward 604,800,000 ms, which is 7 days.
                    cur.set(Calendar.DAY_OF_WEEK, curInterval); // 设置为本周curInterval
                    long alarmMillisThis = cur.getTimeInMillis();
                    if (curMillis >= alarmMillisThis)
                        alarmMillis = alarmMillisThis + 604800000L; // 设置为下周curInterval
                    else
                        alarmMillis = alarmMillisThis; // 设置为本周curInterval
                }
                break;
            }
            case "自定义": {
                // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and the custom
                // intervals are compared in those units.
                int curWeek = cur.get(Calendar.DAY_OF_WEEK);
                if (curMillis >= alarmMillis || !repeat.getCustomIntervals().contains(curWeek)) { // 提醒在今天后
                    // The first entry in list order that is later than today becomes the target.
                    // If none is later, nextWeek stays equal to today. Example: intervals [2, 4],
                    // today 4 with the time passed gives no entry above 4, so the next branch
                    // picks 2 in the following week.
                    int nextWeek = curWeek;
                    for (Integer interval : repeat.getCustomIntervals()) {
                        if (interval > curWeek) {
                            nextWeek = interval;
                            break;
                        }
                    }
                    // cur has not been moved yet, so this equality means no later day was found
                    // this week.
                    if (nextWeek == cur.get(Calendar.DAY_OF_WEEK)) {
                        cur.set(Calendar.DAY_OF_WEEK, repeat.getCustomIntervals().get(0)); // 设置为下周的第一个
                        alarmMillis = cur.getTimeInMillis() + 604800000L;
                    } else {
                        cur.set(Calendar.DAY_OF_WEEK, nextWeek); // 设置为本周的下一个
                        alarmMillis = cur.getTimeInMillis();
                    }
                }
                break;
            }
        }

        // A result of 0 means no upcoming workday; otherwise a workday at or before the repeat
        // target replaces it.
        long workdayMillis = computeWorkdayMillis();
        if (workdayMillis > 0 && alarmMillis >= workdayMillis) {
            alarmMillis = workdayMillis;
        }

        return alarmMillis;
    }

    /**
     * Returns the alarm time on the first listed make-up workday, in list order, that is today or
     * later and whose hour:minute instant is still ahead of now, or 0 when none qualifies. Each
     * entry must be year-month-day numbers joined by "-"; a non-numeric part makes Integer.valueOf
     * throw NumberFormatException.
     */
    public long computeWorkdayMillis() {
        long workdayMillis = 0;

        Calendar cur = Calendar.getInstance();
        long curMillis = cur.getTimeInMillis();
        int workYear = cur.get(Calendar.YEAR);
        int workMonth = cur.get(Calendar.MONTH) + 1;
        int workDay = cur.get(Calendar.DAY_OF_MONTH);

        cur.set(Calendar.HOUR_OF_DAY, hour);
        cur.set(Calendar.MINUTE, minute);
        cur.clear(Calendar.SECOND);
        cur.clear(Calendar.MILLISECOND);

        List<String> workdays = MyApplication.sharedApplication().getWorkdays();
        for (String workdayStr : workdays) {
            String[] ymd = workdayStr.split("-");
            int year = Integer.valueOf(ymd[0]);
            int month = Integer.valueOf(ymd[1]);
            int day = Integer.valueOf(ymd[2]);
            // 只考虑今天及以后的调休工作日
            if (year > workYear || year == workYear && (month > workMonth || month == workMonth && day >= workDay)) {
                // Months in the strings are 1-based while Calendar is 0-based; the hour and minute
                // set above are kept.
                cur.set(year, month - 1, day);
                long millis = cur.getTimeInMillis();
                // Skips today's entry once its alarm time has already passed.
                if (millis > curMillis) {
                    workdayMillis = millis;
                    break;
                }
            }
        }

        return workdayMillis;
    }

    /**
     * Splits the time left into whole days, hours and minutes and omits zero parts. Example:
     * 90,061,000 ms gives 1 day, then 3,661,000 left gives 1 hour, then 61,000 left gives 1
     * minute.
     */
    public String computeAlarmString() {
        long diff = computeAlarmMillis() - System.currentTimeMillis();
        // Anything under a minute, including a negative gap, gets the fixed immediate text instead
        // of a countdown.
        if (diff < 60000L) {
            return "闹钟将马上提醒";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("闹钟将在");
        int day = (int)(diff / 86400000L);
        if (day > 0)
            sb.append(day + "天");

        diff = diff % 86400000L;
        int hour = (int)(diff / 3600000L);
        if (hour > 0)
            sb.append(hour + "小时");

        diff = diff % 3600000L;
        int minute = (int)(diff / 60000L);
        if (minute > 0)
            sb.append(minute + "分钟");

        return sb.append("后提醒").toString();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public Repeat getRepeat() {
        return repeat;
    }

    public void setRepeat(Repeat repeat) {
        this.repeat = repeat;
    }

    public ZPRingtone getZpRingtone() {
        return zpRingtone;
    }

    public void setZpRingtone(ZPRingtone zpRingtone) {
        this.zpRingtone = zpRingtone;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        isOn = on;
        // Only this setter resets the upload flag; the other setters leave it as it was.
        setIsUpload(false);
    }

    public boolean isIgnoreHoliday() {
        return ignoreHoliday;
    }

    public void setIgnoreHoliday(boolean ignoreHoliday) {
        this.ignoreHoliday = ignoreHoliday;
    }

    @Override
    public String toString() {
        // Pads single digits, so 7 and 5 show as "07:05".
        String hourStr = hour >= 10 ? hour + "" : "0" + hour;
        String minuteStr = minute >= 10 ? minute + "" : "0" + minute;
        return hourStr + ":" + minuteStr;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id", getId());
        params.put("label", label);
        params.put("hour", hour + "");
        params.put("minute", minute + "");
        params.put("repeat_type", repeat.getType() + "");
        params.put("repeat_interval", repeat.getInterval() + "");
        params.put("repeat_custom_intervals", repeat.getCustomIntervalsString());
        params.put("ringtone_type", zpRingtone.type + "");
        params.put("ringtone_position", zpRingtone.position + "");
        params.put("is_on", isOn ? "1" : "0");
        params.put("ignore_holiday", ignoreHoliday ? "1" : "0");
        params.put("is_delete", isDelete() ? "1" : "0");
        return params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the BaseEvent fields first; the Parcel constructor reads in this same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.label);
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
        dest.writeParcelable(this.repeat, flags);
        dest.writeParcelable(this.zpRingtone, flags);
        dest.writeByte(this.isOn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.ignoreHoliday ? (byte) 1 : (byte) 0);
    }

    protected Alarm(Parcel in) {
        super(in);
        this.label = in.readString();
        this.hour = in.readInt();
        this.minute = in.readInt();
        this.repeat = in.readParcelable(Repeat.class.getClassLoader());
        this.zpRingtone = in.readParcelable(ZPRingtone.class.getClassLoader());
        this.isOn = in.readByte() != 0;
        this.ignoreHoliday = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel source) {
            return new Alarm(source);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}
