/*
 * Long-running service that brings background state up to date each time it is created. It re-arms
 * all alarms, refreshes the lunar and weather notification bars, and registers one
 * AppWidgetUpdateReceiver for ten system and app actions. The registration lasts as long as the
 * service. onStartCommand returns START_STICKY, so after a kill the system recreates the service
 * and onCreate runs again; onDestroy removes the registration.
 */
package com.dalvetia.calendar.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dalvetia.calendar.receiver.AppWidgetUpdateReceiver;
import com.dalvetia.calendar.utils.helpers.AlarmClockHelper;
import com.dalvetia.calendar.utils.helpers.OngoingBarHelper;

/**
 * 初始化整个程序的service
 * 业务：
 * 1 更新手机上的全部闹钟
 * 2 更新通知栏上显示的农历和天气
 * 3 监听各种事件，更新桌面小部件
 *
 */
public class CoreService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        //更新所有的闹铃
        AlarmClockHelper.resetAlarmManager(this);
        //更新农历状态栏
        OngoingBarHelper.notificationLunar(this);
        //更新天气状态栏
        OngoingBarHelper.notificationWeather(this);

        // One receiver instance serves every filter, which lets onDestroy drop all ten
        // registrations with a single unregisterReceiver call.
        widgetUpdateReceiver = new AppWidgetUpdateReceiver();
        // ACTION_TIME_TICK is delivered only to receivers registered in code, so the per-minute
        // widget refresh depends on this service running.
        IntentFilter timeTickFilter = new IntentFilter(android.content.Intent.ACTION_TIME_TICK);//监听时间改变，每分钟执行
        IntentFilter userPresentFilter = new IntentFilter(android.content.Intent.ACTION_USER_PRESENT);//监听解锁
        IntentFilter bootCompletedFilter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
        IntentFilter dateChangedFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        IntentFilter timeChangedFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        IntentFilter timezoneChangedFilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
        IntentFilter localeChangedFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        IntentFilter weatherReceiveFilter = new IntentFilter("com.dalvetia.calendar.action.WEATHER_RECEIVE");
        IntentFilter appwidgetWeatherUpdateFilter = new IntentFilter("com.dalvetia.calendar.action.APPWIDGET_WEATHER_UPDATE");
        IntentFilter appwidgetCalendarUpdateFilter = new IntentFilter("com.dalvetia.calendar.action.APPWIDGET_CALENDAR_UPDATE");

        // Priority only affects ordered broadcasts; every filter gets the same maximum value.
        timeTickFilter.setPriority(Integer.MAX_VALUE);
        userPresentFilter.setPriority(Integer.MAX_VALUE);
        bootCompletedFilter.setPriority(Integer.MAX_VALUE);
        dateChangedFilter.setPriority(Integer.MAX_VALUE);
        timeChangedFilter.setPriority(Integer.MAX_VALUE);
        timezoneChangedFilter.setPriority(Integer.MAX_VALUE);
        localeChangedFilter.setPriority(Integer.MAX_VALUE);
        weatherReceiveFilter.setPriority(Integer.MAX_VALUE);
        appwidgetWeatherUpdateFilter.setPriority(Integer.MAX_VALUE);
        appwidgetCalendarUpdateFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(widgetUpdateReceiver, timeTickFilter);
        registerReceiver(widgetUpdateReceiver, userPresentFilter);
        registerReceiver(widgetUpdateReceiver, bootCompletedFilter);
        registerReceiver(widgetUpdateReceiver, dateChangedFilter);
        registerReceiver(widgetUpdateReceiver, timeChangedFilter);
        registerReceiver(widgetUpdateReceiver, timezoneChangedFilter);
        registerReceiver(widgetUpdateReceiver, localeChangedFilter);
        registerReceiver(widgetUpdateReceiver, weatherReceiveFilter);
        registerReceiver(widgetUpdateReceiver, appwidgetWeatherUpdateFilter);
        registerReceiver(widgetUpdateReceiver, appwidgetCalendarUpdateFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(widgetUpdateReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Set in onCreate; onDestroy needs it to unregister.
     */
    private AppWidgetUpdateReceiver widgetUpdateReceiver;
}
