/*
 * Schedules, cancels and reschedules AlarmManager broadcasts for reminders, alarms, special days,
 * snoozes, a daily festival alert, a daily lunar change and periodic weather updates. Each
 * one-shot scheduler turns the event's wall-clock target into a delay from now and adds it to
 * SystemClock.elapsedRealtime(). It uses a request code that AlarmClockDao looks up by event id,
 * so the matching cancel method can rebuild an equal PendingIntent. The one-shot schedulers also
 * call setClockProblem, which records one pending event in preferences. removeClockProblem drops
 * that record when its event is cancelled, and checkClockProblem shows a warning dialog if the
 * record is still there five minutes after its expected time.
 */
package com.dalvetia.calendar.utils.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.WebBrowserActivity;
import com.dalvetia.calendar.bean.event.Alarm;
import com.dalvetia.calendar.bean.event.BaseEvent;
import com.dalvetia.calendar.bean.event.Festival;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.bean.response.Problem;
import com.dalvetia.calendar.dao.AlarmClockDao;
import com.dalvetia.calendar.dao.AlarmDao;
import com.dalvetia.calendar.dao.ProblemDao;
import com.dalvetia.calendar.dao.RemindDao;
import com.dalvetia.calendar.provider.Calendar4_4AppWidgetProvider;
import com.dalvetia.calendar.provider.Clock4_1AppWidgetProvider;
import com.dalvetia.calendar.provider.Clock4_2AppWidgetProvider;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Every method is static and keeps its state only in AlarmManager and in shared preferences.
 */
public class AlarmClockHelper {

    /**
     * 设置提醒
     * @param context
     * @param remind
     */
    public static void setRemind(Context context, Remind remind) {
        // A type of 2 ends the method before any scheduling or clock-problem record, and an alarm
        // already pending for this id is left as it is.
        if (remind.getAheadTime().getType() == 2) {
            return;
        }
        // computeRemindMillis gives the wall-clock target, and the difference from now is the
        // delay: a target of 10:00:00 with now at 09:58:00 gives 120000 ms.
        long millis = remind.computeRemindMillis(System.currentTimeMillis());
        long validMillis = millis - System.currentTimeMillis(); //有效时间
        // A target at or before now is not scheduled and leaves no clock-problem record.
        if (validMillis <= 0) { //无效时间,直接return
            return;
        }
        //设置AlarmManager
        AlarmClockDao dao = new AlarmClockDao(context);
        // The request code is looked up from AlarmClockDao by event id, so cancelRemind, which
        // looks it up the same way, gets an equal PendingIntent.
        int requestCode = dao.selectRequestCode(remind.getId());
        Intent intent = new Intent("com.dalvetia.calendar.action.REMIND_ALERT");
        Bundle bundle = new Bundle();
        bundle.putParcelable("event", remind);
        intent.putExtra("bundle", bundle);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching ignores extras, so the action plus the request code identify the
        // alarm; FLAG_UPDATE_CURRENT swaps in the new bundle when an equal PendingIntent already
        // exists.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The delay is added to elapsed time since boot, so later changes to the device clock do
        // not move the trigger; elapsedRealtime 5000000 plus 120000 gives 5120000.
        long triggerTime = SystemClock.elapsedRealtime() + validMillis;
        // From API 19, set() may be deferred freely, so setWindow bounds delivery to a 30 s window
        // starting at triggerTime; on older releases set() delivers at the given time.
        if (Build.VERSION.SDK_INT >= 19) {
            am.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, 30000L, pi); //设置允许误差30s
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pi);
        }
        // Passes the delay so checkClockProblem can later compare the expected firing time with
        // the clock.
        setClockProblem(context, remind.getId(), validMillis);
    }

    /**
     * 取消提醒
     * @param context
     * @param remind
     */
    public static void cancelRemind(Context context, Remind remind) {
        //取消AlarmManager
        AlarmClockDao dao = new AlarmClockDao(context);
        int requestCode = dao.selectRequestCode(remind.getId());
        Intent intent = new Intent("com.dalvetia.calendar.action.REMIND_ALERT");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The intent is rebuilt without extras and still equals the one from setRemind, because
        // extras take no part in matching.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);

        // Clears the pending check only when this reminder is the recorded one.
        removeClockProblem(context, remind.getId());
    }

    /**
     * 启用闹钟
     * @param context
     * @param alarm
     */
    public static void setAlarm(Context context, Alarm alarm) {
        // Alarms that are switched off are skipped, and any broadcast already pending for them is
        // not cancelled here.
        if (!alarm.isOn()) {
            return;
        }
        // The rest follows setRemind, with the ALARM_ALERT action and the Alarm as the event
        // extra.
        long millis = alarm.computeAlarmMillis();
        long validMillis = millis - System.currentTimeMillis(); //有效时间
        if (validMillis <= 0) { //无效时间,直接return
            return;
        }
        //设置AlarmManager
        AlarmClockDao dao = new AlarmClockDao(context);
        int requestCode = dao.selectRequestCode(alarm.getId());
        Intent intent = new Intent("com.dalvetia.calendar.action.ALARM_ALERT");
        Bundle bundle = new Bundle();
        bundle.putParcelable("event", alarm);
        intent.putExtra("bundle", bundle);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerTime = SystemClock.elapsedRealtime() + validMillis;
        if (Build.VERSION.SDK_INT >= 19) {
            am.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, 30000, pi); //设置允许误差30s
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pi);
        }
        setClockProblem(context, alarm.getId(), validMillis);
    }

    /**
     * 设置特殊日
     * @param context
     * @param specialDay
     */
    public static void setSpecialDay(Context context, SpecialDay specialDay) {
        // Same flow as setRemind, with the SPECIAL_DAY_ALERT action and the SpecialDay as the
        // event extra.
        if (specialDay.getAheadTime().getType() == 2) {
            return;
        }
        long millis = specialDay.computeRemindMillis(System.currentTimeMillis());
        long validMillis = millis - System.currentTimeMillis(); //有效时间
        if (validMillis <= 0) { //无效时间,直接return
            return;
        }
        //设置AlarmManager
        AlarmClockDao dao = new AlarmClockDao(context);
        int requestCode = dao.selectRequestCode(specialDay.getId());
        Intent intent = new Intent("com.dalvetia.calendar.action.SPECIAL_DAY_ALERT");
        Bundle bundle = new Bundle();
        bundle.putParcelable("event", specialDay);
        intent.putExtra("bundle", bundle);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerTime = SystemClock.elapsedRealtime() + validMillis;
        if (Build.VERSION.SDK_INT >= 19) {
            am.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, 30000L, pi); //设置允许误差30s
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pi);
        }
        setClockProblem(context, specialDay.getId(), validMillis);
    }

    /**
     * 取消特殊日
     * @param context
     * @param specialDay
     */
    public static void cancelSpecialDay(Context context, SpecialDay specialDay) {
        //取消AlarmManager
        AlarmClockDao dao = new AlarmClockDao(context);
        int requestCode = dao.selectRequestCode(specialDay.getId());
        // The action must equal setSpecialDay's for this cancel to match the scheduled
        // PendingIntent.
        Intent intent = new Intent("com.dalvetia.calendar.action.SPECIAL_DAY_ALERT");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        removeClockProblem(context, specialDay.getId());
    }

    /**
     * 取消闹钟
     * @param context
     * @param alarm
     */
    public static void cancelAlarm(Context context, Alarm alarm) {
        //取消AlarmManager
        AlarmClockDao dao = new AlarmClockDao(context);
        int requestCode = dao.selectRequestCode(alarm.getId());
        Intent intent = new Intent("com.dalvetia.calendar.action.ALARM_ALERT");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);

        removeClockProblem(context, alarm.getId());
    }

    /**
     * 节日提醒
     *
     * @param context
     */
    public static void alertFestival(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The festival alert defaults to on; festival_alert_time is added to the start of today,
        // so the default 0 means midnight.
        boolean open = preferences.getBoolean("festival_alert", true);
        long time = preferences.getLong("festival_alert_time", 0);
        Festival festival = Festival.getInstance(context);
        //设置AlarmManager
        AlarmClockDao dao = new AlarmClockDao(context);
        int requestCode = dao.selectRequestCode(festival.getId());
        Intent intent = new Intent("com.dalvetia.calendar.action.FESTIVAL_ALERT");
        Bundle bundle = new Bundle();
        bundle.putParcelable("event", festival);
        intent.putExtra("bundle", bundle);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent is built before the branch, so the same one is either scheduled or
        // cancelled.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (open) {
            //开启需要计算时间
            Calendar calendar = CalendarUtil.getCalendarAccurateToDate();
            // With an offset of 8 h (28800000) at 09:00, today's 08:00 has passed, so one day is
            // added and the first trigger is tomorrow at 08:00, 23 h away.
            long d = calendar.getTimeInMillis() + time;  //今天的提醒时间
            if (d <= System.currentTimeMillis()) {
                d += TimeUnit.DAYS.toMillis(1);  //明天的提醒时间
            }
            long validMillis = d - System.currentTimeMillis(); //有效时间
            long triggerTime = SystemClock.elapsedRealtime() + validMillis;
            // Repeats every 24 h of elapsed time from the first trigger; a later call replaces
            // this schedule because the PendingIntent is equal.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, TimeUnit.DAYS.toMillis(1), pi);
        } else {
            //关闭则取消
            am.cancel(pi);
        }
    }

    /**
     * 延迟提醒/再响一次闹钟
     * @param context
     * @param action
     * @param event
     */
    public static void postpone(Context context, String action, Parcelable event) {
        //设置AlarmManager
        AlarmClockDao dao = new AlarmClockDao(context);
        // event must also be a BaseEvent, or the cast throws ClassCastException; reusing that
        // event's request code with the given action replaces any pending broadcast for the same
        // event and action.
        int requestCode = dao.selectRequestCode(((BaseEvent) event).getId());
        Intent intent = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putParcelable("event", event);
        intent.putExtra("bundle", bundle);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerTime = SystemClock.elapsedRealtime() + 300000L; //5分钟后
        if (Build.VERSION.SDK_INT >= 19) {
            am.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, 30000L, pi); //设置允许误差30s
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pi);
        }
    }

    /**
     * 每天 00:00 改变农历
     *
     * @param context
     */
    public static void alarmChangeLunar(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The lunar alarm runs when the notification option is on or at least one 4x4 calendar
        // widget exists; a NullPointerException from the widget lookup leaves the id list empty.
        boolean open = preferences.getBoolean("notification_lunar", false);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = new int[0];
        try {
            ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, Calendar4_4AppWidgetProvider.class));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        //设置AlarmManager
        String id = preferences.getString("lunar_alarm_id", null);
        AlarmClockDao dao = new AlarmClockDao(context);
        int requestCode = dao.selectRequestCode(id);
        Intent intent = new Intent("com.dalvetia.calendar.action.LUNAR_CHANGE");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (open || ids.length > 0) {
            //开启需要计算时间
            Calendar calendar = CalendarUtil.getCalendarAccurateToDate();
            // Calendar is lenient by default, so day 31 plus one rolls into the next month, for
            // example 31 Jan becomes 1 Feb.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
            long d = calendar.getTimeInMillis();//第二天的00:00:00:000
            long validMillis = d - System.currentTimeMillis(); //有效时间
            long triggerTime = SystemClock.elapsedRealtime() + validMillis;
            // Each later firing comes a fixed 24 h of elapsed time after the first.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, TimeUnit.DAYS.toMillis(1), pi);
        } else {
            //关闭则取消
            am.cancel(pi);
        }
    }

    /**
     * 定时更新天气
     *
     * @param context
     */
    public static void alarmUpdateWeather(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Weather updates run when the notification option is on or any 4x1 or 4x2 clock widget
        // exists; a NullPointerException leaves any array not yet filled empty.
        boolean open = preferences.getBoolean("notification_weather", false);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids41 = new int[0];
        int[] ids42 = new int[0];
        try {
            ids41 = appWidgetManager.getAppWidgetIds(new ComponentName(context, Clock4_1AppWidgetProvider.class));
            ids42 = appWidgetManager.getAppWidgetIds(new ComponentName(context, Clock4_2AppWidgetProvider.class));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        //设置AlarmManager
        String id = preferences.getString("weather_alarm_id", null);
        AlarmClockDao dao = new AlarmClockDao(context);
        int requestCode = dao.selectRequestCode(id);
        Intent intent = new Intent("com.dalvetia.calendar.action.WEATHER_UPDATE");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (open || ids41.length > 0 || ids42.length > 0) {
            //开启需要计算时间
            long validMillis = preferences.getLong("weather_update_frequency", TimeUnit.HOURS.toMillis(1)); //有效时间
            long triggerTime = SystemClock.elapsedRealtime() + validMillis;
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, validMillis, pi);
        } else {
            //关闭则取消
            am.cancel(pi);
        }
    }

    /**
     * 重新设置提醒和闹钟
     *
     * @param context
     */
    public static void resetAlarmManager(Context context) {
        //设置所有提醒
        RemindDao remindDao = new RemindDao(context);
        // setRemind and setAlarm themselves skip entries that are switched off, of ahead-time type
        // 2, or already due, so every stored entry can be passed in.
        List<Remind> reminds = remindDao.selectWithEnd();
        for (Remind r : reminds) {
            setRemind(context, r);
        }
        //设置所有闹钟
        AlarmDao alarmDao = new AlarmDao(context);
        List<Alarm> alarms = alarmDao.selectAll();
        for (Alarm a : alarms) {
            setAlarm(context, a);
        }
        //设置节日提醒
        alertFestival(context);
        //设置每日改变农历
        alarmChangeLunar(context);
        //定时更新天气widget
        alarmUpdateWeather(context);
    }

    /**
     * Watches at most one event: the first event scheduled while the record is empty, unless the
     * user chose not to be warned again; a delay of 120000 ms at time T stores clock_time
     * T+120000.
     */
    public static void setClockProblem(Context context, String id, long validMillis) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean close = preferences.getBoolean("clock_close", false);//是否不再提示
        String clockId = preferences.getString("clock_id", null);
        if (!close && clockId == null) {
            //尚未记录待检查的事件
            Preferences.put(context, "clock_id", id);
            Preferences.put(context, "clock_time", System.currentTimeMillis() + validMillis);
        }
    }

    /**
     * id must not be null; a missing or different recorded id leaves the record untouched.
     */
    public static void removeClockProblem(Context context, String id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String clockId = preferences.getString("clock_id", null);
        if (id.equals(clockId)) {
            //要取消的是正在检查的事件
            Preferences.remove(context, "clock_id");
            Preferences.remove(context, "clock_time");
        }
    }

    public static void checkClockProblem(final Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String clockId = preferences.getString("clock_id", null);
        long clockTime = preferences.getLong("clock_time", 0);
        // With clock_time 12:00:00, a check at 12:05:00 meets the 300000 ms grace and warns, while
        // one at 12:04:59 does not; a null clock_id never warns.
        if (clockId != null && clockTime + 300000L <= System.currentTimeMillis()) {
            // The record is removed before the dialog opens, so each recorded event can warn only
            // once.
            Preferences.remove(context, "clock_id");
            Preferences.remove(context, "clock_time");
            new ZPAlertDialog(context)
                    .setLevel(ZPAlertDialog.WARN)
                    .setTitle2(R.string.warn)
                    .setMessage(R.string.event_not_coming)
                    .setCheckBoxText(R.string.next_not_alert)
                    .setPositiveButton(R.string.look_problem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Problem problem = new ProblemDao(context).selectProblem(1);
                            //跳转进入浏览器页面
                            Intent intent = new Intent(context, WebBrowserActivity.class);
                            String title = problem.getTitle();
                            // Titles longer than 8 characters are cut to their first 7 plus "...",
                            // so a 10-character title becomes 7 characters and the ellipsis.
                            if (title.length() > 8) {
                                title = title.substring(0, 7) + "...";
                            }
                            intent.putExtra("title_key", title);
                            intent.putExtra("url_key", problem.getUrl());
                            context.startActivity(intent);
                            //写入单选框
                            ZPAlertDialog alertDialog = (ZPAlertDialog) dialog;
                            boolean checked = alertDialog.isChecked();
                            // A checked box stored as clock_close stops setClockProblem from
                            // recording any further events.
                            Preferences.put(context, "clock_close", checked);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ZPAlertDialog alertDialog = (ZPAlertDialog) dialog;
                            boolean checked = alertDialog.isChecked();
                            // The cancel button stores the check box the same way as the positive
                            // button.
                            Preferences.put(context, "clock_close", checked);
                        }
                    }).show();
        }
    }

}
