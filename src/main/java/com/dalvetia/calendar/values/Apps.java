/*
 * Four fixed string constants holding identifiers and keys, one for each external service the
 * names refer to.
 */
package com.dalvetia.calendar.values;

public class Apps {

    public static final String BUGLY_APPID = "YOUR_BUGLY_APPID";

    public static final String WECHAT_APPID = "YOUR_WECHAT_APPID";
    public static final String TENCENT_APPID = "YOUR_TENCENT_APPID";
    public static final String SINA_APPKEY = "YOUR_SINA_APPKEY";

}
