/*
 * Refreshes the app's home-screen widgets from broadcasts. Clock and weather widgets are redrawn
 * only while the screen is on. The 4x4 calendar widget is redrawn for every action except the
 * minute tick, unlock and the two weather actions. The calendar update action may also carry
 * "today", "month_add" and "select_date" extras that change which date the calendar shows; that
 * date is kept in milliseconds under "appwidget_select_date", and a missing key (read as 0) means
 * today. The static updateAppWidget is also called directly by AppUpdateReceiver.
 */
package com.dalvetia.calendar.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.provider.Calendar4_4AppWidgetProvider;
import com.dalvetia.calendar.provider.Clock4_1AppWidgetProvider;
import com.dalvetia.calendar.provider.Clock4_2AppWidgetProvider;
import com.dalvetia.calendar.provider.Weather4_1AppWidgetProvider;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.utils.systems.SystemServiceTool;
import com.dalvetia.calendar.values.Preferences;

import java.util.Calendar;

/**
 * 更新所有小部件的广播接收器
 *
 */
public class AppWidgetUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        updateAppWidget(context, intent);
    }

    //更新所有小部件
    public static void updateAppWidget(Context context, Intent intent) {
        // A null intent or null action leaves every widget unchanged.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        //屏幕打开，更新时钟和天气
        if (SystemServiceTool.isScreenOn(context)) {
            // The calendar update action skips the clock and weather widgets; every other action,
            // including the per-minute tick, redraws them while the screen is on.
            if (!action.equals("com.dalvetia.calendar.action.APPWIDGET_CALENDAR_UPDATE")) {
                //时钟
                ComponentName clock4_1Widget = new ComponentName(context, Clock4_1AppWidgetProvider.class);
                int[] clock4_1Ids = appWidgetManager.getAppWidgetIds(clock4_1Widget);
                for (int appWidgetId : clock4_1Ids) {
                    Clock4_1AppWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId);
                }

                ComponentName clock4_2Widget = new ComponentName(context, Clock4_2AppWidgetProvider.class);
                int[] clock4_2Ids = appWidgetManager.getAppWidgetIds(clock4_2Widget);
                for (int appWidgetId : clock4_2Ids) {
                    Clock4_2AppWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId);
                }

                //天气
                ComponentName weather4_1Widget = new ComponentName(context, Weather4_1AppWidgetProvider.class);
                int[] weather4_1Ids = appWidgetManager.getAppWidgetIds(weather4_1Widget);
                for (int appWidgetId : weather4_1Ids) {
                    Weather4_1AppWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId);
                    // Besides redrawing the frame, this tells the grid's collection adapter to
                    // reload its data, so the grid items refresh too.
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.appwidget_weather_4_1_grid);
                }
            }
        }

        // These four actions only concern clocks or weather, so the empty branch leaves the
        // calendar widget untouched.
        if (action.equals(android.content.Intent.ACTION_TIME_TICK) ||
                action.equals(android.content.Intent.ACTION_USER_PRESENT) ||
                action.equals("com.dalvetia.calendar.action.WEATHER_RECEIVE") ||
                action.equals("com.dalvetia.calendar.action.APPWIDGET_WEATHER_UPDATE")) {
            //其他监听的广播，不更新month
        } else {
            // Extras are applied in order: "today", then "month_add", then "select_date". A
            // select_date in the same intent therefore decides the final stored date.
            if (action.equals("com.dalvetia.calendar.action.APPWIDGET_CALENDAR_UPDATE")) {
                boolean today = intent.getBooleanExtra("today", false);
                if (today) {
                    //恢复到今天
                    Preferences.remove(context, "appwidget_select_date");
                }
                // With no stored date, month_add 1 shifts today's date one month and stores it.
                // With a stored date, a result in the current year and month clears the key. For
                // example, stored March, today in February of the same year and month_add -1 gives
                // February, so the key is removed.
                int monthAdd = intent.getIntExtra("month_add", 0);
                if (monthAdd != 0) {
                    //增加月份
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    Calendar curCal = CalendarUtil.getCalendarAccurateToDate();
                    long appWidgetSelectDateTime = sp.getLong("appwidget_select_date", 0);
                    if (appWidgetSelectDateTime != 0) {
                        curCal.setTimeInMillis(appWidgetSelectDateTime);
                        Calendar result = CalendarUtil.addMonth(curCal, monthAdd);
                        Calendar todayCal = Calendar.getInstance();
                        if (result.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR) &&
                                result.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH)) {
                            Preferences.remove(context, "appwidget_select_date");
                        } else {
                            Preferences.put(context, "appwidget_select_date", result.getTimeInMillis());
                        }
                    } else {
                        Calendar result = CalendarUtil.addMonth(curCal, monthAdd);
                        Preferences.put(context, "appwidget_select_date", result.getTimeInMillis());
                    }
                }
                // Only an exact match with today's year, month and day clears the key; any other
                // date, even one in the current month, is stored as is.
                Calendar c = (Calendar) intent.getSerializableExtra("select_date");
                if (c != null) {
                    //set到新的日期
                    Calendar todayCal = Calendar.getInstance();
                    if (c.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR) &&
                            c.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH) &&
                            c.get(Calendar.DATE) == todayCal.get(Calendar.DATE)) {
                        Preferences.remove(context, "appwidget_select_date");
                    } else {
                        Preferences.put(context, "appwidget_select_date", c.getTimeInMillis());
                    }
                }
            }

            //更新日历小部件
            ComponentName calendar4_4Widget = new ComponentName(context, Calendar4_4AppWidgetProvider.class);
            // Runs whether or not the screen is on, and after any change to the stored date, so
            // the redraw sees the new selection.
            int[] calendar4_4Ids = appWidgetManager.getAppWidgetIds(calendar4_4Widget);
            for (int appWidgetId : calendar4_4Ids) {
                Calendar4_4AppWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId);
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.appwidget_calendar_4_4_month_grid);
            }
        }
    }

}
