package com.dalvetia.calendar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 守护服务：启动DaemonService2（由它监听广播并启动CoreService），被系统杀掉后重新创建
 *
 */
public class DaemonService1 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(this, DaemonService2.class));
        // START_STICKY asks the system to recreate this service after a kill.
        return START_STICKY;
    }
}
