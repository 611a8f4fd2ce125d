/*
 * Models when a reminder fires relative to an event: on time, not at all, or ahead by a
 * day/hour/minute offset. The three offset fields and the milliseconds total are kept in step,
 * since each offset setter recomputes the total and setMilliseconds splits a total back into
 * offsets. setType leaves the offsets untouched, so switching type keeps any offset already
 * entered. toString turns the value into its display label, and the class moves between components
 * as a Parcelable.
 */
package com.dalvetia.calendar.bean.event;

import android.os.Parcel;
import android.os.Parcelable;

public class AheadTime implements Parcelable {

    public final static int ON_TIME = 1;
    public final static int NO = 2;
    public final static int AHEAD = 3;

    public final static String ON_TIME_STR = "正点提醒";
    public final static String NO_STR = "不提醒";
    public final static String AHEAD_STR = "提前";

    public final static int DAYS = 30;

    /**
     * Holds one of ON_TIME, NO or AHEAD; toString returns null for any other value.
     */
    private int type = ON_TIME; // 三种状态
    private int day = 0;
    private int hour = 0;
    private int minute = 0;
    /**
     * Derived from day, hour and minute, or their source when set through setMilliseconds.
     */
    private long milliseconds;

    public AheadTime() {
        super();
    }

    public AheadTime(int type, int day, int hour, int minute) {
        this.type = type;
        this.day = day;
        this.hour = hour;
        this.minute = minute;

        this.milliseconds = computeMilliseconds();
    }

    public AheadTime(int type, long milliseconds) {
        this.type = type;
        // Routes through setMilliseconds so that day, hour and minute are filled in from the
        // total.
        setMilliseconds(milliseconds);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
        this.milliseconds = computeMilliseconds();
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
        this.milliseconds = computeMilliseconds();
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
        this.milliseconds = computeMilliseconds();
    }

    public long getMilliseconds() {
        return milliseconds;
    }

    /**
     * Splits the total into whole days, hours and minutes and drops leftover seconds. For example,
     * 93,780,000 gives day 1 (86,400,000), then 7,380,000 left gives hour 2, then 180,000 left
     * gives minute 3.
     */
    public void setMilliseconds(long milliseconds) {
        this.milliseconds = milliseconds;

        day = (int)(milliseconds / 86400000L);

        milliseconds = milliseconds % 86400000L;
        hour = (int)(milliseconds / 3600000L);

        milliseconds = milliseconds % 3600000L;
        minute = (int)(milliseconds / 60000L);
    }

    private long computeMilliseconds() {
        // The long constants make each product a long, so a large day count cannot overflow int. 1
        // day 2 hours 3 minutes gives 93,780,000.
        return day * 86400000L + hour * 3600000L + minute * 60000L;
    }

    @Override
    public String toString() {
        switch (type) {
            case ON_TIME:
                return ON_TIME_STR;
            case NO:
                return NO_STR;
            // An AHEAD value with all offsets zero yields just the AHEAD_STR prefix.
            case AHEAD: {
                StringBuilder sb = new StringBuilder();
                sb.append(AHEAD_STR);
                if (day > 0)
                    sb.append(day + "天");
                if (hour > 0)
                    sb.append(hour + "小时");
                if (minute > 0)
                    sb.append(minute + "分钟");
                return sb.toString();
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.day);
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
        // The field order here must match the Parcel constructor below.
        dest.writeLong(this.milliseconds);
    }

    protected AheadTime(Parcel in) {
        this.type = in.readInt();
        this.day = in.readInt();
        this.hour = in.readInt();
        this.minute = in.readInt();
        // Takes milliseconds as stored instead of recomputing it from the offsets.
        this.milliseconds = in.readLong();
    }

    public static final Parcelable.Creator<AheadTime> CREATOR = new Parcelable.Creator<AheadTime>() {
        @Override
        public AheadTime createFromParcel(Parcel source) {
            return new AheadTime(source);
        }

        @Override
        public AheadTime[] newArray(int size) {
            return new AheadTime[size];
        }
    };
}
