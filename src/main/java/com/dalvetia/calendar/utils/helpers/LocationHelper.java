/*
 * Wraps the Baidu location SDK. newLocation creates a client with fixed options, startLocation
 * registers a listener and starts the client, and stopLocation stops it. Results arrive only
 * through the listener.
 */
package com.dalvetia.calendar.utils.helpers;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 获取当前地址帮助类
 */
public class LocationHelper {
    /**
     * 新建一个定位请求
     * @param c 上下文
     * @return 定位请求
     */
    public static LocationClient newLocation(Context c) {
        LocationClient client = new LocationClient(c);
        client.setLocOption(getLocationOption());

        return client;
    }

    /**
     * 开始定位请求，结果返回在监听器里
     * @param client 定位请求
     * @param listener 定位请求监听器
     */
    public static void startLocation(LocationClient client, BDLocationListener listener) {
        // If the client is already started nothing happens, so a second listener passed here is
        // not registered.
        if (client != null && !client.isStarted()) {
            client.registerLocationListener(listener);
            client.start();
        }
    }

    /**
     * 停止定位请求
     * @param client 定位请求
     */
    public static void stopLocation(LocationClient client) {
        if (client != null && client.isStarted()) {
            client.stop();
        }
    }

    /**
     * 定位设置
     * @return 定位设置内容
     */
    private static LocationClientOption getLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");
        // A 1000 ms scan span asks for repeated fixes, with address, in bd09ll coordinates until
        // stopLocation is called.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);

        return option;
    }
}
