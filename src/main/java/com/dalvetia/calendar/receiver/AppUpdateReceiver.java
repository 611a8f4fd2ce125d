package com.dalvetia.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvetia.calendar.service.DaemonService1;

/**
 * 应用更新时接收广播，重新启动守护服务并更新小部件.
 *
 */
public class AppUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String currentPackageName = context.getPackageName();
            // Package broadcasts carry the name as the data URI's scheme-specific part, e.g.
            // "package:com.dalvetia.calendar". Only this app's own package restarts the daemon.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (currentPackageName.equals(packageName)) {
                Intent daemonService = new Intent(context, DaemonService1.class);
                context.startService(daemonService);
                // The package action is not in the widget skip list. So this refreshes the
                // calendar widget, plus the clock and weather widgets when the screen is on.
                AppWidgetUpdateReceiver.updateAppWidget(context, intent);
            }
        }
    }
}
