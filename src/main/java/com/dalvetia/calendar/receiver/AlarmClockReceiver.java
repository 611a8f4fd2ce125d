/*
 * Handles the four alert broadcasts. It takes the event from the intent's "bundle" extra, either
 * re-arms the next occurrence or turns off a one-shot alarm, and clears the event's pending clock
 * problem. It then starts AlarmClockService with the same action and event. A CPU wake lock is
 * taken first; this receiver releases it only on paths that end without starting the service, and
 * otherwise AlarmClockService releases it on destroy or after its five-minute timeout.
 */
package com.dalvetia.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.Alarm;
import com.dalvetia.calendar.bean.event.Festival;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.dao.AlarmDao;
import com.dalvetia.calendar.service.AlarmClockService;
import com.dalvetia.calendar.utils.WakeLockUtil;
import com.dalvetia.calendar.utils.helpers.AlarmClockHelper;

public class AlarmClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Taken before any work so the device stays awake between the broadcast and the service
        // start; each early return below releases it.
        WakeLockUtil.acquireCpuWakeLock(context);

        String action = intent.getAction();
        Bundle bundle = intent.getBundleExtra("bundle");
        Parcelable parcelable = bundle.getParcelable("event");
        if (parcelable == null) {//parcelable为空的情况
            WakeLockUtil.releaseCpuLock();
            return;
        }

        switch (action) {
            case "com.dalvetia.calendar.action.REMIND_ALERT":
                Remind remind = (Remind) parcelable;
                // Any repeat type other than the escaped constant string is re-armed for its next
                // occurrence before the current one rings.
                if (!remind.getRepeat().getType().equals("\u4e0d\u91cd\u590d")) {
                    AlarmClockHelper.setRemind(context, remind);
                }
                AlarmClockHelper.removeClockProblem(context, remind.getId());
                break;

            case "com.dalvetia.calendar.action.SPECIAL_DAY_ALERT":
                SpecialDay specialDay = (SpecialDay) parcelable;
                if (!specialDay.getRepeat().getType().equals("\u4e0d\u91cd\u590d")) {
                    AlarmClockHelper.setSpecialDay(context, specialDay);
                }
                AlarmClockHelper.removeClockProblem(context, specialDay.getId());
                break;

            case "com.dalvetia.calendar.action.ALARM_ALERT":
                Alarm alarm = (Alarm) parcelable;

                // An alarm whose repeat type equals the escaped constant is switched off and
                // saved; any other repeat type is re-armed instead.
                if (alarm.getRepeat().getType().equals("\u4e0d\u91cd\u590d")) {
                    AlarmDao alarmDao = new AlarmDao(context);
                    alarm.setOn(false);
                    alarmDao.update(alarm);
                } else {
                    AlarmClockHelper.setAlarm(context, alarm);
                }

                AlarmClockHelper.removeClockProblem(context, alarm.getId());

                // Rescheduling and cleanup have already run, so skipping the ring when a fresh
                // Calendate reports holiday type 1 still leaves the next occurrence set.
                if (alarm.isIgnoreHoliday()) {
                    Calendate calendate = new Calendate();
                    if (calendate.getHolidayType() == 1) {
                        WakeLockUtil.releaseCpuLock();
                        return;
                    }
                }
                break;

            case "com.dalvetia.calendar.action.FESTIVAL_ALERT":
                Festival festival = (Festival) parcelable;
                festival.newFestival();
                // The alert goes ahead only when newFestival() leaves at least one valid festival;
                // otherwise the receiver returns without starting the service.
                if (festival.getValidFestivals().size() > 0) {
                    AlarmClockHelper.alertFestival(context);
                } else {
                    WakeLockUtil.releaseCpuLock();
                    return;
                }
                break;
        }

        // An action that matches no case also reaches this point and starts the service with that
        // action.
        Intent alarmIntent = new Intent(context, AlarmClockService.class);
        alarmIntent.setAction(action);
        alarmIntent.putExtra("event", parcelable);
        context.startService(alarmIntent);
    }
}
