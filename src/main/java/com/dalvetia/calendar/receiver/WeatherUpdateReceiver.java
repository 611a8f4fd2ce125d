/*
 * Starts WeatherService under a CPU wake lock each time a broadcast arrives.
 */
package com.dalvetia.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvetia.calendar.service.WeatherService;
import com.dalvetia.calendar.utils.WakeLockUtil;

/**
 * 接收广播后启动天气更新服务
 *
 */
public class WeatherUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The lock is only acquired here; this receiver never releases it.
        WakeLockUtil.acquireCpuWakeLock(context);

        Intent weatherIntent = new Intent(context, WeatherService.class);
        context.startService(weatherIntent);
    }
}
