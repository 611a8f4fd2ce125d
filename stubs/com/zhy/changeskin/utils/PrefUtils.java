// Stands in for ChangeSkin's PrefUtils: keeps the current skin's APK path and package name in preferences.
package com.zhy.changeskin.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    private final SharedPreferences prefs;

    public PrefUtils(Context context) {
        prefs = context.getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE);
    }

    public String getPluginPkgName() {
        return prefs.getString("skin_plugin_pkg", "");
    }

    public String getPluginPath() {
        return prefs.getString("skin_plugin_path", "");
    }

    public void putPlugin(String path, String pkgName) {
        prefs.edit().putString("skin_plugin_path", path).putString("skin_plugin_pkg", pkgName).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
