// Stands in for the Weibo SDK's Oauth2AccessToken: uid, token and expiry read from a sign-in answer.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String uid, token;
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        // A null bundle gives an empty token here, whereas the SDK returns null instead of a
        // token.
        if (bundle != null) {
            accessToken.uid = bundle.getString("uid");
            accessToken.token = bundle.getString("access_token");
            String expiresIn = bundle.getString("expires_in");
            accessToken.expiresTime = TextUtils.isEmpty(expiresIn) ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
        return accessToken;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
