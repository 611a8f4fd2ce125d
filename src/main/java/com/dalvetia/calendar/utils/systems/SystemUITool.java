/*
 * Makes a window's status bar translucent so content draws beneath it; on versions before KitKat,
 * which lack the flag, it does nothing.
 */
package com.dalvetia.calendar.utils.systems;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 系统界面工具
 */
public class SystemUITool {

    /**
     * 透明状态栏：内容延伸到状态栏下面（KitKat 起）
     */
    public static void statusBarTranslucent(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
