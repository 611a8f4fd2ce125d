// Stands in for the Weibo SDK's SsoHandler. System property: stub.weibo.account (the uid of the Weibo account that
// signs in; unset: sign-in is cancelled). authorize answers at once (on the main thread) with uid, access_token and
// expires_in.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final String account = System.getProperty("stub.weibo.account");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (account == null || account.length() == 0) {
                    listener.onCancel();
                    return;
                }
                Bundle values = new Bundle();
                values.putString("uid", account);
                values.putString("access_token", "stub-weibo-token-" + account);
                values.putString("expires_in", "157679999");
                listener.onComplete(values);
            }
        });
    }

    /** Sign-in answers directly in authorize, so nothing comes back through onActivityResult. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
