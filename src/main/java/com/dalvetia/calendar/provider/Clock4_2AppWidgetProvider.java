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
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.response.Weather;
import com.dalvetia.calendar.receiver.AppWidgetUpdateReceiver;
import com.dalvetia.calendar.service.DaemonService1;
import com.dalvetia.calendar.service.WeatherService;
import com.dalvetia.calendar.utils.WeatherUtil;

public class Clock4_2AppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {

        // The daemon service is started on every update pass, ahead of any redraw.
        context.startService(new Intent(context, DaemonService1.class));

        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
            if (info != null) {
                String className = info.provider.getShortClassName();
                // Skips ids with no provider info and ids whose provider's short class name does
                // not end with this class's name.
                if (className.endsWith("Clock4_2AppWidgetProvider")) {
                    updateAppWidget(context, appWidgetManager, appWidgetId);
                }
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        context.startService(new Intent(context, DaemonService1.class));
        PackageManager pm = context.getPackageManager();
        // Called when the first instance is added. The receiver component is enabled without
        // stopping the running process, as DONT_KILL_APP requests.
        pm.setComponentEnabledSetting(
                new ComponentName(context, AppWidgetUpdateReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Starts from the bare layout each time and replaces the whole widget. Views left unset, such
     * as all weather fields when no weather is cached or the AQI line when no environment data
     * exists, show layout defaults.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId) {

        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                R.layout.appwidget_clock_4_2_layout);
        remoteView.setViewVisibility(R.id.appwidget_bg, View.VISIBLE);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int pgrogress = preferences.getInt("appwidget_alpha_" + appWidgetId, 100);
        // Stored value 100 (the default) gives alpha 0, a transparent background. A stored 25
        // gives 75*255/100 = 191.
        remoteView.setInt(R.id.appwidget_bg, "setAlpha", (100 - pgrogress) * 255 / 100);

        // One Calendate instance feeds every solar and lunar field, so they all describe the same
        // moment.
        Calendate calendate = new Calendate();
        String time;
        // The hour pattern follows the system 24-hour setting. hh:mm has no AM/PM marker.
        if(DateFormat.is24HourFormat(context)) {
            time = calendate.formatSolar("HH:mm");
        } else {
            time = calendate.formatSolar("hh:mm");
        }
        String lTime = calendate.getlHour();
        String date = calendate.formatSolar("M月d日 EEEE");
        // The lunar date line is a fixed label followed by the lunar month and day strings joined
        // with no separator.
        String lDate = "农历 " + calendate.getlMonth() + calendate.getlDate();

        // The time goes in as an image drawn with the app's number typeface, sized from this
        // layout's own dimension.
        Bitmap timeBitmap = getTimeBitmap(context, time, R.dimen.appwidget_clock_4_2_time);
        remoteView.setImageViewBitmap(R.id.appwidget_clock_4_2_time, timeBitmap);
        remoteView.setTextViewText(R.id.appwidget_clock_4_2_lunar_time, lTime);
        // The long weekday word in the formatted date is replaced by its short form.
        remoteView.setTextViewText(R.id.appwidget_clock_4_2_date, date.replace("星期", "周"));
        remoteView.setTextViewText(R.id.appwidget_clock_4_2_lunar_date, lDate);

        Weather weather = MyApplication.sharedApplication().getWeather();
        // Entry 0 of the forecast list supplies the range, so at least one forecast is required.
        if (weather != null && weather.getForecasts().size() > 0) {

            weather.generate();

            String typeStr = weather.getType();
            String typeCode = WeatherUtil.weatherToCode(typeStr);
            String dOrN = weather.getdOrN();

            int style = preferences.getInt("appwidget_style_" + appWidgetId, 0);
            // Style 0 fills icon0 from the widget icon set. Any other value fills icon1 from the
            // regular set.
            if (style == 0) {
                remoteView.setImageViewResource(R.id.appwidget_clock_4_2_weather_icon0,
                        WeatherUtil.getWidgetWeatherIcon(context, typeCode, dOrN));
            } else {
                remoteView.setImageViewResource(R.id.appwidget_clock_4_2_weather_icon1,
                        WeatherUtil.getWeatherIcon(context, typeCode, dOrN));
            }

            String wenDu = weather.getWenDu() + "°";
            // Wind direction and force are joined with no space, and humidity gets a fixed label
            // prefix.
            String wind = weather.getFengXiang() + weather.getFengLi();
            String shiDu = "湿度" + weather.getShiDu();

            Weather.Forecast forecast = weather.getForecasts().get(0);
            // Unlike the 4x1 clock, the weather type leads and a single ℃ ends the line. For high
            // "X 28℃" and low "X 19℃" this gives "<type> 28~19℃", using the second space-separated
            // token of each bound.
            String range = typeStr + " " + forecast.getHigh().split(" ")[1].replace("℃", "")
                    + "~" + forecast.getLow().split(" ")[1].replace("℃", "") + "℃";

            remoteView.setViewVisibility(R.id.appwidget_clock_4_2_location_icon, View.VISIBLE);
            remoteView.setTextViewText(R.id.appwidget_clock_4_2_temperature, wenDu);
            remoteView.setTextViewText(R.id.appwidget_clock_4_2_wind_humidity, wind + " " + shiDu);
            remoteView.setTextViewText(R.id.appwidget_clock_4_2_weather_area, range);

            String location = weather.getName();
            if (location != null) {
                remoteView.setTextViewText(R.id.appwidget_clock_4_2_location, location);
            }

            Weather.Environment environment = weather.getEnvironment();
            // The quality word and AQI value are written only when environment data is present.
            if (environment != null) {
                remoteView.setTextViewText(R.id.appwidget_clock_4_2_aqi,
                        environment.getQuality() + " " + environment.getAqi());
            }
        }

        // While a weather refresh runs, the spinner shows and the button is disabled. Otherwise
        // the refresh icon shows and a tap starts WeatherService.
        if (MyApplication.sharedApplication().isWeatherWidgetUpdating()) {
            remoteView.setViewVisibility(R.id.appwidget_refresh_icon, View.GONE);
            remoteView.setViewVisibility(R.id.appwidget_refresh_progress, View.VISIBLE);
            remoteView.setBoolean(R.id.appwidget_refresh_button, "setEnabled", false);
        } else {
            remoteView.setViewVisibility(R.id.appwidget_refresh_icon, View.VISIBLE);
            remoteView.setViewVisibility(R.id.appwidget_refresh_progress, View.GONE);
            remoteView.setBoolean(R.id.appwidget_refresh_button, "setEnabled", true);
            // Request code 0 with FLAG_UPDATE_CURRENT makes all instances share one PendingIntent
            // for this service intent.
            remoteView.setOnClickPendingIntent(R.id.appwidget_refresh_button, PendingIntent.getService(
                    context, 0, new Intent(context, WeatherService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
    }

    /**
     * resId is a dimension resource giving the text size in pixels. For size 90, the bitmap is the
     * text width plus 2*10px wide and 120px tall, and the baseline at y=90 leaves room below for
     * descenders and the shadow.
     */
    public static Bitmap getTimeBitmap(Context context, String time, int resId) {
        Resources resources = context.getResources();
        int size = resources.getDimensionPixelSize(resId);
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
        canvas.drawText(time, offsetX, size, paint);

        return bitmap;
    }
}
