/*
 * Sends the user to an ad link, either through the system viewer or the in-app WebBrowserActivity,
 * and fetches the banner list from the server. gotoAd picks the route from markers in the URL and
 * fills the name and channel placeholders first, reading the guide setting through getYhGuideType.
 * getAd posts a signed request and keeps the raw JSON reply in SharedPreferencesUtils for later
 * reads.
 */
package com.dalvetia.calendar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvetia.calendar.activity.WebBrowserActivity;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.values.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdUtil {
    public static void gotoAd(final Activity activity, String name, String url) {
        // A null or empty URL does nothing, with no fallback and no error.
        if (!TextUtils.isEmpty(url)) {
            // Links marked for app download leave the app through the system viewer instead of the
            // in-app browser.
            if (url.contains("appDownload=true")) {
                appOpenBrower(activity, url);

            } else {
                // Only when both placeholders are present are they filled and the guide parameter
                // handled; a URL with just one is passed on unchanged.
                if (url.contains("@appName@") && url.contains("@channelNo@")) {
                    ChannelUtil mUtil = new ChannelUtil();
                    url = url.replace("@appName@", "CZ_wnl").replace
                            ("@channelNo@", mUtil.getChannel(activity));

                    // With a guide type of "1" that value is appended to the URL; any other value
                    // removes the "&guide=" fragment instead.
                    if (getYhGuideType(activity).equals("1")) {
                        url += getYhGuideType(activity);
                    } else {
                        url = url.replace("&guide=", "");
                    }
                }

                Intent intent = new Intent(activity, WebBrowserActivity.class);
                intent.putExtra("title_key", name);
                intent.putExtra("url_key", url);
                intent.putExtra("news_key", false);
                intent.putExtra("news_title_key", "");
                intent.putExtra("news_text_key", "");
                intent.putExtra("news_icon_key", "");
                // The news extras are fixed as off or empty, so the browser treats the page as a
                // plain ad, and request code 0 returns its result to the calling activity.
                activity.startActivityForResult(intent, 0);
            }
        }
    }

    public static void appOpenBrower(final Activity activity, final String url) {
        // The intent is started from the UI thread, so callers on any thread may use this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // NEW_TASK lets the external handler, such as a browser or download manager, open
                // in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            }
        });
    }

    public static void getAd(final Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "allbanner");
        HttpHelper.setParamDeviceInfo(context, map);
        // The signature is computed against Urls.USER even though the request goes to
        // Urls.PICTURE.
        HttpHelper.setParamSign(context, Urls.USER, map);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context, Urls.PICTURE, new RequestParams(map), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The reply is stored only when HttpHelper accepts it, so an error body never
                // replaces the cached banner list.
                if (HttpHelper.httpSuccess(context, response)) {
                    String picResp = response.toString();
                    SharedPreferencesUtils.getInstance().setPicResp(picResp);
                    Log.i("ad-list", picResp);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both failure callbacks, for text and for JSON error bodies, pass only the status
                // code to the shared error handling.
                HttpHelper.httpError(context, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                HttpHelper.httpError(context, statusCode);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Reads the guide flag from the default preferences, giving "1" when it was never set.
     */
    private static String getYhGuideType(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("yh_guide", "1");
    }
}
