/*
 * Shows the lunar-date notification once and stops itself at once, so each start runs onCreate
 * again. onDestroy releases the CPU wake lock that LunarChangeReceiver took before starting it.
 */
package com.dalvetia.calendar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dalvetia.calendar.utils.WakeLockUtil;
import com.dalvetia.calendar.utils.helpers.NotificationHelper;

/**
 * 由LunarChangeReceiver启动的服务
 *
 */
public class LunarService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        //需要用户来开启通知栏显示，默认关闭
        NotificationHelper.showLunarNotification(this);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        WakeLockUtil.releaseCpuLock();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
