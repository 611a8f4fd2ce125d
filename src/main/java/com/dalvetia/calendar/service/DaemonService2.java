/*
 * Keeps a TimeTickReceiver registered for the minute tick and unlock broadcasts while it runs, and
 * launches CoreService on every start request.
 */
package com.dalvetia.calendar.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dalvetia.calendar.receiver.TimeTickReceiver;

/**
 * 监听解锁广播和时间变化广播，并启动CoreService
 *
 */
public class DaemonService2 extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new TimeTickReceiver();
        IntentFilter timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);//监听时间改变，每分钟执行
        IntentFilter userPresentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);//监听解锁
        registerReceiver(receiver, timeTickFilter);
        registerReceiver(receiver, userPresentFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent startCoreService = new Intent(this, CoreService.class);
        startService(startCoreService);
        // Unlike CoreService, the system does not recreate this service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same receiver instance was registered for both filters, so one call removes both.
        unregisterReceiver(receiver);
    }

    private TimeTickReceiver receiver;
}
