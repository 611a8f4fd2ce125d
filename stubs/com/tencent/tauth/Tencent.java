// Stands in for the QQ SDK's Tencent. System properties: stub.qq.account (the open id of the QQ account that
// signs in; unset: sign-in is cancelled). login answers at once (on the main thread) with openid, access_token and
// expires_in; sharing answers as the SDK does when QQ is not installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Sign-in answers directly in login, so no result comes back through onActivityResult. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String account = System.getProperty("stub.qq.account");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (account == null || account.length() == 0) {
                    listener.onCancel();
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0).put("openid", account)
                            .put("access_token", "stub-qq-token-" + account).put("expires_in", 7776000L));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
        return 0;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(activity, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(activity, listener);
    }

    private static void notInstalled(Activity activity, IUiListener listener) {
        Toast.makeText(activity, "没有安装手机QQ", Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onError(new UiError(-6, "没有安装手机QQ", null));
        }
    }
}
