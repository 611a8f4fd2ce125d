/*
 * Distinct int constants 1, 2 and 3 for lunar and weather notifications.
 */
package com.dalvetia.calendar.values;

public class Notifications {

    public static final int LUNAR_ONGOING = 1;
    public static final int WEATHER_ONGOING = 2;
    public static final int WEATHER_NORMAL = 3;

}
