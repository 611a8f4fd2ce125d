/*
 * Shows or cancels the lunar and weather ongoing bars according to the default SharedPreferences
 * switches notification_lunar and notification_weather. Both default to false, so nothing is shown
 * until a switch is set.
 */
package com.dalvetia.calendar.utils.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvetia.calendar.utils.NotificationUtil;
import com.dalvetia.calendar.values.Notifications;

/**
 * 常驻显示任务栏帮助类
 */
public class OngoingBarHelper {

    /**
     * 设置阴历显示到任务栏
     * @param c 上下文
     */
    public static void notificationLunar(Context c) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        boolean show = preferences.getBoolean("notification_lunar", false);

        // 显示或取消通知栏
        if (show) {
            // Each call rebuilds the lunar bar from the current date.
            NotificationHelper.showLunarNotification(c);
        } else {
            NotificationUtil.cancel(c, Notifications.LUNAR_ONGOING);
        }
    }

    /**
     * 设置天气显示到任务栏
     * @param c 上下文
     */
    public static void notificationWeather(Context c) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        boolean show = pref.getBoolean("notification_weather", false);

        // 显示或取消通知栏
        if (show) {
            NotificationHelper.showWeatherNotification(c);
        } else {
            // This cancels by the same Notifications id that the weather bar is shown with.
            NotificationUtil.cancel(c, Notifications.WEATHER_ONGOING);
        }
    }
}
