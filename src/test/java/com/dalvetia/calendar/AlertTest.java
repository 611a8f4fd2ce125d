/*
 * Checks the alert chain from scheduling to ringing, using the four broadcast actions below to
 * find armed alarms through the inherited alarmFor. ring fires one alarm through the shadow
 * AlarmManager, idles the main looper so the receiver runs, and then starts AlarmClockService by
 * hand with the Intent the receiver asked for. Times are measured from SystemClock.elapsedRealtime
 * and compared with a tolerance of seconds, since schedules are built from the real current time.
 * Other tests start alerts from boot, the daemon services, a package update, a missed-alert check
 * and the festival settings list.
 */
package com.dalvetia.calendar;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetia.calendar.activity.AddEventAlarmActivity;
import com.dalvetia.calendar.activity.AddEventRemindActivity;
import com.dalvetia.calendar.activity.DeskClockActivity;
import com.dalvetia.calendar.activity.SettingFestivalActivity;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.AheadTime;
import com.dalvetia.calendar.bean.event.Alarm;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.Repeat;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.bean.event.ZPRingtone;
import com.dalvetia.calendar.dao.AlarmDao;
import com.dalvetia.calendar.dao.RemindDao;
import com.dalvetia.calendar.receiver.AppUpdateReceiver;
import com.dalvetia.calendar.service.AlarmClockService;
import com.dalvetia.calendar.service.CoreService;
import com.dalvetia.calendar.service.DaemonService1;
import com.dalvetia.calendar.service.DaemonService2;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.utils.helpers.AlarmClockHelper;
import com.dalvetia.calendar.widget.dialog.ZPTimeSelectDialog;
import com.dalvetia.calendar.widget.ZPDeskClockView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlertTest extends AppTest {
    private static final String REMIND = "com.dalvetia.calendar.action.REMIND_ALERT";
    private static final String ALARM = "com.dalvetia.calendar.action.ALARM_ALERT";
    private static final String SPECIAL_DAY = "com.dalvetia.calendar.action.SPECIAL_DAY_ALERT";
    private static final String FESTIVAL = "com.dalvetia.calendar.action.FESTIVAL_ALERT";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Fires the alarm of this action and starts the service its receiver asks for. */
    private Intent ring(String action) {
        // alarmFor must find an armed alarm for the action; firing it sends its PendingIntent.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarmFor(action));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmClockService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run a requested service by itself, so the test creates it and
        // delivers one start command, flags 0 and start id 1.
        Robolectric.buildService(AlarmClockService.class, service).create().startCommand(0, 1);
        return service;
    }

    private static long fromNow(ScheduledAlarm a) {
        // Positive results are the time until the alarm, with triggerAtTime read against
        // elapsedRealtime.
        return a.triggerAtTime - SystemClock.elapsedRealtime();
    }

    @Test
    public void remindRingsOnTheDeskClockAndSnoozesFiveMinutes() {
        Remind remind = new Remind("交房租", new Calendate(System.currentTimeMillis() + 3600000),
                1, new AheadTime(AheadTime.ON_TIME, 0, 0, 0), new Repeat());
        AlarmClockHelper.setRemind(app, remind);
        // One hour ahead, within five seconds.
        assertEquals(3600000, fromNow(alarmFor(REMIND)), 5000);

        ring(REMIND);
        Intent desk = shadowOf(app).getNextStartedActivity();
        DeskClockActivity activity = Robolectric.buildActivity(DeskClockActivity.class, desk).setup().get();
        assertEquals("交房租", ((TextView) activity.findViewById(R.id.desk_clock_content_text)).getText().toString());

        // Postpone must re-arm the remind 300000 ms, five minutes, ahead, stop AlarmClockService
        // and close the screen.
        activity.findViewById(R.id.desk_clock_button_postpone).performClick();
        assertEquals(300000, fromNow(alarmFor(REMIND)), 1000);
        assertEquals(AlarmClockService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deskClockContentOpensTheRemind() {
        Remind remind = new Remind("看牙", new Calendate(System.currentTimeMillis() + 60000),
                1, new AheadTime(AheadTime.ON_TIME, 0, 0, 0), new Repeat());
        // The desk screen is built from a hand-made Intent carrying the action and the remind,
        // with no alarm firing.
        Intent desk = new Intent(app, DeskClockActivity.class).putExtra("action", REMIND).putExtra("event", remind);
        DeskClockActivity activity = Robolectric.buildActivity(DeskClockActivity.class, desk).setup().get();
        activity.findViewById(R.id.desk_clock_content_layout).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddEventRemindActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the remind under the extra remind.
        assertEquals("看牙", ((Remind) editor.getParcelableExtra("remind")).getContent());
    }

    @Test
    public void specialDayRingsAndClearsItsMissedAlertRecord() {
        SpecialDay birthday = new SpecialDay(1, "小明", null, new Calendate(System.currentTimeMillis() + 60000),
                1, new AheadTime(AheadTime.ON_TIME, 0, 0, 0), new Repeat());
        AlarmClockHelper.setSpecialDay(app, birthday);
        // Arming a special day stores its id under clock_id; ringing must remove it.
        assertEquals(birthday.getId(), PreferenceManager.getDefaultSharedPreferences(app).getString("clock_id", null));
        ring(SPECIAL_DAY);
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("clock_id", null));
        DeskClockActivity activity = Robolectric.buildActivity(DeskClockActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The shown text is the special day's name with a fixed suffix appended.
        assertEquals("小明生日", ((TextView) activity.findViewById(R.id.desk_clock_content_text)).getText().toString());
    }

    @Test
    public void oneOffAlarmRingsOnTheOverlayAndIsSwitchedOff() {
        // With overlay permission the alarm rings as a window added through WindowManager rather
        // than as an activity.
        ShadowSettings.setCanDrawOverlays(true);
        // Two hours from now, split into hour and minute for the alarm.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.HOUR_OF_DAY, 2);
        Alarm alarm = new Alarm("起床", next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE), new Repeat(), new ZPRingtone(4, 0), false);
        new AlarmDao(app).insert(alarm);
        AlarmClockHelper.setAlarm(app, alarm);

        ring(ALARM);
        // After ringing, a one-off alarm is stored as off.
        assertFalse(new AlarmDao(app).selectAll().get(0).isOn());
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ZPDeskClockView overlay = (ZPDeskClockView) ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
        assertEquals("起床", ((TextView) overlay.findViewById(R.id.desk_clock_content_text)).getText().toString());

        // Done must remove the overlay window, stop the service and leave no alarm armed.
        overlay.findViewById(R.id.desk_clock_button_done).performClick();
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
        assertEquals(AlarmClockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(alarmFor(ALARM));
    }

    @Test
    public void bootReArmsStoredReminds() {
        Remind remind = new Remind("体检", new Calendate(System.currentTimeMillis() + 7200000),
                1, new AheadTime(AheadTime.ON_TIME, 0, 0, 0), new Repeat());
        new RemindDao(app).insert(remind);
        // The boot broadcast re-arms the remind stored in RemindDao, still two hours ahead, and
        // arms the festival alert too.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7200000, fromNow(alarmFor(REMIND)), 5000);
        assertNotNull(alarmFor(FESTIVAL));
    }

    @Test
    public void daemonsStartTheCoreServiceWhichReArmsAlarms() {
        // Each daemon's start command starts the next service: DaemonService1, DaemonService2,
        // then CoreService, whose creation arms the festival alert.
        Robolectric.buildService(DaemonService1.class).create().startCommand(0, 1);
        Intent daemon2 = shadowOf(app).getNextStartedService();
        assertEquals(DaemonService2.class.getName(), daemon2.getComponent().getClassName());
        Robolectric.buildService(DaemonService2.class, daemon2).create().startCommand(0, 1);
        Intent core = shadowOf(app).getNextStartedService();
        assertEquals(CoreService.class.getName(), core.getComponent().getClassName());
        Robolectric.buildService(CoreService.class, core).create();
        assertNotNull(alarmFor(FESTIVAL));
    }

    @Test
    public void appUpdateRestartsTheDaemon() {
        // The broadcast names its receiver explicitly, with a package Uri for this app.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()))
                .setComponent(new ComponentName(app, AppUpdateReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DaemonService1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void missedAlertShowsItsDialogOnce() {
        Remind remind = new Remind("缴费", new Calendate(System.currentTimeMillis() + 60000),
                1, new AheadTime(AheadTime.ON_TIME, 0, 0, 0), new Repeat());
        AlarmClockHelper.setRemind(app, remind);
        SettingFestivalActivity activity = Robolectric.buildActivity(SettingFestivalActivity.class).setup().get();
        // With the remind armed a minute ahead no dialog appears; once clock_time is set five
        // minutes in the past, the check must show one.
        AlarmClockHelper.checkClockProblem(activity);
        assertNull(ShadowDialog.getLatestDialog());
        com.dalvetia.calendar.values.Preferences.put(app, "clock_time", System.currentTimeMillis() - 300000);
        AlarmClockHelper.checkClockProblem(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void festivalAlertTimeSchedulesItAndOffCancelsIt() {
        SettingFestivalActivity activity = Robolectric.buildActivity(SettingFestivalActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.setting_list);
        // Row 1 of the settings list opens the time dialog; row 0 holds the on/off toggle.
        list.performItemClick(list.getChildAt(1), 1, 0);
        ZPTimeSelectDialog dialog = (ZPTimeSelectDialog) ShadowDialog.getLatestDialog();
        WheelView hours = (WheelView) dialog.findViewById(R.id.dialog_time_select_hour);
        hours.setCurrentItem(8);
        // The dialog is told about the wheel change directly, as a finished scroll of the hour
        // wheel would tell it.
        dialog.onScrollingFinished(hours);
        dialog.findViewById(R.id.dialog_confirm_button).performClick();

        // Expected next 08:00: today's midnight plus eight hours, moved to tomorrow if it has
        // passed, so at 09:30 it is about 22.5 hours away.
        long eight = CalendarUtil.getCalendarAccurateToDate().getTimeInMillis() + 8 * 3600000L;
        if (eight <= System.currentTimeMillis()) {
            eight += 24 * 3600000L;
        }
        assertEquals(eight - System.currentTimeMillis(), fromNow(alarmFor(FESTIVAL)), 5000);
        // Idling lets the list redraw its rows before the shown time is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("08:00", ((TextView) list.getChildAt(1).findViewById(R.id.item_table_text)).getText().toString());

        ((ToggleButton) list.getChildAt(0).findViewById(R.id.item_table_toggle)).performClick();
        // Switching the toggle off must cancel the festival alarm.
        assertNull(alarmFor(FESTIVAL));
    }
}
