/*
 * Exercises the home-screen widgets and the status-bar notifications under Robolectric. Widgets
 * are placed as a launcher would place them: each is bound to its provider under a fresh id and
 * sent an update broadcast. After the main looper is drained, the view the provider pushed is read
 * back from the shadow AppWidgetManager. Clicks on that view, pending-intent sends and broadcasts
 * drive further updates, and each is followed by idle() so that receivers run before assertions.
 * List-style widgets are checked through their RemoteViewsFactory, whose views are applied to real
 * views and read as text.
 */
package com.dalvetia.calendar;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetia.calendar.activity.AddEventRemindActivity;
import com.dalvetia.calendar.activity.AppWidgetConfigure;
import com.dalvetia.calendar.activity.SettingNotificationActivity;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.response.Weather;
import com.dalvetia.calendar.provider.Calendar4_4AppWidgetProvider;
import com.dalvetia.calendar.provider.Calendar4_4MonthService;
import com.dalvetia.calendar.provider.Clock4_1AppWidgetProvider;
import com.dalvetia.calendar.provider.Clock4_2AppWidgetProvider;
import com.dalvetia.calendar.provider.Weather4_1AppWidgetProvider;
import com.dalvetia.calendar.provider.Weather4_1Service;
import com.dalvetia.calendar.service.CoreService;
import com.dalvetia.calendar.service.LunarService;
import com.dalvetia.calendar.service.WeatherService;
import com.dalvetia.calendar.task.WeatherTask;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends AppTest {
    /**
     * Action of the calendar widget's day-cell template broadcast; it is used only to look up that
     * PendingIntent.
     */
    private static final String CALENDAR_UPDATE = "com.dalvetia.calendar.action.APPWIDGET_CALENDAR_UPDATE";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadowed by Robolectric; it records bound widgets and the views providers push to them.
     */
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Incremented by place() before use, so placed widgets get ids 1, 2, … within a test. The
     * configure test reads it as the id of the widget it just placed.
     */
    private int lastId;

    /**
     * Runs every task queued on the main looper, so broadcasts, posted updates and clicks take
     * effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Places a widget as a launcher does: binds it to its provider, then sends the provider its update. */
    private View place(Class<?> provider) {
        // A bare provider info naming only the provider is enough for the shadow to bind the
        // widget.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        shadowOf(widgets).addBoundWidget(++lastId, info);
        // The broadcast is made explicit with the provider component, so only that provider
        // receives the update, and only for the new id.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{lastId}));
        idle();
        // Returns the view applied from the provider's last RemoteViews for this id. Later updates
        // change this same view, so tests keep reading it after clicks.
        return shadowOf(widgets).getViewFor(lastId);
    }

    /**
     * Mirrors the weather fetch path: it stores the location, refreshes and waits until the
     * application holds a weather, which it returns for comparison.
     */
    private Weather fetchWeather() throws Exception {
        Preferences.put(app, "location_name", "北京");
        Preferences.put(app, "location_district", "北京");
        WeatherTask.refreshWeather(app);
        waitFor(() -> MyApplication.sharedApplication().getWeather() != null);
        return MyApplication.sharedApplication().getWeather();
    }

    /**
     * Uses the list's child index as the row, which holds only while the list shows its first row
     * at the top.
     */
    private ToggleButton notificationToggle(Activity activity, int row) {
        ListView list = (ListView) activity.findViewById(R.id.setting_list);
        return (ToggleButton) list.getChildAt(row).findViewById(R.id.item_table_toggle);
    }

    /** Texts of the month grid's day cells, as the 4x4 widget's RemoteViewsService gives them. */
    private List<String> monthCells() {
        // The factory is built from a freshly created service; onCreate and then onDataSetChanged
        // must run before getCount reflects the month.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(Calendar4_4MonthService.class).create().get()
                .onGetViewFactory(new Intent());
        factory.onCreate();
        factory.onDataSetChanged();
        List<String> days = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            String day = text(factory.getViewAt(i).apply(app, null), R.id.item_appwidget_calendar_month_date);
            // Cells with an empty date text are skipped, so the count can be compared with the
            // number of days in the month.
            if (!day.isEmpty()) {
                days.add(day);
            }
        }
        return days;
    }

    @Test
    public void lunarNotificationShowsTodayAndFollowsTheDailyChange() {
        SettingNotificationActivity activity = Robolectric.buildActivity(SettingNotificationActivity.class).setup().get();
        // Turning row 0 on posts notification id 1 at once.
        notificationToggle(activity, 0).performClick();
        Calendate today = new Calendate(CalendarUtil.getCalendarAccurateToDate());
        View shown = shadowOf(notifications).getNotification(1).contentView.apply(app, null);
        // The expected text is the ganzhi month and day, joined with two spaces after 月.
        assertEquals(today.getGzMonth() + "月  " + today.getGzDate() + "日", text(shown, R.id.notification_lunar_remote_month_date));

        // The notification is cleared first so that its return proves the daily change re-posts
        // it.
        notifications.cancelAll();
        app.sendBroadcast(new Intent("com.dalvetia.calendar.action.LUNAR_CHANGE"));
        idle();
        // The LUNAR_CHANGE receiver starts LunarService instead of updating the notification
        // itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LunarService.class.getName(), service.getComponent().getClassName());
        // Creating and destroying the service runs its whole lifecycle, which posts the
        // notification again.
        Robolectric.buildService(LunarService.class, service).create().destroy();
        assertNotNull(shadowOf(notifications).getNotification(1));

        idle();
        notificationToggle(activity, 0).performClick();
        assertNull(shadowOf(notifications).getNotification(1));
        // with the notification off the daily change keeps no wake lock
        app.sendBroadcast(new Intent("com.dalvetia.calendar.action.LUNAR_CHANGE"));
        idle();
        // Either no wake lock was created or the latest one has already been released.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock == null || !lock.isHeld());
    }

    @Test
    public void weatherNotificationShowsTheStoredWeatherAndGoesWhenOff() throws Exception {
        Weather weather = fetchWeather();
        SettingNotificationActivity activity = Robolectric.buildActivity(SettingNotificationActivity.class).setup().get();
        // Row 1 posts notification id 2 from the weather already stored by fetchWeather.
        notificationToggle(activity, 1).performClick();
        View shown = shadowOf(notifications).getNotification(2).contentView.apply(app, null);
        assertEquals(weather.getWenDu() + "°", text(shown, R.id.notification_weather_remote_temp));
        assertEquals("北京", text(shown, R.id.notification_weather_remote_city));
        WeatherTask.requestWeather(app, "上海", "上海");              // a new place: the notification follows
        // The notification is updated asynchronously after the new fetch, so the test waits for
        // the city text to change.
        waitFor(() -> text(shadowOf(notifications).getNotification(2).contentView.apply(app, null),
                R.id.notification_weather_remote_city).equals("上海"));

        // Drains pending updates so that none re-posts the notification after the toggle turns it
        // off.
        idle();
        notificationToggle(activity, 1).performClick();
        assertNull(shadowOf(notifications).getNotification(2));
    }

    @Test
    public void calendarWidgetDrawsTheMonthMovesAndSelectsADay() throws Exception {
        Robolectric.buildService(CoreService.class).create();       // it too hears the widget's taps
        View widget = place(Calendar4_4AppWidgetProvider.class);
        Calendar month = Calendar.getInstance();
        assertEquals(CalendarUtil.format(month, "yyyy年MM月"), text(widget, R.id.appwidget_calendar_4_4_month));
        // Only cells with a date are counted, so they match the days of the shown month.
        assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), monthCells().size());

        widget.findViewById(R.id.appwidget_calendar_4_4_toright).performClick();
        idle();
        // Calendar.add rolls the year as well, so a December start expects January of the next
        // year.
        month.add(Calendar.MONTH, 1);
        assertEquals(CalendarUtil.format(month, "yyyy年MM月"), text(widget, R.id.appwidget_calendar_4_4_month));
        assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), monthCells().size());

        // A day cell's tap: the grid's template broadcast filled in with the cell's date.
        Calendar day = CalendarUtil.getCalendarAccurateToDate();
        // Builds the 15th of next month, which is the month now shown.
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, 15);
        // FLAG_NO_CREATE finds only the template PendingIntent that the provider registered with
        // request code 2 and this action. send() fills in the date extra as a tapped cell would.
        PendingIntent.getBroadcast(app, 2, new Intent(CALENDAR_UPDATE), PendingIntent.FLAG_NO_CREATE)
                .send(app, 0, new Intent().putExtra(Calendar4_4AppWidgetProvider.SELECT_DATE, day));
        idle();
        // The chosen day is stored as its millisecond time.
        assertEquals(day.getTimeInMillis(), PreferenceManager.getDefaultSharedPreferences(app).getLong("appwidget_select_date", 0));

        widget.findViewById(R.id.appwidget_calendar_4_4_today_layout).performClick();
        idle();
        // The today button returns the widget to the current month.
        assertEquals(CalendarUtil.format(Calendar.getInstance(), "yyyy年MM月"), text(widget, R.id.appwidget_calendar_4_4_month));

        widget.findViewById(R.id.appwidget_calendar_4_4_add).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(AddEventRemindActivity.class.getName(), add.getComponent().getClassName());
    }

    @Test
    public void clockWidgetsShowTimeDateAndWeatherAndRefresh() throws Exception {
        Weather weather = fetchWeather();
        View small = place(Clock4_1AppWidgetProvider.class);
        View big = place(Clock4_2AppWidgetProvider.class);
        Calendar now = Calendar.getInstance();
        // The pattern yields the weekday in full, for example 星期四, and replacing 星期 with 周 gives
        // the short form 周四.
        assertEquals(CalendarUtil.format(now, "M月d日 EEEE").replace("星期", "周"), text(small, R.id.appwidget_clock_4_1_date));
        // The time is drawn as an image, so only the presence of a drawable is checked.
        assertNotNull(((ImageView) small.findViewById(R.id.appwidget_clock_4_1_time)).getDrawable());
        assertEquals(weather.getWenDu() + "°", text(small, R.id.appwidget_clock_4_1_temperature));
        assertEquals("北京", text(small, R.id.appwidget_clock_4_1_location));
        Calendate today = new Calendate();
        // Lunar month and day names are joined directly after the 农历 prefix.
        assertEquals("农历 " + today.getlMonth() + today.getlDate(), text(big, R.id.appwidget_clock_4_2_lunar_date));
        assertEquals(weather.getEnvironment().getQuality() + " " + weather.getEnvironment().getAqi(), text(big, R.id.appwidget_clock_4_2_aqi));

        // Clears earlier started services, such as those started by the placements, so the next
        // one is the refresh's.
        shadowOf(app).clearStartedServices();
        small.findViewById(R.id.appwidget_refresh_button).performClick();
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(WeatherService.class.getName(), refresh.getComponent().getClassName());
    }

    @Test
    public void weatherWidgetListsTheForecastDays() throws Exception {
        Weather weather = fetchWeather();
        place(Weather4_1AppWidgetProvider.class);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(Weather4_1Service.class).create().get()
                .onGetViewFactory(new Intent().putExtra("style", 0));
        factory.onDataSetChanged();
        // The list shows at most five forecast days, or fewer if the weather has fewer.
        assertEquals(Math.min(5, weather.getForecasts().size()), factory.getCount());
        View first = factory.getViewAt(0).apply(app, null);
        assertEquals("今天", text(first, R.id.item_appwidget_weather_4_1_grid_time));
        Weather.Forecast forecast = weather.getForecasts().get(0);
        // The expected temperature takes the second space-separated token of the high and low
        // texts and turns ℃ into °. A token of 2℃ for the high and -8℃ for the low gives 2°/-8°.
        assertEquals(forecast.getHigh().split(" ")[1].replace("℃", "°") + "/" + forecast.getLow().split(" ")[1].replace("℃", "°"),
                text(first, R.id.item_appwidget_weather_4_1_grid_temp));
        assertEquals("明天", text(factory.getViewAt(1).apply(app, null), R.id.item_appwidget_weather_4_1_grid_time));
    }

    @Test
    public void configureStoresAlphaAndStyleAndRedrawsTheWidget() {
        View widget = place(Clock4_1AppWidgetProvider.class);
        // The configure screen takes the widget id from the standard extra and stores its settings
        // under keys suffixed with that id.
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, lastId);
        AppWidgetConfigure activity = Robolectric.buildActivity(AppWidgetConfigure.class, intent).setup().get();
        ((SeekBar) activity.findViewById(R.id.appwidget_configure_seekbar)).setProgress(40);
        // The second style option is stored as style 1.
        activity.findViewById(R.id.appwidget_configure_style_type2).performClick();
        activity.findViewById(R.id.sheet_done_button).performClick();

        assertEquals(40, PreferenceManager.getDefaultSharedPreferences(app).getInt("appwidget_alpha_" + lastId, 0));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("appwidget_style_" + lastId, 0));
        // The widget view from place() is updated in place, so its background alpha shows that the
        // widget was redrawn after the done button.
        assertEquals(153, ((ImageView) widget.findViewById(R.id.appwidget_bg)).getImageAlpha());

        // A confirmation dialog appears after done; cancelling it still leaves the activity with
        // RESULT_OK.
        ZPAlertDialog dialog = (ZPAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_cancel_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
