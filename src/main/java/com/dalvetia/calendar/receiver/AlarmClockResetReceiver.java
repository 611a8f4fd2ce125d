package com.dalvetia.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvetia.calendar.utils.helpers.AlarmClockHelper;
import com.dalvetia.calendar.utils.helpers.OngoingBarHelper;

/**
 * This class receives broadcast to reset all alarm task scheduled.
 *
 */
public class AlarmClockResetReceiver extends BroadcastReceiver {

    /**
     * Re-arms every alarm and refreshes the lunar and weather status-bar notifications.
     * CoreService.onCreate runs the same three steps.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        //更新所有的闹铃
        AlarmClockHelper.resetAlarmManager(context);
        //更新农历状态栏
        OngoingBarHelper.notificationLunar(context);
        //更新天气状态栏
        OngoingBarHelper.notificationWeather(context);
    }
}
