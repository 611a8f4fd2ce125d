/*
 * Prepares signed requests to the app's server, reads its JSON replies and uploads files to Baidu
 * BOS. getSignUrl builds the signing string from the base URL plus key=value pairs in sorted key
 * order. setParamSign stores its JNI signature in the map as "sign", while makeGetUrl appends it
 * to a finished GET URL. setParamDeviceInfo has to run before either of them, because only pairs
 * already in the map at signing time are covered. httpSuccess, httpErrorCustom and httpError turn
 * a reply or a failure type into a boolean or a toast.
 */
package com.dalvetia.calendar.utils.helpers;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.utils.Udid;
import com.dalvetia.calendar.values.Urls;
import com.dalvetia.core.Secret;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求帮助类
 */
public class HttpHelper {
    /**
     * 为http请求的参数加签名
     * @param c 上下文
     * @param baseUrl 基础的url
     * @param params 需要添加的请求参数
     */
    public static void setParamSign(Context c, String baseUrl, Map<String, String> params) {
        // 1-拼接字符串(httpString)
        String s = getSignUrl(baseUrl, params);
        // The signed string covers the map as it is now, minus null values and values longer than
        // 128 characters, so the added "sign" entry itself is not part of it.
        Log.d("<cal>", "加密前的字符串=" + s);

        // 2-加密字符串(C++加密)
        Log.d("<cal>", "加密后的字符串=" + Secret.signFromJNI(c, s));

        // 3-http请求的参数中增加sign字段，其值为加密后的字符串(sign)
        params.put("sign", Secret.signFromJNI(c, s));
    }

    /**
     * 构建一个get请求的加签名后的地址
     * @param c 上下文
     * @param baseUrl 基础的url
     * @param params 需要添加的请求参数
     * @return 请求地址字符串
     */
    public static String makeGetUrl(Context c, String baseUrl, Map<String, String> params) {
        // 1-拼接字符串(httpString)
        String s = getSignUrl(baseUrl, params);

        // 2-加密字符串(C++加密)

        // 3-http请求的参数中增加sign字段，其值为加密后的字符串(sign)
        StringBuilder url = new StringBuilder(s);
        // getSignUrl returns only baseUrl when no pair was kept, so sign then opens the query with
        // "?"; otherwise it follows the pairs with "&". For example, base "/a" with {x=1} gives
        // "/a?x=1&sign=…".
        url.append(s.length() > baseUrl.length() ? "&sign=" : "?sign=").append(Secret.signFromJNI(c, s));
        // Values over 128 characters, which were left out of the signed string, are appended after
        // sign as raw key=value pairs with no URL encoding.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null && e.getValue().length() > 128) {
                url.append("&").append(e.getKey()).append("=").append(e.getValue());
            }
        }
        return url.toString();
    }

    /**
     * 拼接签名http请求的字符串(httpString)
     * @param baseUrl 基础的url
     * @param params 需要添加的请求参数
     * @return httpString
     */
    public static String getSignUrl(String baseUrl, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("?");

        // Keys are sorted in natural String order, so the string comes out the same whatever the
        // map's iteration order.
        List<String> keyList = new ArrayList<>(params.keySet());
        Collections.sort(keyList);
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            String value = params.get(key);
            // Null values and values over 128 characters are skipped; makeGetUrl adds the long
            // ones back after the signature.
            if (value == null || value.length() > 128) {
                continue;
            }

            sb.append(key);
            sb.append("=");
            sb.append(value);
            sb.append("&");
        }
        // 删除尾部的"&"
        if (sb.length() > 0) {
            // This removes the trailing "&". When no pair was kept it removes the "?" instead, so
            // "/a" with {} gives "/a".
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * 为http请求的参数加上设备信息
     * @param c 上下文
     * @param params 请求参数
     */
    public static void setParamDeviceInfo(Context c, Map<String, String> params) {
        params.put("platform", "Android");
        // Map.put replaces any earlier platform or device_id entry.
        params.put("device_id", Udid.with(c).fetch());
    }

    /**
     * http请求是否成功，判断code是否等于0
     * @param c 上下文
     * @param obj 请求响应结果
     * @return 是否成功
     */
    public static boolean httpSuccess(Context c, JSONObject obj) {
        try {
            // A non-zero code shows msg as a long toast and gives false. A missing code or msg
            // throws JSONException, which is printed and also ends in false.
            int code = obj.getInt("code");
            if (code == 0) {
                return true;
            }

            Toast.makeText(c, obj.getString("msg"), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 自定义http错误判断
     * @param obj 请求响应结果
     * @return 是否发生特定种类的错误
     */
    public static boolean httpErrorCustom(JSONObject obj) {
        try {
            int code = obj.getInt("code");
            // Only this one code gives true; any other code, or a missing one, gives false.
            if (code == -2001) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * http请求通信错误与服务器错误
     * @param c 上下文
     * @param type 网络请求错误类型
     */
    public static void httpError(Context c, int type) {
        // Type 0 shows the internet error; every other type shows the server error.
        if (type == 0) {
            Toast.makeText(c, R.string.internet_error, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(c, R.string.server_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 上传一个文件到百度云
     * @param key 文件在百度云路径
     * @param inputStream 文件流
     * @return 上传结果
     */
    public static PutObjectResponse putObjectToBOS(String key, InputStream inputStream) {
        BosClientConfiguration config = new BosClientConfiguration();
        config.setCredentials(new DefaultBceCredentials("YOUR_BOS_ACCESS_KEY_ID",
                "YOUR_BOS_SECRET_ACCESS_KEY"));
        config.setEndpoint(Urls.BOS_ENDPOINT);

        // A new client is built on every call and shut down in the finally block, so it is
        // released even when putObject throws. The stream is stored in bucket "calendar" under
        // key.
        BosClient client = new BosClient(config);

        try {
            return client.putObject("calendar", key, inputStream);
        } finally {
            client.shutdown();
        }
    }
}
