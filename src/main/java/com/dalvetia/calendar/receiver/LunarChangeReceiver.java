/*
 * Starts LunarService when the "notification_lunar" setting is on, which is off by default. In
 * every case it broadcasts the calendar widget update action.
 */
package com.dalvetia.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvetia.calendar.service.LunarService;
import com.dalvetia.calendar.utils.WakeLockUtil;

/**
 * 如果开启了通知栏农历会启动LunarService发送Notification
 *
 */
public class LunarChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getBoolean("notification_lunar", false)) {
            // LunarService releases this lock in its onDestroy, which follows right after the
            // notification is shown.
            WakeLockUtil.acquireCpuWakeLock(context);
            Intent lunarIntent = new Intent(context, LunarService.class);
            context.startService(lunarIntent);
        }

        //更新日历小部件
        context.sendBroadcast(new Intent("com.dalvetia.calendar.action.APPWIDGET_CALENDAR_UPDATE"));
    }
}
