/*
 * Builds two ongoing notifications: a weather bar from the application's cached Weather and a
 * lunar bar from today's Calendate. Each is filled into RemoteViews and handed to
 * NotificationUtil.showOngoing with its own id and channel. The weather bar opens
 * WeatherDetailActivity and has no expanded view. The lunar bar adds an expanded view whose
 * festival line opens a web page built from the stored 互动百科 tool, and whose body opens
 * LunarDetailActivity. getFontBitmap renders the lunar day in the app's typeface as a bitmap used
 * by both lunar layouts.
 */
package com.dalvetia.calendar.utils.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.RemoteViews;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.LunarDetailActivity;
import com.dalvetia.calendar.activity.WeatherDetailActivity;
import com.dalvetia.calendar.activity.WebBrowserActivity;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.response.Tool;
import com.dalvetia.calendar.bean.response.Weather;
import com.dalvetia.calendar.dao.ToolDao;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.utils.FestivalUtil;
import com.dalvetia.calendar.utils.NotificationUtil;
import com.dalvetia.calendar.utils.WeatherUtil;
import com.dalvetia.calendar.values.Notifications;

/**
 * 任务栏通知帮助类
 */
public class NotificationHelper {
    // 日历天气
    public static final String REMOTE_WEATHER_CHANNEL_ID = "remote_weather";
    /**
     * These are the channel ids passed to showOngoing for the lunar bar and the weather bar.
     */
    private static final String LUNAR_CHANNEL_ID = "lunar";
    private static final String WEATHER_CHANNEL_ID = "weather";

    /**
     * 显示天气任务栏
     * @param c  上下文
     */
    public static void showWeatherNotification(Context c) {
        Weather currentWeather = MyApplication.sharedApplication().getWeather();
        // With no weather loaded yet, this returns before any notification call, so an existing
        // weather bar is left untouched.
        if (currentWeather == null) {
            return;
        }

        RemoteViews remoteViews = new RemoteViews(c.getPackageName(),
                R.layout.notification_weather_remote);

        // 天气icon
        currentWeather.generate();
        // generate() runs before getdOrN and getType are read. The type string is mapped to a
        // code, then with day or night to an icon, which also serves as the small icon.
        String dOrN = currentWeather.getdOrN();
        String weatherStr = currentWeather.getType();
        String weatherCode = WeatherUtil.weatherToCode(weatherStr);
        int weatherIcon = WeatherUtil.getWeatherIcon(c, weatherCode, dOrN);

        // 天气温度
        String temp = currentWeather.getWenDu() + "°";
        // Today's date comes from CalendarUtil.getCalendarAccurateToDate, and the lunar month and
        // day are joined with no separator.
        Calendate calendate = new Calendate(CalendarUtil.getCalendarAccurateToDate());

        // 阴历
        String lunarStr = calendate.getlMonth() + calendate.getlDate();
        // 最新天气状况  temp ~~ temp
        Weather.Forecast forecast = currentWeather.getForecasts().get(0);
        // Needs at least one forecast, and high/low strings whose second space-separated token
        // holds the value; ℃ is removed from each. For example, type 晴 with high "高温 30℃" and low
        // "低温 20℃" gives "晴 30~20℃".
        String weatherTemp = weatherStr
                + " "
                + forecast.getHigh().split(" ")[1].replace("℃", "") + "~"
                + forecast.getLow().split(" ")[1].replace("℃", "")
                + "℃";

        // 节日
        String festivalStr = null;
        int fSize = calendate.getFetivals().size();
        int sSize = calendate.getSolarTerms().size();
        // The last festival wins over any solar term. With neither, festivalStr stays null and the
        // festival view keeps its layout text.
        if (calendate.getFetivals().size() > 0) {
            festivalStr = calendate.getFetivals().get(fSize - 1);
        } else if (calendate.getSolarTerms().size() > 0) {
            festivalStr = calendate.getSolarTerms().get(sSize - 1);
        }

        remoteViews.setImageViewResource(R.id.notification_weather_remote_icon, weatherIcon);
        remoteViews.setTextViewText(R.id.notification_weather_remote_temp, temp);
        remoteViews.setTextViewText(R.id.notification_weather_remote_lunar, lunarStr);
        remoteViews.setTextViewText(R.id.notification_weather_remote_weat, weatherTemp);
        if (festivalStr != null) {
            remoteViews.setTextViewText(R.id.notification_weather_remote_festival, festivalStr);
        }

        // 城市
        String cityStr = currentWeather.getName();
        // City and AQI views are set only when present. AQI text is the quality followed by the
        // aqi value, and getAqiBg picks the background from the aqi.
        if (cityStr != null) {
            remoteViews.setTextViewText(R.id.notification_weather_remote_city, cityStr);
        }

        // AQI
        Weather.Environment environment = currentWeather.getEnvironment();
        if (environment != null) {
            String aqiStr = environment.getQuality() + environment.getAqi();
            int aqiBg = WeatherUtil.getAqiBg(environment.getAqi());
            remoteViews.setTextViewText(R.id.notification_weather_remote_aqi, aqiStr);
            remoteViews.setInt(R.id.notification_weather_remote_aqi, "setBackgroundResource", aqiBg);
        }

        Intent intent = new Intent(c, WeatherDetailActivity.class);
        // The null argument means no expanded view; tapping the bar opens WeatherDetailActivity.
        NotificationUtil.showOngoing(c,
                remoteViews,
                null,
                intent,
                weatherIcon,
                Notifications.WEATHER_ONGOING,
                WEATHER_CHANNEL_ID,
                false);
    }

    /**
     * 显示阴历任务栏
     * @param c 上下文
     */
    public static void showLunarNotification(Context c) {
        // 显示阴历的通知栏
        RemoteViews remoteViews = new RemoteViews(c.getPackageName(),
                R.layout.notification_lunar_remote);
        RemoteViews bigRemoteViews = new RemoteViews(c.getPackageName(),
                R.layout.notification_lunar_bigremote);

        // Both lunar layouts are filled from this single Calendate, so the small and expanded
        // views show the same day.
        Calendate calendate = new Calendate(CalendarUtil.getCalendarAccurateToDate());

        String dateStr = calendate.getlDate();
        String yearAndMonth = calendate.getGzYear()
                + calendate.getAnimalYear() + "年  "
                + calendate.getlMonth() + calendate.getMonthBigOrSmall();
        String monthAndDay = calendate.getGzMonth() + "月  " + calendate.getGzDate() + "日";
        String festivalStr = null;
        int fSize = calendate.getFetivals().size();
        int sSize = calendate.getSolarTerms().size();
        // Same choice as in the weather bar: the last festival, else the last solar term, else
        // null.
        if (calendate.getFetivals().size() > 0) {
            festivalStr = calendate.getFetivals().get(fSize - 1);
        } else if (calendate.getSolarTerms().size() > 0) {
            festivalStr = calendate.getSolarTerms().get(sSize - 1);
        }

        String shouldStr = calendate.getShouldString();
        String avoidStr = calendate.getAvoidString();

        // 大字体
        remoteViews.setImageViewBitmap(R.id.notification_lunar_remote_date,
                getFontBitmap(c, dateStr));
        remoteViews.setTextViewText(R.id.notification_lunar_remote_year_month, yearAndMonth);
        remoteViews.setTextViewText(R.id.notification_lunar_remote_month_date, monthAndDay);

        // 显示阴历的大通知栏
        bigRemoteViews.setImageViewBitmap(R.id.notification_lunar_bigremote_date,
                getFontBitmap(c, dateStr));
        bigRemoteViews.setTextViewText(R.id.notification_lunar_bigremote_year_month, yearAndMonth);
        bigRemoteViews
                .setTextViewText(R.id.notification_lunar_bigremote_month_date, monthAndDay);

        String historyStr = c.getResources().getString(R.string.history_today);
        // With no festival, the expanded line shows the history-today string instead of a long
        // festival name.
        String bigFestivalStr = (festivalStr != null)
                ? FestivalUtil.getFestivalLongName(festivalStr) : historyStr;
        bigRemoteViews.setTextViewText(R.id.notification_lunar_bigremote_festival, bigFestivalStr);

        // When the history string is shown, the search term becomes the solar date in M月d日 form,
        // such as 3月8日; otherwise it is the festival's long name.
        String searchStr = bigFestivalStr.equals(historyStr)
                ? calendate.formatSolar("M月d日") : bigFestivalStr;
        ToolDao dao = new ToolDao(c);
        // The 互动百科 tool row must exist, because its url and js are read with no null check. The
        // page address is the tool url with the search term appended.
        Tool tool = dao.selectTool("互动百科");
        Intent intent = new Intent(c, WebBrowserActivity.class);
        intent.putExtra("title_key", searchStr);
        intent.putExtra("url_key", tool.getUrl() + searchStr);
        intent.putExtra("js_key", tool.getJs());
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
        // replaces its extras with the latest search term.
        PendingIntent festivalDetailIntent = PendingIntent.getActivity(c, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        bigRemoteViews.setOnClickPendingIntent(R.id.notification_lunar_bigremote_festival,
                festivalDetailIntent);

        bigRemoteViews.setTextViewText(R.id.notification_lunar_bigremote_should, shouldStr);
        bigRemoteViews.setTextViewText(R.id.notification_lunar_bigremote_avoid, avoidStr);

        Intent lunarIntent = new Intent(c, LunarDetailActivity.class);
        // The whole Calendate is passed to LunarDetailActivity as an extra.
        lunarIntent.putExtra("calendate", calendate);
        NotificationUtil.showOngoing(c,
                remoteViews,
                bigRemoteViews,
                lunarIntent,
                R.mipmap.icon_notification,
                Notifications.LUNAR_ONGOING,
                LUNAR_CHANNEL_ID,
                true);
    }

    /**
     * 绘制阴历大字体日期
     * @param c 上下文
     * @param str 要绘制的字符串
     * @return 绘制的图片
     */
    private static Bitmap getFontBitmap(Context c, String str) {
        // Padding is a ninth of the text size on each side, height is textSize / 0.75, and the
        // baseline sits at textSize. For example, textSize 54 px gives padding 6, width of the
        // measured text plus 12, and height 72, leaving 18 px below the baseline.
        Resources resources = c.getResources();
        int textSize = resources.getDimensionPixelSize(R.dimen.lunar_main_date);
        int padding = textSize / 9;

        // 初始化画笔
        Paint paint = new Paint();
        Typeface typeface = MyApplication.sharedApplication().getLunarNumberFace();
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setColor(resources.getColor(R.color.lunar_main_text_red));
        paint.setTextSize(textSize);

        int w = (int) (paint.measureText(str) + padding * 2);
        // 28sp大概是21dp的高度
        int h = (int) (textSize / 0.75);

        // ARGB_4444 keeps transparency around the glyphs at half the memory of ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(str, padding, textSize, paint);

        return bitmap;
    }
}
