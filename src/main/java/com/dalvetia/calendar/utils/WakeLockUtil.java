/*
 * Keeps at most one partial wake lock in a static field. acquire does nothing while a lock is
 * held. release frees the lock and clears the field, so the next acquire creates a new one. Both
 * methods are synchronized on the class, which keeps the check and the assignment together.
 */
package com.dalvetia.calendar.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * 让 CPU 保持运行的唤醒锁，全局一把：广播接收器获取，处理完的服务释放
 */
public class WakeLockUtil {

    private static PowerManager.WakeLock sCpuWakeLock;

    public static synchronized void acquireCpuWakeLock(Context context) {
        if (sCpuWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "calendar:cpu");
        sCpuWakeLock.acquire();
    }

    public static synchronized void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }
}
