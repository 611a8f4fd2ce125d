/*
 * Static helpers that fetch a platform service from the given Context on each call and cache
 * nothing. They show or hide the soft keyboard for a view, check the active network and whether it
 * is Wi-Fi, check whether the device is interactive, and broadcast the alarm-changed intent with
 * an alarmSet flag.
 */
package com.dalvetia.calendar.utils.systems;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 系统服务工具：软键盘、网络、屏幕、状态栏闹钟图标
 */
public class SystemServiceTool {

    public static void showSoftInput(Context context, View view) {
        // The view takes focus first so the input method has a focused target to attach to.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view needs to be attached to a window for the
        // keyboard to be hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isNetWorkOpen(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A null result means there is no active network, which counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isWiFi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Any other connected transport, such as mobile data, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive reports whether the device is ready for user interaction, which the
        // platform ties to the screen being on.
        return pm.isInteractive();
    }

    /**
     * 显示或隐藏状态栏的闹钟图标（系统的 ALARM_CHANGED 广播）
     */
    public static void setStatusBarAlarmIcon(Context context, boolean enabled) {
        Intent intent = new Intent("android.intent.action.ALARM_CHANGED");
        intent.putExtra("alarmSet", enabled);
        context.sendBroadcast(intent);
    }
}
