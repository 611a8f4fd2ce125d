/*
 * Receives callbacks from the push SDK. A new client ID is uploaded through PushTask. A
 * transmitted message whose JSON payload has type 1 becomes a weather notification that opens
 * WeatherDetailActivity. The remaining callbacks do nothing.
 */
package com.dalvetia.calendar.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.WeatherDetailActivity;
import com.dalvetia.calendar.bean.request.PushWeather;
import com.dalvetia.calendar.task.PushTask;
import com.dalvetia.calendar.utils.NotificationUtil;
import com.dalvetia.calendar.values.Notifications;

import org.json.JSONObject;

/**
 * 个推通知消息服务，继承自GTIntentService.
 *
 */
public class DalvetiaPushIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int i) {

    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        //上传geTuiId
        PushWeather pushWeather = new PushWeather(clientId);
        // Runs each time the SDK delivers a client ID, so a changed ID is uploaded again.
        PushTask.uploadWeather(context, pushWeather);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        byte[] payload = gtTransmitMessage.getPayload();
        if (payload != null) {
            try {
                // Decoded as UTF-8 JSON. Malformed JSON or a missing "type" or "text" key throws,
                // the catch below handles it, and no notification appears.
                String data = new String(payload, "UTF-8");
                JSONObject jsonObject = new JSONObject(data);
                int type = jsonObject.getInt("type");

                // Only type 1 is handled; any other type is read and ignored.
                switch (type) {
                    case 1:
                        //准备弹通知
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        // Defaults to true, so the notification shows unless the "weather_remind"
                        // setting has been turned off.
                        boolean weatherRemind = sharedPreferences.getBoolean("weather_remind", true);
                        if (weatherRemind) {
                            String text = jsonObject.getString("text");
                            Intent intent = new Intent(context, WeatherDetailActivity.class);
                            String title = context.getResources().getString(R.string.love_alert);
                            NotificationUtil.showNormal(context, intent, title, text, Notifications.WEATHER_NORMAL, "remote_weather");
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }
}
