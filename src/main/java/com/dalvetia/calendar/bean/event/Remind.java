/*
 * Holds one reminder event (its text, base time, status, lead time and repeat rule) and works out
 * when it next fires. computeRemindMillis uses the Repeat type to move the stored Calendate time
 * to the first occurrence after a search start. The result is never earlier than the stored time,
 * and the AheadTime lead is then subtracted. computeRemindTimeWithoutAheadTime and computeIfInTime
 * both build on that result. toParams flattens the fields into string pairs for a request, and
 * writeToParcel with the Parcel constructor carry the fields across Android parcels in one fixed
 * order after the BaseEvent fields.
 */
package com.dalvetia.calendar.bean.event;

import android.os.Parcel;

import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.request.Parameterization;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 定距事项的具体实现，并有提醒设置
 */
public class Remind extends BaseEvent implements Parameterization {
    public static final String KEY = "remind";
    private String content;
    private Calendate calendate;
    private int status;
    private AheadTime aheadTime;
    private Repeat repeat;

    /**
     * Creates a new local event with a random UUID as id and both the upload and delete flags
     * false.
     */
    public Remind(String content, Calendate calendate, int status, AheadTime aheadTime, Repeat repeat) {
        this(UUID.randomUUID().toString(), false, false, content, calendate, status, aheadTime, repeat);
    }

    public Remind(String id, boolean isUpload, boolean isDelete, String content, Calendate calendate, int status,
                  AheadTime aheadTime, Repeat repeat) {
        super(id, isUpload, isDelete);
        this.content = content;
        this.calendate = calendate;
        this.status = status;
        this.aheadTime = aheadTime;
        this.repeat = repeat;
    }

    /**
     * 计算每次实际触发的提醒时间
     *
     * @param searchBeginTimeInMS 需要计算提醒时间的起点
     * @return 该提醒事项从开始时间后第一次提醒的毫秒数
     */
    public long computeRemindMillis(long searchBeginTimeInMS) {
        long resultTime;
        // The stored time is the base occurrence, and dateOrigin is a mutable copy of it that each
        // case shifts. The search day's fields are read once for the cases that move the date onto
        // the search day.
        long remindTimeInMS = calendate.getTimeInMillis();
        Calendar dateOrigin = Calendar.getInstance();
        dateOrigin.setTimeInMillis(remindTimeInMS);
        Calendar dateSearchBegin = Calendar.getInstance();
        dateSearchBegin.setTimeInMillis(searchBeginTimeInMS);
        int searchBeginYear = dateSearchBegin.get(Calendar.YEAR);
        int searchBeginMonth = dateSearchBegin.get(Calendar.MONTH);//从0开始
        int searchBeginDay = dateSearchBegin.get(Calendar.DAY_OF_MONTH);
        String type = repeat.getType();
        int interval = repeat.getInterval();
        // A custom rule with no weekdays selected is handled as a one-off, so it returns the
        // stored time through the default case.
        if (type.equals(Repeat.TYPE_6)) {//自定义
            if (repeat.getCustomIntervals().size() == 0) {//如果没有选择重复日期，视为不重复
                type = Repeat.TYPE_0;
            }
        }
        switch (type) {
            case Repeat.TYPE_5://按小时重复
                // Jumps forward a whole number of intervals past the search start. The +1 makes
                // the result strictly later, even when the search start falls exactly on an
                // occurrence. Example: stored 08:00, interval 2, search at 11:30 gives 3.5 h
                // elapsed; 3.5/2 truncates to 1, plus 1 is 2, so the result is 08:00 + 4 h =
                // 12:00. A zero interval divides by zero and throws ArithmeticException.
                if (searchBeginTimeInMS >= remindTimeInMS) {
                    long intervalMillis = 3600 * 1000L * interval;
                    long elapsed = searchBeginTimeInMS - remindTimeInMS;
                    remindTimeInMS += (int) (elapsed / intervalMillis + 1) * intervalMillis;
                }
                resultTime = remindTimeInMS;
                break;
            case Repeat.TYPE_4://按日重复
                // Same stepping as the hourly case, with intervals counted as fixed 24-hour blocks
                // of milliseconds rather than calendar days.
                if (searchBeginTimeInMS >= remindTimeInMS) {
                    long intervalMillis = 24 * 3600 * 1000L * interval;
                    long elapsed = searchBeginTimeInMS - remindTimeInMS;
                    remindTimeInMS += (int) (elapsed / intervalMillis + 1) * intervalMillis;
                }
                resultTime = remindTimeInMS;
                break;
            case Repeat.TYPE_3://按周重复
                // Here interval holds a Calendar DAY_OF_WEEK value. If the stored date has passed,
                // the date moves onto the search day and keeps the stored time of day. The weekday
                // is then set within that calendar week, whose first day comes from the default
                // locale because setFirstDayOfWeek is not called in this case.
                if (remindTimeInMS < searchBeginTimeInMS) {
                    dateOrigin.set(Calendar.YEAR, searchBeginYear);
                    dateOrigin.set(Calendar.MONTH, searchBeginMonth);
                    dateOrigin.set(Calendar.DAY_OF_MONTH, searchBeginDay);
                }
                // 先让日历重新计算各字段，再设置星期
                dateOrigin.get(Calendar.DAY_OF_WEEK);
                dateOrigin.set(Calendar.DAY_OF_WEEK, interval);
                // An occurrence at or before the search start is pushed exactly seven days on.
                if (searchBeginTimeInMS >= dateOrigin.getTimeInMillis()) {//如果已经过了这周的，取下周
                    resultTime = dateOrigin.getTimeInMillis() + 7 * 24 * 3600 * 1000;
                } else {
                    resultTime = dateOrigin.getTimeInMillis();
                }
                break;
            case Repeat.TYPE_1://每年重复
                // The day is set to 1 before the year changes, so a day the target month lacks
                // (such as 29 February) cannot roll into the next month. The wanted day is then
                // clamped to the month's length. Example: a stored 29 Feb searched in a non-leap
                // year gives 28 Feb.
                int setDay = dateOrigin.get(Calendar.DAY_OF_MONTH);
                dateOrigin.set(Calendar.DAY_OF_MONTH, 1);
                if (remindTimeInMS < searchBeginTimeInMS) {
                    dateOrigin.set(Calendar.YEAR, searchBeginYear);
                }
                int maxDay = dateOrigin.getActualMaximum(Calendar.DAY_OF_MONTH);
                int theDay = maxDay >= setDay ? setDay : maxDay;
                dateOrigin.set(Calendar.DAY_OF_MONTH, theDay);
                if (searchBeginTimeInMS >= dateOrigin.getTimeInMillis()) {//如果大于，要在，下一年找最近的一日
                    // Carries over setDay, not the day as clamped for this year.
                    dateOrigin.set(Calendar.DAY_OF_MONTH, 1);
                    dateOrigin.set(Calendar.YEAR, searchBeginYear + 1);
                    // Re-clamps to next year's length of the same month, so a stored 29 Feb lands
                    // on the 29th again when next year is a leap year.
                    int maxDayNextYear = dateOrigin.getActualMaximum(Calendar.DAY_OF_MONTH);
                    theDay = maxDayNextYear >= setDay ? setDay : maxDayNextYear;
                    dateOrigin.set(Calendar.DAY_OF_MONTH, theDay);
                }
                resultTime = dateOrigin.getTimeInMillis();
                break;
            case Repeat.TYPE_2://每月重复
                // Uses the same clamp-by-length method as the yearly case, but both year and month
                // follow the search start; only the stored day and time of day are kept.
                setDay = dateOrigin.get(Calendar.DAY_OF_MONTH);
                dateOrigin.set(Calendar.DAY_OF_MONTH, 1);
                if (remindTimeInMS < searchBeginTimeInMS) {
                    dateOrigin.set(Calendar.YEAR, searchBeginYear);
                    dateOrigin.set(Calendar.MONTH, searchBeginMonth);
                }
                maxDay = dateOrigin.getActualMaximum(Calendar.DAY_OF_MONTH);
                theDay = maxDay >= setDay ? setDay : maxDay;
                dateOrigin.set(Calendar.DAY_OF_MONTH, theDay);
                if (searchBeginTimeInMS >= dateOrigin.getTimeInMillis()) {//如果大于，要在，下一月找最近的一日
                    dateOrigin.set(Calendar.DAY_OF_MONTH, 1);
                    // December plus one is accepted because Calendar is lenient by default and
                    // carries the overflow into January of the next year. Example: a stored 31st
                    // with a search after 31 January gives 28 or 29 February.
                    dateOrigin.set(Calendar.MONTH, searchBeginMonth + 1);
                    int maxDayNextMonth = dateOrigin.getActualMaximum(Calendar.DAY_OF_MONTH);
                    theDay = maxDayNextMonth >= setDay ? setDay : maxDayNextMonth;
                    dateOrigin.set(Calendar.DAY_OF_MONTH, theDay);
                }
                resultTime = dateOrigin.getTimeInMillis();
                break;
            case Repeat.TYPE_6://自定义重复
                if (remindTimeInMS < searchBeginTimeInMS) {//如果设置时间小于现在的时间，先把时间也要设置成现在同一天
                    dateOrigin.set(Calendar.YEAR, searchBeginYear);
                    dateOrigin.set(Calendar.MONTH, searchBeginMonth);
                    dateOrigin.set(Calendar.DAY_OF_MONTH, searchBeginDay);
                }
                // With Sunday as the week start, every DAY_OF_WEEK value from SUNDAY to SATURDAY
                // sits inside one Sunday-to-Saturday week, which the week arithmetic below depends
                // on.
                dateOrigin.setFirstDayOfWeek(Calendar.SUNDAY);
                int currentWeekDay = dateOrigin.get(Calendar.DAY_OF_WEEK);
                // Today is chosen only when today's occurrence is still after the search start and
                // today is one of the selected weekdays.
                if (searchBeginTimeInMS < dateOrigin.getTimeInMillis()) {
                    if (repeat.getCustomIntervals().contains(currentWeekDay)) {//在今天之后，保证搜索出来的是今天，不是下周
                        resultTime = dateOrigin.getTimeInMillis();
                        break;
                    }
                }
                int nextWeekDay = currentWeekDay;
                // Takes the first entry, in the list's stored order, that is greater than today's
                // weekday value.
                for (int day : repeat.getCustomIntervals()) {
                    if (day > currentWeekDay) {
                        nextWeekDay = day;
                        break;
                    }
                }
                // No later weekday was found this week, so the date moves to the list's first
                // entry within this week and seven days are added. Example: list [2, 4] (Monday,
                // Wednesday) with a Thursday (5) search; no entry exceeds 5, so the result is this
                // week's Monday plus 7 days, the next Monday.
                if (nextWeekDay == dateOrigin.get(Calendar.DAY_OF_WEEK)) {//循环完都没找到，找下周的第一个
                    dateOrigin.set(Calendar.DAY_OF_WEEK, repeat.getCustomIntervals().get(0));
                    resultTime = dateOrigin.getTimeInMillis() + 7 * 24 * 3600 * 1000;
                    break;
                }
                dateOrigin.set(Calendar.DAY_OF_WEEK, nextWeekDay);
                resultTime = dateOrigin.getTimeInMillis();
                break;
            default://其它类型保持原提醒时间
                resultTime = remindTimeInMS;
                break;
        }
        if (resultTime < calendate.getTimeInMillis()) {
            resultTime = calendate.getTimeInMillis();//防止重复类型设置的日期，比初始设置的日期要早
        }
        // The returned value is the moment the alert should fire: the occurrence minus the lead
        // time. It can therefore fall before the search start.
        return resultTime - aheadTime.getMilliseconds();
    }

    /**
     * Adds back the lead time that computeRemindMillis subtracted, giving the occurrence itself.
     */
    public Date computeRemindTimeWithoutAheadTime(long searchBegin) {
        return new Date(computeRemindMillis(searchBegin) + aheadTime.getMilliseconds());
    }

    /**
     * Tests the fire moment, lead time included, against the half-open range from searchBegin up
     * to but not including searchEnd. A lead long enough to push that moment before searchBegin
     * gives false.
     */
    public boolean computeIfInTime(long searchBegin, long searchEnd) {
        long computeRemindMillis = computeRemindMillis(searchBegin);
        if (computeRemindMillis >= searchBegin && computeRemindMillis < searchEnd) {
            return true;
        } else {
            return false;
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Calendate getCalendate() {
        return calendate;
    }

    public void setCalendate(Calendate calendate) {
        this.calendate = calendate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public AheadTime getAheadTime() {
        return aheadTime;
    }

    public void setAheadTime(AheadTime aheadTime) {
        this.aheadTime = aheadTime;
    }

    public Repeat getRepeat() {
        return repeat;
    }

    public void setRepeat(Repeat repeat) {
        this.repeat = repeat;
    }

    @Override
    public Map<String, String> toParams() {
        // Every value is sent as a string: times in epoch milliseconds, custom weekdays as a
        // comma-joined list, and the delete flag as 1 or 0. SpecialDay adds its own keys to this
        // same map.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", getId());
        params.put("content", content);
        params.put("remind_time", calendate.getTimeInMillis() + "");
        params.put("remind_time_status", status + "");
        params.put("ahead_time", aheadTime.getMilliseconds() + "");
        params.put("ahead_time_type", aheadTime.getType() + "");
        params.put("repeat_type", repeat.getType() + "");
        params.put("repeat_interval", repeat.getInterval() + "");
        params.put("repeat_custom_intervals", repeat.getCustomIntervalsString());
        params.put("is_delete", isDelete() ? "1" : "0");
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These fields follow the BaseEvent fields and must be read back in the same order by the
        // Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeParcelable(calendate, flags);
        dest.writeInt(status);
        dest.writeParcelable(aheadTime, flags);
        dest.writeParcelable(repeat, flags);
    }

    protected Remind(Parcel p) {
        super(p);
        content = p.readString();
        // Nested parcelables need their own class's loader so they can be found when unparcelled.
        calendate = p.readParcelable(Calendate.class.getClassLoader());
        status = p.readInt();
        aheadTime = p.readParcelable(AheadTime.class.getClassLoader());
        repeat = p.readParcelable(Repeat.class.getClassLoader());
    }

    /**
     * Lets Android rebuild a Remind from a parcel through the protected constructor.
     */
    public static final Creator<Remind> CREATOR = new Creator<Remind>() {
        @Override
        public Remind createFromParcel(Parcel p) {
            return new Remind(p);
        }

        @Override
        public Remind[] newArray(int size) {
            return new Remind[size];
        }
    };
}
