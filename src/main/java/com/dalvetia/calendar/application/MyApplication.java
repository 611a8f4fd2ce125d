/*
 * Process-wide store reached through the static sharedApplication(), which is set in onCreate.
 * onCreate loads the first-day-of-week setting and the holiday and workday tables from HolidayDao,
 * seeds card and alarm-id preferences on first run, reads the login state and restores the last
 * saved weather json. Other components push fetched data in through setters and then call the
 * matching notify method, which hands the stored value to each registered listener. Weather is
 * also saved to preferences, turned into a date-to-icon map and broadcast inside the app's own
 * package.
 */
package com.dalvetia.calendar.application;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.dalvetia.calendar.bean.Month;
import com.dalvetia.calendar.bean.Week;
import com.dalvetia.calendar.bean.response.Advertisement;
import com.dalvetia.calendar.bean.response.Holiday;
import com.dalvetia.calendar.bean.response.Jest;
import com.dalvetia.calendar.bean.response.News;
import com.dalvetia.calendar.bean.response.NewsChannel;
import com.dalvetia.calendar.bean.response.Weather;
import com.dalvetia.calendar.dao.HolidayDao;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.utils.ChannelUtil;
import com.dalvetia.calendar.utils.WeatherUtil;
import com.dalvetia.calendar.utils.helpers.CardHelper;
import com.dalvetia.calendar.utils.helpers.OngoingBarHelper;
import com.dalvetia.calendar.values.Actions;
import com.dalvetia.calendar.values.Preferences;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 应用：全局的设置、数据（天气、节假日、笑话、新闻、广告）与各种数据到达的监听
 */
public class MyApplication extends Application {

    /**
     * Preference key for the raw weather json, so it can be parsed again after a restart.
     */
    private static final String WEATHER = "weather";

    /**
     * Assigned at the start of onCreate; null before the Application has been created.
     */
    private static MyApplication instance;

    private boolean isSundayFirst;
    private boolean isLogin;
    private boolean isNewApk;
    private boolean isShowZXFAd;
    private boolean isWeatherWidgetUpdating;

    /**
     * Filled once in onCreate; a later dao row with the same date replaces an earlier one.
     */
    private Map<String, Integer> holiday;
    private List<String> workdays;

    private Weather weather;
    private long weatherUpdateTime;
    /**
     * Replaced as a whole by loadWeather; null until weather has been loaded at least once.
     */
    private Map<Calendar, Integer> weatherMap;
    /**
     * Decoded icons keyed by drawable resource id, filled lazily by getWeatherBitmap and emptied
     * by clearCache.
     */
    private Map<Integer, Bitmap> weatherBitmaps = new HashMap<>();

    private List<Jest> jests;
    private List<Advertisement> advertisements;
    private Map<String, List<News>> newsesMap;
    private Map<Integer, NewsChannel> newsChannelMap;

    /**
     * Plain ArrayLists: adding the same listener twice means it is notified twice, and remove
     * drops only one copy.
     */
    private List<OnEventReceiveListener> onEventReceiveListeners = new ArrayList<>();
    private List<OnWeatherReceiveListener> onWeatherReceiveListeners = new ArrayList<>();
    private List<OnAdvertisementReceiveListener> onAdvertisementReceiveListeners = new ArrayList<>();
    private List<OnJestReceiveListener> onJestReceiveListeners = new ArrayList<>();
    private List<OnNewsReceiveListener> onNewsReceiveListeners = new ArrayList<>();
    private List<OnNewApkReceiveListener> onNewApkReceiveListeners = new ArrayList<>();
    private List<OnSkinChangeListener> onSkinChangeListeners = new ArrayList<>();
    /**
     * A single slot; setting a new listener replaces the previous one.
     */
    private OnCalendarFirstDayChangeListener onCalendarFirstDayChangeListener;

    public static MyApplication sharedApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so sharedApplication() is non-null for anything called later in this method.
        instance = this;
        SkinManager.getInstance().init(this);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to Sunday first when the preference was never written.
        isSundayFirst = sp.getBoolean(Preferences.SUNDAY_FIRST, true);
        // Runs after isSundayFirst is loaded, matching the reset that setSundayFirst does after a
        // change.
        Week.resetWeek();

        HolidayDao holidayDao = new HolidayDao(this);
        holiday = new HashMap<>();
        for (Holiday h : holidayDao.selectHolidays()) {
            holiday.put(h.getDate(), h.getType());
        }
        workdays = new ArrayList<>();
        for (Holiday h : holidayDao.selectWorkdays()) {
            workdays.add(h.getDate());
        }
        // yyyy-MM-dd strings sort by date.
        Collections.sort(workdays);

        // Only runs when no CARDS preference exists yet.
        if (!sp.contains(Preferences.CARDS)) {
            CardHelper.initCard(this);
        }
        // The repeating lunar, weather and festival alarms are kept under these event ids.
        for (String key : new String[]{Preferences.LUNAR_ALARM_ID, Preferences.WEATHER_ALARM_ID, Preferences.FESTIVAL_ALARM_ID}) {
            // Each id is created once and then kept, so later starts reuse the stored id.
            if (!sp.contains(key)) {
                Preferences.put(this, key, UUID.randomUUID().toString());
            }
        }

        resetLoginState();

        // Restores the last weather without a network call; loadWeather stamps weatherUpdateTime
        // with the current time, so after a restart it shows the load time, not the fetch time.
        String weatherJson = sp.getString(WEATHER, null);
        if (weatherJson != null) {
            loadWeather(weatherJson);
        }
    }

    // ---------------- 渠道 ----------------

    public boolean isStore() {
        // A new ChannelUtil is built on each call, and a null channel gives false.
        return "tencent".equals(new ChannelUtil().getChannel(this));
    }

    public boolean isBaidu() {
        return "baidu".equals(new ChannelUtil().getChannel(this));
    }

    // ---------------- 登录 ----------------

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * 登录、退出后重新读取登录状态
     */
    public void resetLoginState() {
        // Logged in means a USER_ID preference exists, whatever its value, even an empty string.
        isLogin = PreferenceManager.getDefaultSharedPreferences(this).getString(Preferences.USER_ID, null) != null;
    }

    // ---------------- 一周的第一天 ----------------

    public boolean isSundayFirst() {
        return isSundayFirst;
    }

    public void setSundayFirst(boolean sundayFirst) {
        // Only the in-memory flag changes here; Week and Month are reset before the listener is
        // told.
        isSundayFirst = sundayFirst;
        Week.resetWeek();
        Month.resetMonth();
        if (onCalendarFirstDayChangeListener != null) {
            onCalendarFirstDayChangeListener.onCalendarFirstDayChange(sundayFirst);
        }
    }

    public void setOnCalendarFirstDayChangeListener(OnCalendarFirstDayChangeListener listener) {
        onCalendarFirstDayChangeListener = listener;
    }

    /**
     * Clears the slot no matter which listener was registered.
     */
    public void removeOnCalendarFirstDayChangeListener() {
        onCalendarFirstDayChangeListener = null;
    }

    // ---------------- 节假日 ----------------

    /**
     * yyyy-MM-dd → 1 休息日 / 2 调休上班
     */
    public Map<String, Integer> getHoliday() {
        return holiday;
    }

    /**
     * 调休上班的日期 yyyy-MM-dd，升序
     */
    public List<String> getWorkdays() {
        return workdays;
    }

    // ---------------- 字体、皮肤 ----------------

    public Typeface getLunarNumberFace() {
        return Typeface.DEFAULT_BOLD;
    }

    public Typeface getLunarSaFace() {
        return Typeface.DEFAULT;
    }

    public Typeface getWidgetNumberFace() {
        return Typeface.DEFAULT;
    }

    public int getTintColor() {
        // Looks up the colour named "tint" in whichever skin SkinManager currently has loaded.
        return SkinManager.getInstance().getResourceManager().getColor("tint");
    }

    public void addOnSkinChangeListener(OnSkinChangeListener listener) {
        onSkinChangeListeners.add(listener);
    }

    public void removeOnSkinChangeListener(OnSkinChangeListener listener) {
        onSkinChangeListeners.remove(listener);
    }

    public void notifySkinChange() {
        // Iterates over a copy so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException; every notify method below does the same.
        for (OnSkinChangeListener listener : new ArrayList<>(onSkinChangeListeners)) {
            listener.onSkinChange();
        }
    }

    /**
     * 清除界面用的缓存（月、周、天气小图标）；天气与节假日数据保留
     */
    public void clearCache() {
        Month.clear();
        Week.resetWeek();
        weatherBitmaps.clear();
    }

    // ---------------- 事项同步 ----------------

    public void addOnEventReceiveListeners(OnEventReceiveListener listener) {
        onEventReceiveListeners.add(listener);
    }

    public void removeOnEventReceiveListeners(OnEventReceiveListener listener) {
        onEventReceiveListeners.remove(listener);
    }

    public void notifyEventReceive() {
        for (OnEventReceiveListener listener : new ArrayList<>(onEventReceiveListeners)) {
            listener.onEventReceive();
        }
    }

    public void notifyEventReceiveError(int resId) {
        // Resolves the string resource, then reuses the String overload, so listeners always
        // receive text.
        notifyEventReceiveError(getString(resId));
    }

    public void notifyEventReceiveError(String msg) {
        for (OnEventReceiveListener listener : new ArrayList<>(onEventReceiveListeners)) {
            listener.onEventReceiveError(msg);
        }
    }

    // ---------------- 天气 ----------------

    /**
     * 保存天气 json（重启后仍可用），并解析
     */
    public void setWeather(String json) {
        // Saved before parsing, so the stored json is what onCreate parses on the next start.
        Preferences.put(this, WEATHER, json);
        loadWeather(json);
    }

    /**
     * Parses the weather and maps today and the following days to the small icon of their day
     * weather. Map keys are midnight, Sunday-first calendars, as Calendate looks them up.
     */
    private void loadWeather(String json) {
        weather = new Weather(json);
        Map<Calendar, Integer> map = new HashMap<>();
        // Forecast i maps to today plus i days; for example, three forecasts give today, tomorrow
        // and the day after.
        Calendar today = CalendarUtil.getCalendarAccurateToDate();
        List<Weather.Forecast> forecasts = weather.getForecasts();
        for (int i = 0; i < forecasts.size(); i++) {
            Calendar day = CalendarUtil.addDate(today, i);
            // Calendar.equals and hashCode include the first day of the week, so a lookup only
            // matches with a Sunday-first calendar for the same instant.
            day.setFirstDayOfWeek(Calendar.SUNDAY);
            map.put(day, WeatherUtil.getSmallWeatherIcon(this, WeatherUtil.weatherToCode(forecasts.get(i).getDayType()), "d"));
        }
        // Built in a local map and swapped in at the end, so getWeatherMap never returns a
        // half-filled map.
        weatherMap = map;
        weatherUpdateTime = System.currentTimeMillis();
    }

    public Weather getWeather() {
        return weather;
    }

    public long getWeatherUpdateTime() {
        return weatherUpdateTime;
    }

    public Map<Calendar, Integer> getWeatherMap() {
        return weatherMap;
    }

    /**
     * @param key 天气小图标的资源 id（getWeatherMap 的值），0 时为 null
     */
    public Bitmap getWeatherBitmap(int key) {
        // 0 is the value for days without an icon, so it returns null before any decode.
        if (key == 0) {
            return null;
        }
        Bitmap bitmap = weatherBitmaps.get(key);
        if (bitmap == null) {
            // Each resource id is decoded once and then reused until clearCache empties the cache.
            bitmap = BitmapFactory.decodeResource(getResources(), key);
            weatherBitmaps.put(key, bitmap);
        }
        return bitmap;
    }

    public boolean isWeatherWidgetUpdating() {
        return isWeatherWidgetUpdating;
    }

    public void setWeatherWidgetUpdating(boolean weatherWidgetUpdating) {
        isWeatherWidgetUpdating = weatherWidgetUpdating;
    }

    public void addOnWeatherReceiveListeners(OnWeatherReceiveListener listener) {
        onWeatherReceiveListeners.add(listener);
    }

    public void removeOnWeatherReceiveListeners(OnWeatherReceiveListener listener) {
        onWeatherReceiveListeners.remove(listener);
    }

    /**
     * 通知监听者，并发出广播 WEATHER_RECEIVE（插件、常驻服务）
     */
    public void notifyWeatherReceive() {
        for (OnWeatherReceiveListener listener : new ArrayList<>(onWeatherReceiveListeners)) {
            // Passes the current weather, which is null if nothing has been loaded yet.
            listener.onWeatherReceive(weather);
        }
        // setPackage limits delivery to receivers in this app; the ongoing notification is then
        // refreshed as well.
        sendBroadcast(new Intent(Actions.WEATHER_RECEIVE).setPackage(getPackageName()));
        OngoingBarHelper.notificationWeather(this);
    }

    public void notifyWeatherReceiveError(int resId) {
        notifyWeatherReceiveError(getString(resId));
    }

    public void notifyWeatherReceiveError(String msg) {
        for (OnWeatherReceiveListener listener : new ArrayList<>(onWeatherReceiveListeners)) {
            listener.onWeatherReceiveError(msg);
        }
    }

    // ---------------- 广告 ----------------

    public List<Advertisement> getAdvertisements() {
        return advertisements;
    }

    public void setAdvertisements(List<Advertisement> advertisements) {
        this.advertisements = advertisements;
    }

    public boolean isShowZXFAd() {
        return isShowZXFAd;
    }

    public void setShowZXFAd(boolean showZXFAd) {
        isShowZXFAd = showZXFAd;
    }

    public void addOnAdvertisementReceiveListeners(OnAdvertisementReceiveListener listener) {
        onAdvertisementReceiveListeners.add(listener);
    }

    public void removeOnAdvertisementReceiveListeners(OnAdvertisementReceiveListener listener) {
        onAdvertisementReceiveListeners.remove(listener);
    }

    public void notifyAdvertisementReceive() {
        for (OnAdvertisementReceiveListener listener : new ArrayList<>(onAdvertisementReceiveListeners)) {
            // Passes the list last given to setAdvertisements, or null if it was never set.
            listener.onAdvertisementReceive(advertisements);
        }
    }

    // ---------------- 笑话 ----------------

    public List<Jest> getJests() {
        return jests;
    }

    public void setJests(List<Jest> jests) {
        this.jests = jests;
    }

    public void addOnJestReceiveListeners(OnJestReceiveListener listener) {
        onJestReceiveListeners.add(listener);
    }

    public void removeOnJestReceiveListeners(OnJestReceiveListener listener) {
        onJestReceiveListeners.remove(listener);
    }

    public void notifyJestReceive() {
        for (OnJestReceiveListener listener : new ArrayList<>(onJestReceiveListeners)) {
            listener.onJestReceive(jests);
        }
    }

    // ---------------- 新闻 ----------------

    /**
     * 频道 id → 新闻列表
     */
    public Map<String, List<News>> getNewsesMap() {
        return newsesMap;
    }

    public void setNewsesMap(Map<String, List<News>> newsesMap) {
        this.newsesMap = newsesMap;
    }

    public void setNewses(String channelId, List<News> newses) {
        // The map is created lazily; only the given channel's list is replaced, and other channels
        // stay as they are.
        if (newsesMap == null) {
            newsesMap = new HashMap<>();
        }
        newsesMap.put(channelId, newses);
    }

    /**
     * 序号 → 频道
     */
    public Map<Integer, NewsChannel> getNewsChannelMap() {
        return newsChannelMap;
    }

    public void setNewsChannelMap(Map<Integer, NewsChannel> newsChannelMap) {
        this.newsChannelMap = newsChannelMap;
    }

    public void addOnNewsReceiveListeners(OnNewsReceiveListener listener) {
        onNewsReceiveListeners.add(listener);
    }

    public void removeOnNewsReceiveListeners(OnNewsReceiveListener listener) {
        onNewsReceiveListeners.remove(listener);
    }

    public void notifyNewsMapReceive() {
        for (OnNewsReceiveListener listener : new ArrayList<>(onNewsReceiveListeners)) {
            // Hands over the live map, not a copy, so listeners see later setNewses changes too.
            listener.onNewsMapReceive(newsesMap);
        }
    }

    // ---------------- 新版本 ----------------

    public boolean isNewApk() {
        return isNewApk;
    }

    public void setNewApk(boolean newApk) {
        isNewApk = newApk;
    }

    public void addOnNewApkReceiveListeners(OnNewApkReceiveListener listener) {
        onNewApkReceiveListeners.add(listener);
    }

    public void removeOnNewApkReceiveListeners(OnNewApkReceiveListener listener) {
        onNewApkReceiveListeners.remove(listener);
    }

    public void notifyNewApkReceive(boolean haveNewApk) {
        for (OnNewApkReceiveListener listener : new ArrayList<>(onNewApkReceiveListeners)) {
            // The argument is passed straight on; isNewApk only changes through setNewApk.
            listener.onNewApkReceive(haveNewApk);
        }
    }

    // ---------------- 监听接口 ----------------

    public interface OnEventReceiveListener {
        void onEventReceive();

        void onEventReceiveError(String msg);
    }

    public interface OnWeatherReceiveListener {
        void onWeatherReceive(Weather weather);

        void onWeatherReceiveError(String msg);
    }

    public interface OnAdvertisementReceiveListener {
        void onAdvertisementReceive(List<Advertisement> advertisements);
    }

    public interface OnJestReceiveListener {
        void onJestReceive(List<Jest> jests);
    }

    public interface OnNewsReceiveListener {
        void onNewsMapReceive(Map<String, List<News>> newsesMap);
    }

    public interface OnNewApkReceiveListener {
        void onNewApkReceive(boolean haveNewApk);
    }

    public interface OnCalendarFirstDayChangeListener {
        void onCalendarFirstDayChange(boolean isSundayFirst);
    }

    public interface OnSkinChangeListener {
        void onSkinChange();
    }
}
