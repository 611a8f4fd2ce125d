/*
 * Registers the device's push client id and location with the weather-push service, and skips the
 * upload when neither has changed. uploadWeather compares the incoming values with those kept in
 * the default shared preferences and calls realUploadWeather. realUploadWeather fills gaps from
 * those preferences and posts the signed request. A failed post deletes the stored client id, so
 * the next uploadWeather call treats the id as new and uploads again.
 */
package com.dalvetia.calendar.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvetia.calendar.bean.request.PushWeather;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.values.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushTask {

    public static void uploadWeather(Context context, PushWeather weather) {
        // The id comes from the push SDK when the caller did not supply one, and it can still be
        // null afterwards.
        if (weather.getClientId() == null)
            weather.setClientId(PushManager.getInstance().getClientid(context));
        if (weather.getClientId() == null) {// 存储地理位置
            if (weather.getName() != null)
                Preferences.put(context, "name", weather.getName());
            if (weather.getDistrict() != null)
                Preferences.put(context, "district", weather.getDistrict());
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String clientId = sp.getString("push_clientid", null);
        // The id is recorded before the request completes; realUploadWeather's failure handlers
        // remove it again.
        if (weather.getClientId() != null && !weather.getClientId().equals(clientId)) {// 新的ClientId，更新WeatherPush
            Preferences.put(context, "push_clientid", weather.getClientId());
            realUploadWeather(context, weather);
        } else {
            String name = sp.getString("name", null);
            String district = sp.getString("district", null);
            // A null name or district never counts as a change. With stored "A" and "B", incoming
            // "A" and "C" triggers an upload, while incoming "A" and null does not.
            if ((weather.getName() != null && !weather.getName().equals(name))
                    || (weather.getDistrict() != null && !weather.getDistrict().equals(district))) {// 地理位置变了，更新WeatherPush
                Preferences.put(context, "name", weather.getName());
                Preferences.put(context, "district", weather.getDistrict());
                realUploadWeather(context, weather);
            }
        }
    }

    /**
     * Can be called directly to force an upload. It makes no request when no client id is
     * available, or when name or district is missing from both the argument and the preferences.
     */
    public static void realUploadWeather(Context context, PushWeather weather) {
        if (weather.getClientId() == null)
            weather.setClientId(PushManager.getInstance().getClientid(context));
        if (weather.getClientId() == null)
            return;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The remind switch defaults to on, and the remind time to 0, when they were never saved.
        weather.setIsOn(sp.getBoolean("weather_remind", true));
        weather.setPushTime(sp.getLong("weather_remind_time", 0));
        if (weather.getName() == null)
            weather.setName(sp.getString("name", null));
        if (weather.getDistrict() == null)
            weather.setDistrict(sp.getString("district", null));
        if (weather.getName() == null || weather.getDistrict() == null)
            return;
        Map<String, String> params = weather.toParams();
        HttpHelper.setParamSign(context, Urls.PUSH_WEATHER, params);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.PUSH_WEATHER, new RequestParams(params), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            }

            // The same cleanup runs for every failure shape the handler can report. onSuccess
            // ignores the body, so any successful HTTP reply keeps the stored id.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                sp.edit().remove("push_clientid").apply();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                sp.edit().remove("push_clientid").apply();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                sp.edit().remove("push_clientid").apply();
            }
        });
    }
}
