// Stands in for the QQ SDK's QQToken: the signed-in account's open id and access token.
package com.tencent.connect.auth;

public class QQToken {
    private String openId, accessToken, expires;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken, String expires) {
        this.accessToken = accessToken;
        this.expires = expires;
    }
}
