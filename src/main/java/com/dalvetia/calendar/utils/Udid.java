/*
 * Gives a stable per-install identifier. fetch reads it from the default shared preferences and
 * creates and stores a random UUID only when none is found yet.
 */
package com.dalvetia.calendar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * 设备标识：首次使用时生成并保存，之后保持不变
 */
public class Udid {

    private static final String KEY = "udid";

    private Context context;

    private Udid(Context context) {
        this.context = context;
    }

    public static Udid with(Context context) {
        return new Udid(context);
    }

    public String fetch() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String udid = sp.getString(KEY, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the value, so the next fetch returns the same string.
            sp.edit().putString(KEY, udid).apply();
        }
        return udid;
    }
}
