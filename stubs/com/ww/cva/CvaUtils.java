// Stands in for the com.ww.cva reporting library: reports nothing.
package com.ww.cva;

import android.app.Activity;
import android.content.Context;

public class CvaUtils {

    public static void init(boolean debug, Activity activity) {
    }

    public static void uploadUserInfo(Context context, String app, String user, String mac, String imei, String channel) {
    }
}
