/*
 * Runs one weather refresh for the app widget as a started service. On creation it registers with
 * the application as a weather listener, marks the widget as updating, broadcasts the
 * widget-update action and starts the refresh. Either the success or the error callback then
 * clears the flag, broadcasts again so the widget redraws, and stops the service. Destruction
 * releases the CPU lock and unregisters the listener.
 */
package com.dalvetia.calendar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.response.Weather;
import com.dalvetia.calendar.task.WeatherTask;
import com.dalvetia.calendar.utils.WakeLockUtil;

public class WeatherService extends Service implements MyApplication.OnWeatherReceiveListener {

    @Override
    public void onCreate() {
        super.onCreate();
        startService(new Intent(this,DaemonService1.class));
        MyApplication.sharedApplication().addOnWeatherReceiveListeners(this);
        MyApplication.sharedApplication().setWeatherWidgetUpdating(true);
        sendBroadcast(new Intent("com.dalvetia.calendar.action.APPWIDGET_WEATHER_UPDATE"));
        WeatherTask.refreshWeather(this);
    }

    @Override
    public void onDestroy() {
        WakeLockUtil.releaseCpuLock();
        MyApplication.sharedApplication().removeOnWeatherReceiveListeners(this);
        super.onDestroy();
    }

    @Override
    public void onWeatherReceive(Weather weather) {
        MyApplication.sharedApplication().setWeatherWidgetUpdating(false);
        sendBroadcast(new Intent("com.dalvetia.calendar.action.APPWIDGET_WEATHER_UPDATE"));
        this.stopSelf();
    }

    @Override
    public void onWeatherReceiveError(String msg) {
        MyApplication.sharedApplication().setWeatherWidgetUpdating(false);
        sendBroadcast(new Intent("com.dalvetia.calendar.action.APPWIDGET_WEATHER_UPDATE"));
        this.stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
