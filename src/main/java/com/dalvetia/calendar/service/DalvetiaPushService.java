/*
 * A bare service with no behaviour of its own. onBind returns null, so clients cannot bind to it.
 */
package com.dalvetia.calendar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推的推送服务，由PushManager.initialize注册；推送内容由DalvetiaPushIntentService接收
 *
 */
public class DalvetiaPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
