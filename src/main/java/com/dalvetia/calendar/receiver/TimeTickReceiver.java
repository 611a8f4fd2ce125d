/*
 * Starts DaemonService1 with no extras on every broadcast it receives. The action is never
 * checked, so the events that trigger it depend entirely on the filter it was registered with.
 */
package com.dalvetia.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvetia.calendar.service.DaemonService1;

/**
 * DaemonService2在运行时注册，每分钟和解锁时重新启动DaemonService1，使守护服务和CoreService保持运行
 *
 */
public class TimeTickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, DaemonService1.class));
    }
}
