/*
 * Fetches the first page of Jest items from the server and publishes them on the application.
 * parseJest is public so the same response layout can be parsed by other callers.
 */
package com.dalvetia.calendar.task;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.response.Jest;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.values.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JestTask {

    public static void initJest(Context context){
        Map<String, String> params = new HashMap<>();
        // Always asks for page 1. The page value is put in the map before signing, so setParamSign
        // sees it.
        params.put("page","1");
        HttpHelper.setParamSign(context, Urls.JEST, params);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.JEST,new RequestParams(params),new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if(response.getInt("code") == 0){
                        List<Jest> list = parseJest(response);
                        // An empty page leaves the application's current list in place and sends
                        // no notification.
                        if(list.size() > 0){
                            MyApplication.sharedApplication().setJests(list);
                            MyApplication.sharedApplication().notifyJestReceive();
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads response.jest.contentlist and builds one Jest per entry, in array order, from title,
     * text and ct. An empty array gives an empty list. A missing field or array throws
     * JSONException, so no partial list is returned.
     */
    public static List<Jest> parseJest(JSONObject response) throws JSONException{
        List<Jest> list = new ArrayList<>();
        JSONObject jest = response.getJSONObject("jest");
        JSONArray contentlist = jest.getJSONArray("contentlist");
        for(int i = 0; i < contentlist.length(); i ++){
            JSONObject obj = contentlist.getJSONObject(i);
            String title = obj.getString("title");
            String text = obj.getString("text");
            String ct = obj.getString("ct");
            list.add(new Jest(title,text,ct));
        }
        return list;
    }

}
