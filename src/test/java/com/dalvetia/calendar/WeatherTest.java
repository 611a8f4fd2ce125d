/*
 * Drives the weather features end to end under Robolectric. Most tests store a location in
 * preferences, start a weather fetch and wait until the application holds the result. They then
 * build activities, dialogs or services and check the texts, started intents, alarms,
 * notifications and stub-server uploads that follow. Adapter views are measured and laid out
 * before their children are read or clicked, because an AdapterView that has not been laid out has
 * no child views. Each test steers the stubs through preferences and system properties, which it
 * sets before the code under test reads them.
 */
package com.dalvetia.calendar;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetia.calendar.activity.LocationSearchActivity;
import com.dalvetia.calendar.activity.SettingWeatherActivity;
import com.dalvetia.calendar.activity.WeatherAqiDetailActivity;
import com.dalvetia.calendar.activity.WeatherDetailActivity;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.service.DalvetiaPushIntentService;
import com.dalvetia.calendar.task.WeatherTask;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.widget.dialog.ZPTimeSelectDialog;
import com.dalvetia.stub.server.StubServer;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weather: fetch, main card, detail and AQI screens, location picker, settings, push. */
public class WeatherTest extends AppTest {

    /**
     * The Robolectric application is both the context for preferences and services and the subject
     * of the broadcast and started-activity checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Default shared preferences; fetched weather JSON and location picks are read back from here.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Writes both location keys before the refresh, so that WeatherTask reads them, then waits
     * until MyApplication holds a parsed weather. Later assertions rely on that weather being
     * present.
     */
    private void fetch(String name, String district) throws Exception {
        Preferences.put(app, "location_name", name);
        Preferences.put(app, "location_district", district);
        WeatherTask.refreshWeather(app);
        waitFor(() -> MyApplication.sharedApplication().getWeather() != null);
    }

    /**
     * Returns the text of a TextView found under the given root; a cast failure means the id is
     * not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads the text from an activity's decor view, so any view in its window can be reached.
     */
    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Lays the view out at 1000×2000 so that children exist, then maps the adapter position to a
     * child index. For example, position 5 with first visible position 0 clicks child 5. The
     * position doubles as the item id.
     */
    private static void click(AdapterView<?> view, int position) {
        view.measure(0, 0);
        view.layout(0, 0, 1000, 2000);
        view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
    }

    @Test
    public void savedCityFillsMainCardAndDetailScreen() throws Exception {
        fetch("北京", "北京");
        // The fetch is expected to announce itself: the first recorded broadcast carries the
        // WEATHER_RECEIVE action.
        assertEquals("com.dalvetia.calendar.action.WEATHER_RECEIVE", shadowOf(app).getBroadcastIntents().get(0).getAction());
        MainCalendarActivity main = Robolectric.buildActivity(MainCalendarActivity.class).setup().get();
        // The main list is private, so reflection reads it.
        ListView list = ReflectionHelpers.getField(main, "currentListView");
        // Scans rows until the adapter reports id 7. The weather card assertions below read that
        // row, and the same id is passed when the row is clicked.
        int row = 0;
        while (list.getAdapter().getItemId(row) != 7) row++;
        View card = list.getAdapter().getView(row, null, list);
        assertEquals("-2°", text(card, R.id.item_weather_main_temp));
        assertEquals("北京", text(card, R.id.item_weather_main_area));
        // On the main card the AQI number comes before its quality word, while the detail screen
        // puts the word first.
        assertEquals("86 良", text(card, R.id.item_weather_main_aqi));
        list.performItemClick(card, row, 7);
        assertEquals(WeatherDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        WeatherDetailActivity detail = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
        assertEquals("北京", text(detail, R.id.actionbar_location_title));
        assertEquals("-2°", text(detail, R.id.weather_detail_temp));
        assertEquals("2~-8℃", text(detail, R.id.weather_detail_temp_area));
        assertEquals("湿度28%", text(detail, R.id.weather_detail_humidity));
        GridView days = detail.findViewById(R.id.weather_detail_day_grid);
        GridView nights = detail.findViewById(R.id.weather_detail_night_grid);
        assertEquals(6, days.getAdapter().getCount());   // yesterday and five forecast days
        assertEquals(6, nights.getAdapter().getCount());
        View curve = detail.findViewById(R.id.weather_detail_temp_grid);
        // The temperature curve keeps its values in private arrays. Each array has six entries,
        // one for each column of the day and night grids.
        assertArrayEquals(new int[]{3, 2, 1, 3, 0, -1}, (int[]) ReflectionHelpers.getField(curve, "dayTemps"));
        assertArrayEquals(new int[]{-7, -8, -7, -6, -5, -9}, (int[]) ReflectionHelpers.getField(curve, "nightTemps"));

        // an index opens its dialog
        click((GridView) detail.findViewById(R.id.weather_detail_index_grid), 1);
        // Grid position 1 is expected to open the index dialog for that entry.
        assertEquals("穿衣指数", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_weather_index_name));
        // the alarm button opens the alarm's text
        detail.findViewById(R.id.weather_detail_alarm).performClick();
        // The alarm dialog reuses the index dialog layout, so its text sits in the same name view.
        assertEquals("北京市气象台发布寒潮蓝色预警", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_weather_index_name));
        // share by message
        detail.findViewById(R.id.actionbar_rightimagebutton).performClick();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        // Position 5 of the share sheet is expected to start an intent whose sms_body text begins
        // with the location name.
        click((GridView) sheet.getContentView().findViewById(R.id.sheet_share_grid), 5);
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("sms_body").startsWith("北京当前实时天气"));
        // the title opens the location picker
        detail.findViewById(R.id.actionbar_customview).performClick();
        assertEquals(LocationSearchActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aqiScreenShowsTheFeed() throws Exception {
        fetch("北京", "北京");
        WeatherDetailActivity detail = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
        detail.findViewById(R.id.weather_detail_aqi).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        WeatherAqiDetailActivity aqi = Robolectric.buildActivity(WeatherAqiDetailActivity.class, next).setup().get();
        assertEquals("12-17 08:00 发布", text(aqi, R.id.weather_aqi_detail_time));
        GridView grid = aqi.findViewById(R.id.weather_aqi_detail_contaminants_grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        assertEquals("63", text(grid.getChildAt(0), R.id.item_aqi_detail_contaminants_grid_num));
        assertEquals("0.9", text(grid.getChildAt(5), R.id.item_aqi_detail_contaminants_grid_num));
        assertEquals("空气质量可接受，但某些污染物可能对极少数异常敏感人群健康有较弱影响", text(aqi, R.id.weather_aqi_detail_contaminants_health_relationship));

        // a later weather without AQI leaves the screen as it is
        JSONObject json = new JSONObject(prefs().getString("weather", null));
        // Drops the aqi key, then pushes the altered weather through setWeather and
        // notifyWeatherReceive. The unchanged publish time below shows that the AQI screen ignores
        // a weather without AQI.
        json.remove("aqi");
        MyApplication.sharedApplication().setWeather(json.toString());
        MyApplication.sharedApplication().notifyWeatherReceive();
        assertEquals("12-17 08:00 发布", text(aqi, R.id.weather_aqi_detail_time));
    }

    @Test
    public void severalAlarmsShowTheFirstAndKeepTheAqi() throws Exception {
        // A district with a separate city is used because the stub returns several alarms for it;
        // only the first alarm's title is shown.
        fetch("天河", "广州");
        WeatherDetailActivity detail = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
        assertEquals("大雾黄色预警", text(detail, R.id.weather_detail_alarm));
        // The AQI still shows alongside the alarm, as quality word followed by number.
        assertEquals("优 38", text(detail, R.id.weather_detail_aqi));
    }

    @Test
    public void keywordSearchListsAreasAndPickingOneFetchesItsWeather() throws Exception {
        // The stub location provider reads these properties as the device's current position,
        // which fills the located slot.
        System.setProperty("stub.location.city", "广州");
        System.setProperty("stub.location.district", "天河");
        try {
            LocationSearchActivity activity = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
            GridView grid = activity.findViewById(R.id.location_search_grid);
            waitFor(() -> "天河".equals(grid.getAdapter().getItem(0)));   // the located slot
            // Slot 1 follows the located slot; its expected content is 北京.
            assertEquals("北京", grid.getAdapter().getItem(1));

            // Tapping the search bar exposes the edit text; setting its text starts the keyword
            // search.
            activity.findViewById(R.id.actionbar_search_layout).performClick();
            ((TextView) activity.findViewById(R.id.actionbar_search_edittext)).setText("海淀");
            ListView list = activity.findViewById(R.id.location_search_list);
            // The adapter may not exist until the search returns, so null is checked before the
            // count; exactly one hit is expected for 海淀.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            click(list, 0);
            // Picking 海淀 stores its parent city as the district, the weather is fetched under the
            // area name, and the picker finishes.
            assertEquals("北京", prefs().getString("location_district", null));
            waitFor(() -> MyApplication.sharedApplication().getWeather() != null);
            assertEquals("海淀", MyApplication.sharedApplication().getWeather().getName());
            assertTrue(activity.isFinishing());

            // the located slot forgets the saved place
            activity = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
            GridView grid2 = activity.findViewById(R.id.location_search_grid);
            waitFor(() -> "天河".equals(grid2.getAdapter().getItem(0)));
            click(grid2, 0);
            // Tapping the located slot removes the saved name instead of writing 天河. The weather
            // then follows the located district.
            assertNull(prefs().getString("location_name", null));
            waitFor(() -> "天河".equals(MyApplication.sharedApplication().getWeather().getName()));
        } finally {
            System.clearProperty("stub.location.city");
        }
    }

    @Test
    public void weatherSettingsRescheduleAndUpload() throws Exception {
        // The weather notification flag and an initialized push client must both be in place
        // before the settings screen can upload push settings under a client id.
        Preferences.put(app, "notification_weather", true);
        PushManager.getInstance().initialize(app, null);
        // These name and district keys are the ones the upload sends; the test checks the name at
        // the end.
        Preferences.put(app, "name", "海淀");
        Preferences.put(app, "district", "北京");
        SettingWeatherActivity activity = Robolectric.buildActivity(SettingWeatherActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.setting_list);
        // Row 2 opens the update-frequency choice dialog.
        click(list, 2);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        click(choices, 0);   // 15 minutes
        // 15 × 60000 = 900000 ms. The same value must be stored and used as the repeating alarm's
        // interval.
        assertEquals(15 * 60000L, prefs().getLong("weather_update_frequency", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(15 * 60000L, alarm.getIntervalMs());
        // The alarm's PendingIntent must carry the WEATHER_UPDATE action for the periodic refresh
        // to be received.
        assertEquals("com.dalvetia.calendar.action.WEATHER_UPDATE", shadowOf(alarm.operation).getSavedIntent().getAction());

        // push time 07:00, then push off: the server is told
        click(list, 1);
        ZPTimeSelectDialog time = (ZPTimeSelectDialog) ShadowDialog.getLatestDialog();
        WheelView hours = time.findViewById(R.id.dialog_time_select_hour);
        hours.setCurrentItem(7);
        // setCurrentItem alone produces no scroll, so the scrolling-finished callback is invoked
        // by hand before confirming, as a real scroll would end.
        time.onScrollingFinished(hours);
        time.findViewById(R.id.dialog_confirm_button).performClick();
        assertEquals("07:00", text(list.getAdapter().getView(1, null, list), R.id.item_table_text));
        String clientId = PushManager.getInstance().getClientid(app);
        waitFor(() -> StubServer.push(clientId) != null);
        // 7 × 3,600,000 = 25,200,000: the 07:00 choice is uploaded as milliseconds.
        assertEquals("25200000", StubServer.push(clientId).get("push_time"));
        // Lays the list out again so that child 0, the push toggle row, exists.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        ((ToggleButton) list.getChildAt(0).findViewById(R.id.item_table_toggle)).performClick();
        // Turning push off uploads is_on "0"; the same record keeps the name from the "name"
        // preference.
        waitFor(() -> "0".equals(StubServer.push(clientId).get("is_on")));
        assertEquals("海淀", StubServer.push(clientId).get("name"));
    }

    @Test
    public void weatherPushPostsItsNotificationUnlessRemindIsOff() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The payload is UTF-8 JSON bytes under the SDK's payload extra, as the push SDK delivers
        // them.
        Intent push = new Intent(app, DalvetiaPushIntentService.class)
                .putExtra(GTIntentService.EXTRA_PAYLOAD, "{\"type\":1,\"text\":\"明天降温8℃\"}".getBytes("UTF-8"));
        // buildIntentService runs the handler synchronously, so the notification exists on return.
        Robolectric.buildIntentService(DalvetiaPushIntentService.class, push).create().handleIntent();
        // The weather push posts notification id 3 carrying the payload text, and its content
        // intent opens the detail screen.
        Notification n = shadowOf(nm).getNotification(3);
        assertEquals("明天降温8℃", shadowOf(n).getContentText());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(WeatherDetailActivity.class.getName(), open.getComponent().getClassName());

        // Clearing first makes the null below prove that no new notification was posted.
        nm.cancelAll();
        Preferences.put(app, "weather_remind", false);
        Robolectric.buildIntentService(DalvetiaPushIntentService.class, push).create().handleIntent();
        assertNull(shadowOf(nm).getNotification(3));
    }

    @Test
    public void serverErrorReachesTheScreen() throws Exception {
        fetch("北京", "北京");
        WeatherDetailActivity detail = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
        // An unknown place makes the stub server answer with an error on the next refresh.
        Preferences.put(app, "location_name", "火星");
        Preferences.put(app, "location_district", "火星");
        // A pull on the scroll view starts the refresh that reads the new location.
        pull(detail.findViewById(R.id.weather_detail_pull_refresh_scroll));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("没有找到该地区的天气", ShadowToast.getTextOfLatestToast());
        // The error leaves the earlier weather on screen.
        assertEquals("-2°", text(detail, R.id.weather_detail_temp));
    }
}
