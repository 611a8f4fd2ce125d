/*
 * Starts the app's background data refresh. init starts a series of asynchronous posts and calls
 * other tasks in a single pass without waiting for any of them, so responses arrive in no fixed
 * order. Most private methods sign a parameter map with HttpHelper, post it, and on a response
 * whose code is 0 turn the named JSON array into bean objects. These are handed to a DAO's synch
 * or stored on the application. Skins are fetched only on Wi-Fi, and an install report is sent
 * once per version code. The local requests have no failure handlers, so a failed request does
 * nothing until the next init.
 */
package com.dalvetia.calendar.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.response.Advertisement;
import com.dalvetia.calendar.bean.response.Holiday;
import com.dalvetia.calendar.bean.response.Problem;
import com.dalvetia.calendar.bean.response.Skin;
import com.dalvetia.calendar.bean.response.Tool;
import com.dalvetia.calendar.dao.HolidayDao;
import com.dalvetia.calendar.dao.ProblemDao;
import com.dalvetia.calendar.dao.SkinDao;
import com.dalvetia.calendar.dao.ToolDao;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.utils.systems.SystemServiceTool;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.values.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitTask {

    /**
     * The local init methods only start their requests, so this order decides when each request is
     * sent, not when its data arrives.
     */
    public static void init(Context context){
        updateInstall(context);

        initHoliday(context);

        initTool(context);

        initProblem(context);

        initAdvertisement(context);

        // Skins are fetched only over Wi-Fi; on other networks the stored skins stay as they are
        // for this pass.
        if(SystemServiceTool.isWiFi(context)){
            initSkin(context);
        }

        EventTask.synchEvent(context);

        WeatherTask.initWeather(context);

        JestTask.initJest(context);

        NewsTask.initNews(context);
    }

    /**
     * Reports this install once per version code. The flag update_install_<versionCode> is written
     * only after a response with code 0, so a failed or rejected report is sent again on the next
     * init. Upgrading to a new version code triggers a new report.
     */
    private static void updateInstall(final Context context){
        PackageInfo pkg = null;
        try {
            pkg = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        final int versionCode = pkg.versionCode;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if(!pref.getBoolean("update_install_" + versionCode,false)){
            Map<String, String> params = new HashMap<>();
            params.put("version_name",pkg.versionName);
            // Model and brand are joined as MODEL(BRAND), and the release field reads like 9,level
            // 28.
            params.put("model_brand",Build.MODEL + "(" + Build.BRAND + ")");
            params.put("release_sdk_int",Build.VERSION.RELEASE + "," + "level " + Build.VERSION.SDK_INT);
            params.put("action","install");
            // Device info is added before setParamSign, so the signing step sees the complete map.
            HttpHelper.setParamDeviceInfo(context,params);
            HttpHelper.setParamSign(context, Urls.DEVICE,params);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(Urls.DEVICE,new RequestParams(params),new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if(response.getInt("code") == 0){
                            // This key matches the one read above, because versionCode is the same
                            // int captured by the callback.
                            Preferences.put(context,"update_install_" + String.valueOf(versionCode),true);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private static void initHoliday(Context context){
        Map<String, String> params = new HashMap<>();
        HttpHelper.setParamSign(context, Urls.HOLIDAY, params);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.HOLIDAY,new RequestParams(params),new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Every entry is parsed before synch is called, so a JSONException on any entry
                // drops the whole response and the stored holidays are left unchanged.
                try {
                    if(response.getInt("code") == 0){
                        JSONArray array = response.getJSONArray("holiday");
                        List<Holiday> list = new ArrayList<>();
                        for(int i = 0; i < array.length(); i ++){
                            JSONObject obj = array.getJSONObject(i);
                            int id = obj.getInt("id");
                            String date = obj.getString("_date");
                            int type = obj.getInt("_type");
                            list.add(new Holiday(id,date,type));
                        }
                        HolidayDao dao = new HolidayDao(context);
                        dao.synch(list);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern as initHoliday, for tool entries with id, title, url and js; a bad entry
     * likewise stops the sync.
     */
    private static void initTool(Context context){
        Map<String, String> params = new HashMap<>();
        HttpHelper.setParamSign(context, Urls.TOOL, params);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.TOOL,new RequestParams(params),new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if(response.getInt("code") == 0){
                        JSONArray array = response.getJSONArray("tool");
                        List<Tool> list = new ArrayList<>();
                        for(int i = 0; i < array.length(); i ++){
                            JSONObject obj = array.getJSONObject(i);
                            int id = obj.getInt("id");
                            String title = obj.getString("title");
                            String url = obj.getString("url");
                            String js = obj.getString("js");
                            list.add(new Tool(id,title,url,js));
                        }
                        ToolDao dao = new ToolDao(context);
                        dao.synch(list);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern for problem entries with id, title and url; a bad entry likewise stops the
     * sync.
     */
    private static void initProblem(Context context){
        Map<String, String> params = new HashMap<>();
        HttpHelper.setParamSign(context, Urls.PROBLEM, params);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.PROBLEM,new RequestParams(params),new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if(response.getInt("code") == 0){
                        JSONArray array = response.getJSONArray("problem");
                        List<Problem> list = new ArrayList<>();
                        for(int i = 0; i < array.length(); i ++){
                            JSONObject obj = array.getJSONObject(i);
                            int id = obj.getInt("id");
                            String title = obj.getString("title");
                            String url = obj.getString("url");
                            list.add(new Problem(id,title,url));
                        }
                        ProblemDao dao = new ProblemDao(context);
                        dao.synch(list);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Publishes ads to the application. Either the ZXF ad mode is switched on, or the enabled ads
     * are stored, and listeners are notified afterwards.
     */
    private static void initAdvertisement(Context context){
        Map<String, String> params = new HashMap<>();
        HttpHelper.setParamSign(context, Urls.ADVERTISEMENT, params);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.ADVERTISEMENT,new RequestParams(params),new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if(response.getInt("code") == 0){
                        JSONArray array = response.getJSONArray("advertisement");
                        List<Advertisement> list = new ArrayList<>();
                        // Becomes true as soon as an entry of type 3 is seen.
                        boolean showZXF = false;
                        for(int i = 0; i < array.length(); i ++){
                            JSONObject obj = array.getJSONObject(i);
                            String title = obj.getString("title");
                            String imageUrl = obj.getString("image_url");
                            String link = obj.getString("link");
                            int type = obj.getInt("type");
                            boolean isOn = obj.getInt("is_on") == 1;
                            // A type-3 entry ends the loop whatever its is_on value, and entries
                            // already collected are dropped. For example, [on type 1, type 3]
                            // results only in the ZXF ad being shown.
                            if(type == 3){
                                showZXF = true;
                                break;
                            }
                            // Entries whose is_on is not 1 are skipped.
                            if(isOn){
                                list.add(new Advertisement(title,imageUrl,link,type));
                            }
                        }
                        if(showZXF){
                            MyApplication.sharedApplication().setShowZXFAd(true);
                            MyApplication.sharedApplication().setAdvertisements(null);
                        }else{
                            // An empty filtered list is stored as null rather than as an empty
                            // list.
                            if(list.size() > 0){
                                MyApplication.sharedApplication().setShowZXFAd(false);
                                MyApplication.sharedApplication().setAdvertisements(list);
                            }else{
                                MyApplication.sharedApplication().setShowZXFAd(false);
                                MyApplication.sharedApplication().setAdvertisements(null);
                            }
                        }
                        // Listeners are notified after every code-0 response, including when the
                        // ads were cleared.
                        MyApplication.sharedApplication().notifyAdvertisementReceive();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches skins with id, name, package_name, color and version and syncs them through SkinDao.
     * Any parse error drops the whole list.
     */
    private static void initSkin(Context context){
        Map<String, String> params = new HashMap<>();
        HttpHelper.setParamSign(context, Urls.SKIN, params);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.SKIN,new RequestParams(params),new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if(response.getInt("code") == 0){
                        JSONArray array = response.getJSONArray("skin");
                        List<Skin> skins = new ArrayList<>();
                        for(int i = 0; i < array.length(); i ++){
                            JSONObject obj = array.getJSONObject(i);
                            int id = obj.getInt("id");
                            String name = obj.getString("name");
                            String packageName = obj.getString("package_name");
                            String color = obj.getString("color");
                            int version = obj.getInt("version");
                            skins.add(new Skin(id,name,packageName,color,version));
                        }
                        SkinDao dao = new SkinDao(context);
                        dao.synch(skins);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });


    }

}
