/*
 * Process-wide holder for one private SharedPreferences file, used to store and read a single
 * string under the "pic_resp" key. The single instance is built eagerly when the class loads, from
 * MyApplication.sharedApplication(), so that method must already return a usable Context before
 * getInstance is first called.
 */
package com.dalvetia.calendar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.dalvetia.calendar.application.MyApplication;

public class SharedPreferencesUtils {
    private static SharedPreferencesUtils instance = new SharedPreferencesUtils(MyApplication.sharedApplication());

    public static final String NAME = "ad";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private long accountGroupid;

    private SharedPreferencesUtils(@NonNull Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // One Editor is created here and reused for every write.
        editor = sp.edit();
    }

    public static SharedPreferencesUtils getInstance() {
        return instance;
    }

    public void setPicResp(String picResp) {
        editor.putString("pic_resp", picResp);
        // commit writes to storage synchronously on the calling thread before it returns.
        editor.commit();
    }

    public String getPicResp() {
        // Returns an empty string when nothing has been stored yet.
        return sp.getString("pic_resp", "");
    }

}
