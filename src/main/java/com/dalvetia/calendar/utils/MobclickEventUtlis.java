/*
 * Thin static wrappers that hand custom events, page start and end markers, and activity resume
 * and pause calls to the MobclickAgent analytics library without changing them.
 */
package com.dalvetia.calendar.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class MobclickEventUtlis {
    /**
     * The private constructor stops anyone creating an instance, since every member is static.
     */
    private MobclickEventUtlis() {
    }

    /**
     * 友盟统计
     *
     * @param context 上下文
     * @param keyName 对应key值
     */
    public static void MobclickEventByAccountType(Context context, String keyName) {
        // Forwards the key unchanged; no account type is read or added, despite the method's name.
        MobclickEvent(context, keyName);
    }

    public static void MobclickEvent(Context context, String keyName) {
        MobclickAgent.onEvent(context, keyName);
    }

    public static void MobclickStartPage(String className) {
        MobclickAgent.onPageStart(className);
    }

    public static void MobclickEndPage(String className) {
        MobclickAgent.onPageEnd(className);
    }

    public static void MobclickOnResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void MobclickOnPause(Context context) {
        MobclickAgent.onPause(context);
    }
}
