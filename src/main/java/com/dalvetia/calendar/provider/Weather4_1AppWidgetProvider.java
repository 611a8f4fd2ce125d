/*
 * Drives a 4x1 weather widget whose grid cells come from Weather4_1Service instead of being set
 * directly. onUpdate redraws only ids registered to this class, and onEnabled switches on the
 * shared update receiver. updateAppWidget applies the instance's background transparency and binds
 * the grid to a service intent that carries the instance's icon style.
 */
package com.dalvetia.calendar.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.receiver.AppWidgetUpdateReceiver;
import com.dalvetia.calendar.service.DaemonService1;

public class Weather4_1AppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {

        // The daemon service is started on every update pass, before the per-id loop.
        context.startService(new Intent(context, DaemonService1.class));

        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
            if (info != null) {
                String className = info.provider.getShortClassName();
                // Ids with no provider info, or registered to a provider whose short class name
                // doesn't end with this class's name, are skipped.
                if (className.endsWith("Weather4_1AppWidgetProvider")) {
                    updateAppWidget(context, appWidgetManager, appWidgetId);
                }
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        context.startService(new Intent(context, DaemonService1.class));
        PackageManager pm = context.getPackageManager();
        // Enables the update receiver when the first instance is added, without stopping the
        // process.
        pm.setComponentEnabledSetting(
                new ComponentName(context, AppWidgetUpdateReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId) {

        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                R.layout.appwidget_weather_4_1_layout);
        remoteView.setViewVisibility(R.id.appwidget_bg, View.VISIBLE);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int pgrogress = preferences.getInt("appwidget_alpha_" + appWidgetId, 100);
        int style = preferences.getInt("appwidget_style_" + appWidgetId, 0);
        // Alpha runs inversely to the stored value. The default 100 gives 0 (transparent), and 50
        // gives 127.
        remoteView.setInt(R.id.appwidget_bg, "setAlpha", (100 - pgrogress) * 255 / 100);
        
        Intent serviceIntent = new Intent(context, Weather4_1Service.class);
        // The style travels to the factory as an extra. The factory reads it with default 0 when
        // constructed.
        serviceIntent.putExtra("style", style);
        // Intent comparison ignores extras. Copying the intent into its own data URI makes intents
        // with different style values compare unequal, so the adapters don't share one factory.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteView.setRemoteAdapter(R.id.appwidget_weather_4_1_grid, serviceIntent);

        // The grid contents arrive later, through the remote adapter's factory.
        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
    }
}
