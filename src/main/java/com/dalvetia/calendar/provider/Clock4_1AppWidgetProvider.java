/*
 * Renders a 4x1 home-screen clock widget showing the current time, the date and, when cached
 * weather with at least one forecast exists, today's conditions and temperature range. onUpdate
 * redraws only ids whose registered provider is this class, and onEnabled turns on the shared
 * update receiver. updateAppWidget reads each instance's background transparency and icon style
 * from default shared preferences, keyed by widget id. It then pushes one complete RemoteViews.
 * getTimeBitmap draws the time string into a bitmap with the app's number typeface, and that
 * bitmap goes into an image view.
 */
package com.dalvetia.calendar.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.response.Weather;
import com.dalvetia.calendar.receiver.AppWidgetUpdateReceiver;
import com.dalvetia.calendar.service.DaemonService1;
import com.dalvetia.calendar.service.WeatherService;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.utils.WeatherUtil;

import java.util.Calendar;

public class Clock4_1AppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {

        // The daemon service is started on every update pass, before any instance is redrawn.
        context.startService(new Intent(context, DaemonService1.class));

        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
            if (info != null) {
                String className = info.provider.getShortClassName();
                // Ids the manager no longer knows (null info) are skipped, and so are ids
                // registered to a provider whose short class name does not end with this class's
                // name.
                if (className.endsWith("Clock4_1AppWidgetProvider")) {
                    updateAppWidget(context, appWidgetManager, appWidgetId);
                }
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        context.startService(new Intent(context, DaemonService1.class));
        PackageManager pm = context.getPackageManager();
        // Runs when the first instance of this widget is added. DONT_KILL_APP keeps the running
        // process alive while the receiver component is switched on.
        pm.setComponentEnabledSetting(
                new ComponentName(context, AppWidgetUpdateReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Builds a fresh RemoteViews from the layout and replaces the whole widget with it. Any view
     * not set here, such as the weather fields when nothing is cached, shows the layout's default
     * rather than an earlier value.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId) {

        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                R.layout.appwidget_clock_4_1_layout);
        remoteView.setViewVisibility(R.id.appwidget_bg, View.VISIBLE);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int pgrogress = preferences.getInt("appwidget_alpha_" + appWidgetId, 100);
        // The stored value maps inversely onto a 0-255 alpha. The default 100 gives
        // (100-100)*255/100 = 0, a fully transparent background, and a stored 40 gives 60*255/100
        // = 153.
        remoteView.setInt(R.id.appwidget_bg, "setAlpha", (100 - pgrogress) * 255 / 100);

        String time;
        Calendar calendar = Calendar.getInstance();
        // The system 24-hour setting picks the hour pattern. The 12-hour pattern hh:mm carries no
        // AM/PM marker.
        if (DateFormat.is24HourFormat(context)) {
            time = CalendarUtil.format(calendar, "HH:mm");
        } else {
            time = CalendarUtil.format(calendar, "hh:mm");
        }

        String date = CalendarUtil.format(calendar, "M月d日 EEEE");

        Bitmap timeBitmap = getTimeBitmap(context, time);
        remoteView.setImageViewBitmap(R.id.appwidget_clock_4_1_time, timeBitmap);
        // The date pattern yields month, day and full weekday name, and the long weekday word is
        // then swapped for its short form.
        remoteView.setTextViewText(R.id.appwidget_clock_4_1_date, date.replace("星期", "周"));

        Weather weather = MyApplication.sharedApplication().getWeather();
        // A forecast list with at least one entry is required because entry 0 supplies today's
        // high/low range below.
        if (weather != null && weather.getForecasts().size() > 0) {

            weather.generate();

            String typeStr = weather.getType();
            String typeCode = WeatherUtil.weatherToCode(typeStr);
            String dOrN = weather.getdOrN();

            int style = preferences.getInt("appwidget_style_" + appWidgetId, 0);
            // Style 0 uses the widget icon set in icon0. Any other stored style uses the regular
            // icon set in icon1, so only one of the two image views gets a picture.
            if (style == 0) {
                remoteView.setImageViewResource(R.id.appwidget_clock_4_1_weather_icon0,
                        WeatherUtil.getWidgetWeatherIcon(context, typeCode, dOrN));
            } else {
                remoteView.setImageViewResource(R.id.appwidget_clock_4_1_weather_icon1,
                        WeatherUtil.getWeatherIcon(context, typeCode, dOrN));
            }

            String wenDu = weather.getWenDu() + "°";
            Weather.Forecast forecast = weather.getForecasts().get(0);
            // Takes the second space-separated token of each bound and turns ℃ into °, so a high
            // of "X 28℃" and a low of "X 19℃" become "28°~19°".
            String range = forecast.getHigh().split(" ")[1].replace("℃", "°")
                    + "~" + forecast.getLow().split(" ")[1].replace("℃", "°");

            remoteView.setViewVisibility(R.id.appwidget_clock_4_1_location_icon, View.VISIBLE);
            remoteView.setTextViewText(R.id.appwidget_clock_4_1_temperature, wenDu);
            remoteView.setTextViewText(R.id.appwidget_clock_4_1_weather, typeStr);
            remoteView.setTextViewText(R.id.appwidget_clock_4_1_weather_area, range);

            String location = weather.getName();
            if (location != null) {
                remoteView.setTextViewText(R.id.appwidget_clock_4_1_location, location);
            }
        }

        // While a weather refresh is running, the button shows a spinner and is disabled.
        // Otherwise a tap starts WeatherService.
        if (MyApplication.sharedApplication().isWeatherWidgetUpdating()) {
            remoteView.setViewVisibility(R.id.appwidget_refresh_icon, View.GONE);
            remoteView.setViewVisibility(R.id.appwidget_refresh_progress, View.VISIBLE);
            remoteView.setBoolean(R.id.appwidget_refresh_button, "setEnabled", false);
        } else {
            remoteView.setViewVisibility(R.id.appwidget_refresh_icon, View.VISIBLE);
            remoteView.setViewVisibility(R.id.appwidget_refresh_progress, View.GONE);
            remoteView.setBoolean(R.id.appwidget_refresh_button, "setEnabled", true);
            // Request code 0 with FLAG_UPDATE_CURRENT means every instance shares one
            // PendingIntent for the same service intent.
            remoteView.setOnClickPendingIntent(R.id.appwidget_refresh_button, PendingIntent.getService(
                    context, 0, new Intent(context, WeatherService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
    }

    public static Bitmap getTimeBitmap(Context context, String time) {
        Resources resources = context.getResources();
        int size = resources.getDimensionPixelSize(R.dimen.appwidget_clock_4_1_time);
        // For a 90px text size, offsetX is 10, so the bitmap is the measured text width plus 20px
        // wide and (int)(90/0.75) = 120px tall.
        int offsetX = size / 9;

        Paint paint = new Paint();
        Typeface typeface = MyApplication.sharedApplication().getWidgetNumberFace();
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setColor(resources.getColor(R.color.appwidget_text));
        paint.setTextSize(size);
        paint.setShadowLayer(1, 0, 1, resources.getColor(R.color.appwidget_text_shadow));
        Bitmap bitmap = Bitmap.createBitmap((int) (paint.measureText(time) + offsetX * 2),
                (int) (size / 0.75), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // The baseline sits at y = size, which leaves the lower quarter of the bitmap's height for
        // descenders and the 1px downward shadow.
        canvas.drawText(time, offsetX, size, paint);

        return bitmap;
    }
}
