package com.dalvetia.core;

import android.content.Context;

import com.dalvetia.calendar.utils.MD5;

/**
 * Stands in for the missing native library that signed requests (signFromJNI was a JNI method).
 * Here the sign is the MD5 hex digest of the string; the server stand-in accepts any sign.
 */
public class Secret {

    public static String signFromJNI(Context context, String s) {
        return MD5.getMD5(s);
    }
}
