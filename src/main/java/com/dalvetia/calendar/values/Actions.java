/*
 * Constants for action strings, each built from the app's package name plus ".action." and an
 * upper-case suffix, so all ten share one prefix; KEY stands apart as a short plain name.
 */
package com.dalvetia.calendar.values;

public class Actions {

    /**
     * Same text as Parameters.ACTION_KEY, though the two are separate constants and changing one
     * leaves the other as it is.
     */
    public static final String KEY = "action";

    public static final String REMIND_ALERT = "com.dalvetia.calendar.action.REMIND_ALERT";
    public static final String FESTIVAL_ALERT = "com.dalvetia.calendar.action.FESTIVAL_ALERT";
    public static final String SPECIAL_DAY_ALERT = "com.dalvetia.calendar.action.SPECIAL_DAY_ALERT";
    public static final String ALARM_ALERT = "com.dalvetia.calendar.action.ALARM_ALERT";
    public static final String WEATHER_UPDATE = "com.dalvetia.calendar.action.WEATHER_UPDATE";
    public static final String WEATHER_RECEIVE = "com.dalvetia.calendar.action.WEATHER_RECEIVE";

    public static final String LUNAR_CHANGE = "com.dalvetia.calendar.action.LUNAR_CHANGE";

    public static final String APK_DOWNLOAD = "com.dalvetia.calendar.action.APK_DOWNLOAD";

    public static final String APPWIDGET_CALENDAR_UPDATE = "com.dalvetia.calendar.action.APPWIDGET_CALENDAR_UPDATE";
    public static final String APPWIDGET_WEATHER_UPDATE = "com.dalvetia.calendar.action.APPWIDGET_WEATHER_UPDATE";
}
