/*
 * Fetches news in two chained signed POSTs: the channel list first, then page 1 of news for every
 * channel id it returned. initNews starts the second request from inside the first response's
 * callback. parseNewsChannel stores the channel table on MyApplication and yields the ids string.
 * parseNews turns the second reply into per-channel lists, which are then stored and announced
 * through MyApplication. A missing required key makes the parsers throw JSONException; the
 * callbacks only log it, so earlier stored data stays as it was.
 */
package com.dalvetia.calendar.task;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.response.News;
import com.dalvetia.calendar.bean.response.NewsChannel;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.values.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsTask {

    /**
     * Does nothing when MyApplication reports isBaidu. Otherwise it returns at once and the work
     * continues on the HTTP callbacks. Only onSuccess is overridden, so a network or HTTP failure
     * on either request ends the chain without any notification.
     */
    public static void initNews(final Context context) {
        if (MyApplication.sharedApplication().isBaidu())
            return;
        Map<String, String> map = new HashMap<>();
        map.put("action", "all");
        // Called only after every other entry is in map, so whatever it derives from them and adds
        // to map is sent with the request.
        HttpHelper.setParamSign(context, Urls.NEWS_CHANNEL, map);
        Log.i("infor", "news_start");
        final AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.NEWS_CHANNEL, new RequestParams(map), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("infor", response.toString());
                    // A non-zero code ends the chain here, so no news request is made.
                    if (response.getInt("code") != 0)
                        return;

                    // Fetch the first page of news for all received channel ids
                    String ids = parseNewsChannel(response);
                    Map<String, String> map = new HashMap<>();
                    map.put("action", "all");
                    map.put("page", "1");
                    map.put("ids", ids);
                    // The same client is reused for the second request. ids ends with a comma; for
                    // example, channels 12 and 34 give "12,34,".
                    HttpHelper.setParamSign(context, Urls.NEWS, map);
                    RequestParams params = new RequestParams(map);
                    client.post(Urls.NEWS, params, new JsonHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                Log.i("infor", response.toString());
                                if (response.getInt("code") != 0)
                                    return;
                                Map<String, List<News>> newsMap = parseNews(response);
                                // An empty news object leaves the previously stored news map in
                                // place and sends no notification.
                                if (newsMap.size() > 0) {
                                    MyApplication.sharedApplication().setNewsesMap(newsMap);
                                    MyApplication.sharedApplication().notifyNewsMapReceive();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores each channelList entry as a NewsChannel keyed by its position (0, 1, 2, ...) rather
     * than by its id. It replaces MyApplication's channel map even when the list is empty. An
     * entry without channelId is still stored, with a null id, but is left out of the returned
     * string. For ids [7, none, 9] the result is "7,9," while the map holds three channels.
     */
    public static String parseNewsChannel(JSONObject response) throws JSONException {
        StringBuilder idsBuilder = new StringBuilder();
        JSONObject obj = response.getJSONObject("newsChannel");
        JSONArray channels = obj.getJSONArray("channelList");
        Map<Integer, NewsChannel> channelMap = new HashMap<>();
        for (int i = 0; i < channels.length(); ++i) {
            obj = channels.getJSONObject(i);
            String name = null, id = null;
            if (obj.has("name")) {
                name = obj.getString("name");
            }
            if (obj.has("channelId")) {
                id = obj.getString("channelId");
                idsBuilder.append(id);
                idsBuilder.append(",");
            }
            channelMap.put(i, new NewsChannel(i, name, id));
        }
        MyApplication.sharedApplication().setNewsChannelMap(channelMap);
        return idsBuilder.toString();
    }

    /**
     * Each key of the news object is taken as a channel id and mapped to its pagebean.contentlist
     * items. A channel with an empty list still gets an entry. A missing pagebean or contentlist
     * throws and aborts the whole parse.
     */
    public static Map<String, List<News>> parseNews(JSONObject response) throws JSONException {
        Map<String, List<News>> map = new HashMap<>();
        JSONObject obj = response.getJSONObject("news");
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String channelId = it.next();
            Log.i("infor", "------------------------------" + channelId);
            List<News> newsList = new ArrayList<>();
            JSONObject obj2 = obj.getJSONObject(channelId);
            obj2 = obj2.getJSONObject("pagebean");
            JSONArray contents = obj2.getJSONArray("contentlist");
            if (contents.length() > 0)
                Log.i("infor", "------------------------------" + contents.getJSONObject(0).getString("channelName"));
            for (int i = 0; i < contents.length(); ++i) {
                obj2 = contents.getJSONObject(i);
                Log.i("infor", obj2.toString());
                boolean havePic = false;
                if (obj2.has("havePic"))
                    havePic = obj2.getBoolean("havePic");
                String photo = null, url, title, date;
                // Only the url of the first imageurls element is kept. A missing array, an empty
                // one, or a first element without url all leave photo null.
                if (obj2.has("imageurls")) {
                    JSONArray photos = obj2.getJSONArray("imageurls");
                    if (photos.length() > 0) {
                        JSONObject photoObj = photos.getJSONObject(0);
                        if (photoObj.has("url")) {
                            photo = photoObj.getString("url");
                        }
                    }
                }
                title = null;
                if (obj2.has("title")) {
                    title = obj2.getString("title");
                }
                url = null;
                if (obj2.has("link")) {
                    url = obj2.getString("link");
                }
                date = null;
                if (obj2.has("pubDate")) {
                    date = obj2.getString("pubDate");
                }
                // title, link and pubDate are optional and become null when absent, so a News
                // object may carry null fields.
                newsList.add(new News(channelId, photo, title, url, date, havePic));
            }
            map.put(channelId, newsList);
        }
        return map;
    }
}
