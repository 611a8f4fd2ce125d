/*
 * Drives the settings and about screens through Robolectric: each screen is built with start or
 * from the intent the previous screen started, rows are clicked with tap and tapRow, and dialogs
 * are accepted with confirm. The tests then check the app state, notifications and alarms,
 * action-bar tint, started intents and toasts that result, awaiting network steps with the
 * inherited waitFor. checkUpdate prepares the package manager so the downloaded update's signature
 * can be compared with the installed app's.
 */
package com.dalvetia.calendar;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvetia.calendar.activity.AboutDalvetiaActivity;
import com.dalvetia.calendar.activity.FeedbackActivity;
import com.dalvetia.calendar.activity.ProblemActivity;
import com.dalvetia.calendar.activity.SettingActivity;
import com.dalvetia.calendar.activity.SettingCalendarActivity;
import com.dalvetia.calendar.activity.SettingNotificationActivity;
import com.dalvetia.calendar.activity.SettingSkinActivity;
import com.dalvetia.calendar.activity.WebBrowserActivity;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.Month;
import com.dalvetia.calendar.bean.Week;
import com.dalvetia.calendar.bean.response.Problem;
import com.dalvetia.calendar.dao.ProblemDao;
import com.dalvetia.calendar.task.WeatherTask;
import com.dalvetia.calendar.utils.CalendarUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import zwp.library.widget.ZPTableView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** A tap on a row of a list (a ZPTableView row is a row of its section's inner list). */
    private static void tap(AdapterView<?> list, int position) {
        // A null convertView builds a fresh row to pass as the clicked view; the position doubles
        // as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void tapRow(ZPTableView table, int section, int row) {
        // The table's adapter gives each section as a ListView, so section and row become a tap on
        // that inner list.
        tap((ListView) table.getAdapter().getView(section, null, table), row);
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button).performClick();
    }

    private static int tint(SettingSkinActivity activity) { // the action bar is tagged skin:tint:background
        // Works only while the action-bar background is a ColorDrawable; any other drawable fails
        // the cast.
        return ((ColorDrawable) activity.getZPActionBar().getBackground()).getColor();
    }

    @Test
    public void mondayFirstReordersTheMonthGridColumns() {
        SettingActivity setting = start(SettingActivity.class);
        // Section 1, row 0 starts the calendar settings screen, which is built from that intent.
        tapRow((ZPTableView) setting.findViewById(R.id.setting_tableview), 1, 0);
        SettingCalendarActivity activity = Robolectric.buildActivity(SettingCalendarActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        tap((ListView) activity.findViewById(R.id.setting_list), 0);
        // Row 0 opens the week-start dialog and its option 1 picks Monday.
        tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), 1);
        assertFalse(MyApplication.sharedApplication().isSundayFirst());
        assertEquals(Calendar.MONDAY, Week.WEEKS[0]);
        // 1 September 2024 is a Sunday: the last column of its first row
        assertEquals(7, Month.getInstance(new GregorianCalendar(2024, Calendar.SEPTEMBER, 1)).oneInWeek);
        Month.clear(); // the cache outlives this test's app
    }

    @Test
    public void lunarAndWeatherTogglesShowAndRemoveTheirNotifications() throws Exception {
        final MyApplication app = MyApplication.sharedApplication();
        // Weather is fetched first so the weather notification has data when its toggle is turned
        // on.
        WeatherTask.requestWeather(app, "北京", "北京");
        waitFor(() -> app.getWeather() != null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ListView list = start(SettingNotificationActivity.class).findViewById(R.id.setting_list);
        String[] actions = {"com.dalvetia.calendar.action.LUNAR_CHANGE", "com.dalvetia.calendar.action.WEATHER_UPDATE"};
        // Row 0 is the lunar toggle and row 1 the weather toggle; their notifications use ids 1
        // and 2, and each needs an alarm with the matching action while on and neither while off.
        for (int row = 0; row < 2; row++) {
            View toggle = list.getAdapter().getView(row, null, list).findViewById(R.id.item_table_toggle);
            toggle.performClick();
            assertNotNull(shadowOf(manager).getNotification(row + 1));
            assertNotNull(alarmFor(actions[row]));
            toggle.performClick();
            assertNull(shadowOf(manager).getNotification(row + 1));
            assertNull(alarmFor(actions[row]));
        }
        // The lunar toggle is turned on again to check when its alarm fires.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_table_toggle).performClick();
        Calendar midnight = CalendarUtil.getCalendarAccurateToDate();
        midnight.add(Calendar.DATE, 1);
        // The alarm runs on the elapsed-realtime clock, so the wall-clock gap to next midnight is
        // added to the current elapsed time, within 1000 ms: at 23:00 it is about 3600000 ms
        // ahead.
        assertEquals(SystemClock.elapsedRealtime() + midnight.getTimeInMillis() - System.currentTimeMillis(),
                alarmFor(actions[0]).triggerAtTime, 1000);
    }

    @Test
    public void aChosenSkinTintsTaggedViewsAndTheFirstSlotRestoresTheAppColours() throws Exception {
        final SettingActivity setting = start(SettingActivity.class);
        tapRow((ZPTableView) setting.findViewById(R.id.setting_tableview), 0, 0);
        confirm(); // not on Wi-Fi: the download is confirmed first
        final Intent[] next = new Intent[1];
        // The intent is stored through a one-element array because a lambda cannot assign a local;
        // polling stops at the first started activity.
        waitFor(() -> (next[0] = shadowOf(setting).getNextStartedActivity()) != null);
        final SettingSkinActivity skins = Robolectric.buildActivity(SettingSkinActivity.class, next[0]).setup().get();
        AdapterView<?> list = skins.findViewById(R.id.setting_skin_list);
        assertEquals(4, list.getAdapter().getCount());
        tap(list, 1); // skin 1 of the server's list is red
        // Applying a server skin is asynchronous, so the tint is awaited, then checked in the app
        // as well.
        waitFor(() -> tint(skins) == 0xFFD84B3E);
        assertEquals(0xFFD84B3E, MyApplication.sharedApplication().getTintColor());
        tap(list, 0);
        // Slot 0 puts back the app's own colour at once, with no wait.
        assertEquals(0xFF1F9BF1, tint(skins));
    }

    @Test
    public void theFaqListShowsTheProblemsAndOpensOne() {
        // Two problems are stored before the about screen is built; section 0 row 0 opens the list
        // that shows them.
        new ProblemDao(MyApplication.sharedApplication()).synch(Arrays.asList(
                new Problem(1, "为什么提醒或闹钟不触发，插件不更新？", "http://127.0.0.1/doc/problem-faq.html"),
                new Problem(2, "天气城市不对", "http://127.0.0.1/doc/problem-weather.html")));
        AboutDalvetiaActivity about = start(AboutDalvetiaActivity.class);
        tapRow((ZPTableView) about.findViewById(R.id.about_dalvetia_tableview), 0, 0);
        ProblemActivity problems = Robolectric.buildActivity(ProblemActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        ListView list = problems.findViewById(R.id.problem_list);
        assertEquals(2, list.getAdapter().getCount());
        tap(list, 0);
        Intent intent = shadowOf(problems).getNextStartedActivity();
        // Row 0 opens its URL in the browser.
        assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("为什么提醒或闹...", intent.getStringExtra("title_key")); // a long title is cut to 7 characters
        assertEquals("http://127.0.0.1/doc/problem-faq.html", intent.getStringExtra("url_key"));
    }

    @Test
    public void feedbackReachesTheServerAndAnEmptyOneIsNotSent() throws Exception {
        final FeedbackActivity activity = start(FeedbackActivity.class);
        View submit = activity.findViewById(R.id.feedback_submit);
        ((EditText) activity.findViewById(R.id.feedback_content)).setText("   ");
        // Content of only spaces counts as empty, so this click must not send anything.
        submit.performClick();
        assertNull(ShadowDialog.getLatestDialog()); // no request: no waiting HUD
        ((EditText) activity.findViewById(R.id.feedback_content)).setText("闹钟很好用");
        submit.performClick();
        // The activity finishes once the server has answered, and the success toast is checked
        // after that.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateSendsTheMarketIntent() {
        AboutDalvetiaActivity about = start(AboutDalvetiaActivity.class);
        // Section 0 row 1 starts a chooser that wraps the market intent in EXTRA_INTENT.
        tapRow((ZPTableView) about.findViewById(R.id.about_dalvetia_tableview), 0, 1);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=com.dalvetia.calendar", market.getDataString());
    }

    /** Robolectric reads no signatures from an APK: the downloaded file's are given through its package manager. */
    private static AboutDalvetiaActivity checkUpdate(String downloadedSignature) throws Exception {
        final AboutDalvetiaActivity about = start(AboutDalvetiaActivity.class);
        PackageManager pm = about.getPackageManager();
        // The installed app's signature and the archive info for the cached download path are set
        // here, since the update check compares the two.
        shadowOf(pm).getInternalMutablePackageInfo(about.getPackageName()).signatures = new Signature[]{new Signature("30820122")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = about.getPackageName();
        archive.signatures = new Signature[]{new Signature(downloadedSignature)};
        shadowOf(pm).setPackageArchiveInfo(new File(about.getCacheDir(), "calendar-1.1.apk").getAbsolutePath(), archive);
        // Row 3 checks for an update; the dialog with a confirm button is awaited before it is
        // accepted.
        tapRow((ZPTableView) about.findViewById(R.id.about_dalvetia_tableview), 0, 3);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button) != null);
        confirm(); // 立即下载
        waitFor(() -> about.getString(R.string.download_finish).equals(ShadowToast.getTextOfLatestToast()));
        return about;
    }

    @Test
    public void checkUpdateDownloadsTheNewerVersionAndStartsTheInstall() throws Exception {
        AboutDalvetiaActivity about = checkUpdate("30820122");
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the cache file through the app's file provider, with the
        // package-archive type.
        assertEquals("content://com.dalvetia.calendar.fileProvider/cache/calendar-1.1.apk", install.getDataString());
        assertTrue(new File(about.getCacheDir(), "calendar-1.1.apk").length() > 0);
    }

    @Test
    public void aDownloadSignedByAnotherKeyIsRefusedAndDeleted() throws Exception {
        // With a different signature the error toast shows, nothing is started and the cache file
        // is removed.
        AboutDalvetiaActivity about = checkUpdate("30820999");
        assertTrue(ShadowToast.showedToast(about.getString(R.string.download_error)));
        assertNull(shadowOf(about).getNextStartedActivity());
        assertFalse(new File(about.getCacheDir(), "calendar-1.1.apk").exists());
    }

    @Test
    public void checkUpdateWithNoNewerVersionSaysItIsTheNewest() throws Exception {
        final AboutDalvetiaActivity about = start(AboutDalvetiaActivity.class);
        // The installed versionCode is set to 2 before the check, which then reports
        // newest_version.
        shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).versionCode = 2;
        tapRow((ZPTableView) about.findViewById(R.id.about_dalvetia_tableview), 0, 3);
        waitFor(() -> about.getString(R.string.newest_version).equals(ShadowToast.getTextOfLatestToast()));
    }
}
