// Stands in for the Weibo SDK's WeiboShareSDK: gives an IWeiboShareAPI for which the Weibo client is not installed;
// registering fails, and a share request sends nothing and says so.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey, boolean isDownloadWeibo) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                return false;
            }

            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                Toast.makeText(activity, "没有安装微博客户端", Toast.LENGTH_SHORT).show();
                return false;
            }
        };
    }
}
