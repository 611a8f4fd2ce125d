/*
 * Gets weather for the user's location and hands it to MyApplication as a JSON string, reporting
 * failures through notifyWeatherReceiveError. initWeather and refreshWeather use the saved
 * location_name and location_district, or else a fix from the Baidu location client, and call
 * requestWeather. A fresh fix is also passed to PushTask.uploadWeather. requestWeather chains two
 * calls: a signed POST that returns the area id and air-quality data, then a GET of the weather
 * XML for that area. The XML is converted to JSON and combined with the AQI object and the
 * location names.
 */
package com.dalvetia.calendar.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.request.PushWeather;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.utils.helpers.LocationHelper;
import com.dalvetia.calendar.values.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json2.XML;

public class WeatherTask {

    public static void initWeather(final Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String name = sp.getString("location_name", null);
        String district = sp.getString("location_district", null);
        // Both saved values are needed; if either is missing, the device is located instead.
        if (name != null && district != null) {
            requestWeather(context, name, district);
        } else {
            final LocationClient locationClient;
            locationClient = LocationHelper.newLocation(context);
            // The client is stopped only when a fix with a non-empty district and city arrives.
            // Fixes without a usable address keep it running and produce no error report.
            LocationHelper.startLocation(locationClient, new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (location != null && location.hasAddr()) {
                        String district = location.getDistrict();
                        String name = location.getCity();
                        if (district != null && !district.equals("") && name != null && !name.equals("")) {
                            LocationHelper.stopLocation(locationClient);
                            requestWeather(context, district, name);
                            PushTask.uploadWeather(context, new PushWeather(district, name));
                        }
                    }
                }
            });
        }
    }

    /**
     * Unlike initWeather, it stops the client on the first fix whatever it contains. A fix without
     * a usable district and city is reported as location_error instead of being waited out.
     */
    public static void refreshWeather(final Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String name = sp.getString("location_name", null);
        String district = sp.getString("location_district", null);
        if (name != null && district != null) {
            requestWeather(context, name, district);
        } else {
            final LocationClient locationClient;
            locationClient = LocationHelper.newLocation(context);
            LocationHelper.startLocation(locationClient, new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Stopping before the checks means an unusable fix ends this refresh with an
                    // error instead of waiting for another.
                    LocationHelper.stopLocation(locationClient);
                    if (location != null && location.hasAddr()) {
                        String district = location.getDistrict();
                        String name = location.getCity();
                        if (district != null && !district.equals("") && name != null && !name.equals("")) {
                            requestWeather(context, district, name);
                            PushTask.uploadWeather(context, new PushWeather(district, name));
                        } else {
                            MyApplication.sharedApplication().notifyWeatherReceiveError(R.string.location_error);
                        }
                    } else {
                        MyApplication.sharedApplication().notifyWeatherReceiveError(R.string.location_error);
                    }
                }
            });
        }
    }

    /**
     * The first reply must have code 0, an aqi object and a non-empty areaid array, or an error is
     * reported. Only the first area id is used.
     */
    public static void requestWeather(final Context context, final String name, final String district) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("district", district);
        HttpHelper.setParamSign(context, Urls.AQI, map);
        final AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.AQI, new RequestParams(map), new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") != 0) {
                        // The server's own msg text is passed on instead of a string resource.
                        MyApplication.sharedApplication().notifyWeatherReceiveError(response.getString("msg"));
                        return;
                    }
                    final JSONArray areaId = response.getJSONArray("areaid");
                    final JSONObject aqi = response.getJSONObject("aqi");
                    // aqi is read before this check, so a reply without aqi fails through the
                    // JSONException branch even when areaid is empty.
                    if (areaId.length() < 1) {
                        MyApplication.sharedApplication().notifyWeatherReceiveError(R.string.weather_error);
                        return;
                    }
                    // The weather service answers in XML; it is converted to JSON and merged with the AQI data
                    String city_id = areaId.getJSONObject(0).getString("area_id");
                    // The area id is appended directly to the weather URL.
                    client.get(Urls.ETOUCH_WEATHER + city_id, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                // The bytes are decoded with the platform default charset.
                                String xml = new String(bytes);
                                org.json2.JSONObject jsonObject = XML.toJSONObject(xml);
                                // XML conversion yields an org.json2 object, which is reparsed
                                // into an org.json object through its text form.
                                JSONObject json = new JSONObject(jsonObject.toString());
                                // accumulate turns an existing key into an array. If the converted
                                // XML already had a top-level "aqi", "name" or "district" key,
                                // that key ends up holding both values.
                                json.accumulate("aqi", aqi);
                                json.accumulate("name", name);
                                json.accumulate("district", district);
                                String result = json.toString();
                                MyApplication.sharedApplication().setWeather(result);
                                MyApplication.sharedApplication().notifyWeatherReceive();
                            } catch (Exception e) {
                                e.printStackTrace();
                                MyApplication.sharedApplication().notifyWeatherReceiveError(R.string.weather_error);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            MyApplication.sharedApplication().notifyWeatherReceiveError(R.string.weather_error);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyApplication.sharedApplication().notifyWeatherReceiveError(R.string.weather_error);
                }
            }

            // In this library, failures whose body is not JSON arrive here and are reported as
            // server_error.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyApplication.sharedApplication().notifyWeatherReceiveError(R.string.server_error);
            }

            // Failures whose body parses as a JSON object, or that carry no body at all, arrive
            // here and are reported as internet_error.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                MyApplication.sharedApplication().notifyWeatherReceiveError(R.string.internet_error);
            }
        });
    }
}
