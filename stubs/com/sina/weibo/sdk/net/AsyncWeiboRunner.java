// Stands in for the Weibo SDK's AsyncWeiboRunner; no request leaves the device. System properties: stub.weibo.account,
// stub.weibo.nickname (default: the uid), stub.weibo.gender (m or f, default m), stub.weibo.location,
// stub.weibo.avatar (default empty). users/show.json for that uid answers (on the main thread) with screen_name,
// gender, location and avatar_large; any other request fails.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWeiboRunner {

    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(final String url, final WeiboParameters params, String httpMethod, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                String uid = params.get("uid");
                if (!url.endsWith("/users/show.json") || uid == null || !uid.equals(System.getProperty("stub.weibo.account"))) {
                    listener.onWeiboException(new WeiboException("{\"error\":\"User does not exists!\",\"error_code\":20003}"));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("id", uid).put("idstr", uid)
                            .put("screen_name", System.getProperty("stub.weibo.nickname", uid))
                            .put("gender", System.getProperty("stub.weibo.gender", "m"))
                            .put("location", System.getProperty("stub.weibo.location", ""))
                            .put("avatar_large", System.getProperty("stub.weibo.avatar", "")).toString());
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.getMessage()));
                }
            }
        });
    }
}
