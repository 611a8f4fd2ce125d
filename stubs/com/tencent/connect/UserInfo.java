// Stands in for the QQ SDK's UserInfo. System properties: stub.qq.nickname (default: the open id), stub.qq.gender
// (default 男), stub.qq.province, stub.qq.city, stub.qq.avatar (default empty). getUserInfo answers on the main
// thread with them; without a signed-in open id it fails.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                String openId = token.getOpenId();
                if (openId == null) {
                    listener.onError(new UiError(100030, "not signed in", null));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0)
                            .put("nickname", System.getProperty("stub.qq.nickname", openId))
                            .put("gender", System.getProperty("stub.qq.gender", "男"))
                            .put("province", System.getProperty("stub.qq.province", ""))
                            .put("city", System.getProperty("stub.qq.city", ""))
                            .put("figureurl_qq_2", System.getProperty("stub.qq.avatar", "")));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }
}
