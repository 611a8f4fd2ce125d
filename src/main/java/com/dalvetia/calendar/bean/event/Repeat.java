/*
 * Describes how a reminder recurs with three fields. A type string names the kind of repeat, an
 * integer interval has a meaning that depends on that type, and a list of Calendar weekday values
 * serves the custom type. getCustomIntervalsString and the String constructor round-trip that list
 * in comma-separated form for requests. toString builds the display text, and the Parcelable
 * members carry all three fields.
 */
package com.dalvetia.calendar.bean.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvetia.calendar.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class Repeat implements Parcelable {
    /**
     * Type values are matched by string equality in switches, so a stored type must be one of
     * these exact strings.
     */
    public static final String TYPE_0 = "不重复";
    public static final String TYPE_1 = "每年重复";
    public static final String TYPE_2 = "每月重复";
    public static final String TYPE_3 = "按周重复";
    public static final String TYPE_4 = "按天重复";
    public static final String TYPE_5 = "按小时重复";
    public static final String TYPE_6 = "自定义";
    public static final String TYPE_7 = "每天重复";
    public static final int HOURS = 24;
    public static final int DAYS = 30;
    /**
     * Calendar weekday constants listed Monday first; WEEKS_STR holds their display labels at the
     * same indexes.
     */
    public static final int[] WEEKS = new int[]{Calendar.MONDAY,
            Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
    public static final String[] WEEKS_STR = new String[WEEKS.length];

    private String type;
    private int interval;
    private List<Integer> customIntervals;

    public Repeat() {
        type = TYPE_0;
        interval = 0;
        customIntervals = new ArrayList<>();
        // Refills the shared static label array with the same values on every construction. The
        // Parcel constructor does not run this loop.
        for (int i = 0; i < WEEKS.length; i++) {
            WEEKS_STR[i] = "周" + DateUtil.formatWeek(WEEKS[i]);
        }
    }

    protected Repeat(Parcel in) {
        type = TYPE_0;
        interval = 0;
        customIntervals = new ArrayList<>();
        type = in.readString();
        interval = in.readInt();
        customIntervals = new ArrayList<>();
        in.readList(customIntervals, Integer.class.getClassLoader());
    }

    public Repeat(String type, int interval, List<Integer> customIntervals) {
        this();
        this.type = type;
        this.interval = interval;
        if (null != customIntervals) {
            // A non-null list is kept by reference, so later changes by the caller or through
            // getCustomIntervals affect this same list. Null leaves the empty list in place.
            this.customIntervals = customIntervals;
        }
    }

    public Repeat(String type, int interval, String custom) {
        this(type, interval, new ArrayList<>());
        if (null != custom && !custom.equals("")) {
            // Each comma-separated piece must parse as an int, or Integer.valueOf throws
            // NumberFormatException. Null or empty input gives no weekdays. Example: "2,4" gives
            // [2, 4].
            String[] customs = custom.split(",");
            for (String i : customs) {
                this.customIntervals.add(Integer.valueOf(i));
            }
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public List<Integer> getCustomIntervals() {
        return customIntervals;
    }

    public void setCustomIntervals(List<Integer> customIntervals) {
        this.customIntervals = customIntervals;
    }

    public String getCustomIntervalsString() {
        String custom = "";
        for (int i : customIntervals) {
            custom += i + ",";
        }
        // Trims the trailing comma, so [2, 4] becomes "2,4" and an empty list gives an empty
        // string.
        return custom.length() > 0 ? custom
                .substring(0, custom.length() - 1) : custom;
    }

    @Override
    public String toString() {
        switch (type) {
            case TYPE_0:
            case TYPE_1:
            case TYPE_2:
            case TYPE_7:
                return type;
            case TYPE_3:
                // For weekly repeats interval is a weekday value; for day and hour repeats it is a
                // count.
                return "每周" + DateUtil.formatWeek(interval);
            case TYPE_4:
                return "每" + interval + "天";
            case TYPE_5:
                return "每" + interval + "小时";
            case TYPE_6:
                if (customIntervals.size() > 0) {
                    // Sorts the stored list in place, which also changes the order that
                    // Remind.computeRemindMillis walks it.
                    Collections.sort(customIntervals);
                    String s = "每周";
                    for (int i : customIntervals) {
                        s += DateUtil.formatWeek(i) + " ";
                    }
                    return s;
                } else {
                    return TYPE_0;
                }
        }
        // Any type string outside these cases gives null.
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them.
        dest.writeString(type);
        dest.writeInt(interval);
        dest.writeList(customIntervals);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Repeat> CREATOR = new Creator<Repeat>() {
        @Override
        public Repeat createFromParcel(Parcel in) {
            return new Repeat(in);
        }

        @Override
        public Repeat[] newArray(int size) {
            return new Repeat[size];
        }
    };
}
