/*
 * Shows a pull-to-refresh list of news for one channel that loads further pages on demand,
 * starting from items the application already holds for that channel. The "id" extra is first
 * turned into a display title and then replaced by the channel id, which every request and every
 * parsed News uses. onRefresh reloads page 1 and replaces the list. onLoadMore, driven by
 * ListMorer through hasMore, appends the next page, with page and lastPageCount as the shared
 * paging state. Both parse their responses through parseNews, and a banner image is shown when
 * stored ad data has an active type-6 entry.
 */
package com.dalvetia.calendar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.news.NewsDetailAdapter;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.Picture;
import com.dalvetia.calendar.bean.PictureResp;
import com.dalvetia.calendar.bean.response.News;
import com.dalvetia.calendar.utils.AdUtil;
import com.dalvetia.calendar.utils.MobclickEventUtlis;
import com.dalvetia.calendar.utils.SharedPreferencesUtils;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.utils.packager.ListMorer;
import com.dalvetia.calendar.values.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zwp.library.app.ZPActionBarActivity;

public class NewsDetailActivity extends ZPActionBarActivity implements ListMorer.OnLoadMoreListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView ptrView;

    private ListMorer morer;
    private NewsDetailAdapter adapter;
    private String id;
    /**
     * Last page that loaded successfully; onLoadMore requests page + 1.
     */
    private int page = 1;
    /**
     * Item count of the last page loaded. An empty page ends paging until the next refresh.
     */
    private int lastPageCount = -1;

    private ImageLoader imageLoader;
    ImageView ivAd6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        // get newsId
        id = getIntent().getStringExtra("id");
        // The title must be looked up before id is overwritten with the channel id on the next
        // line.
        getZPActionBar().setTitle(News.getNewsTitle(id));
        id = News.getNewsChannelId(id);

        ptrView = (PullToRefreshListView) findViewById(R.id.news_detail_pull_refresh_list);
        ptrView.setOnRefreshListener(this);
        ListView listView = ptrView.getRefreshableView();

        // 从上一级来的list
        List<News> cachedNewses = MyApplication.sharedApplication().getNewsesMap() != null ? MyApplication.sharedApplication().getNewsesMap().get(id) : new ArrayList<News>();

        // ListMorer watches listView and calls hasMore and onLoadMore on this activity.
        morer = new ListMorer(this, listView, this);
        morer.doHelp();
        adapter = new NewsDetailAdapter(this, cachedNewses);
        // On older Android releases ListView wraps its adapter for footers only if a footer exists
        // when setAdapter is called, so one is added just for that call and removed right after.
        morer.addFooterView();
        listView.setAdapter(adapter);
        morer.removeFooterView();

        ivAd6 = (ImageView)findViewById(R.id.iv_ad6);

        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton; it is configured once with memory and disk
        // caching, and later callers reuse that setup.
        if(!imageLoader.isInited()) {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            imageLoader.init(config);
        }

        //展示图6
        String picRespJson = SharedPreferencesUtils.getInstance().getPicResp();
        // Ad data is a JSON string kept in preferences; nothing is shown when it is empty or holds
        // no pictures.
        if(!TextUtils.isEmpty(picRespJson)){
            PictureResp picResp = new Gson().fromJson(picRespJson,PictureResp.class);
            if(picResp!=null
                    &&picResp.getPicture()!=null
                    &&picResp.getPicture().size()>0){
                List<Picture> list=picResp.getPicture();
                for (final Picture pic : list) {
                    // adType and status must be non-null. When several entries match, each one
                    // reloads the image and replaces the click listener, so the last match decides
                    // where a tap goes.
                    if(pic.getAdType().equalsIgnoreCase("6")&&pic.getStatus().equalsIgnoreCase("1")&&!TextUtils.isEmpty(pic.getImageUrl())){
                        ivAd6.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(pic.getImageUrl(), ivAd6);
                        ivAd6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap logs an analytics event and opens the ad's link with its
                                // title.
                                MobclickEventUtlis.MobclickEvent(NewsDetailActivity.this,"WNL_3_xxldbbanner");
                                AdUtil.gotoAd(NewsDetailActivity.this, pic.getTitile(),pic.getUrl());
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * The initial -1, restored on each refresh, counts as more so paging can start; only a loaded
     * empty page stops it.
     */
    @Override
    public boolean hasMore() {
        return lastPageCount != 0;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting both fields lets paging resume after an earlier empty page.
        page = 1;
        lastPageCount = -1;

        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("id", id);
        map.put("action", "one");
        // Signing runs on the map before it becomes RequestParams, so these two steps must stay in
        // this order.
        HttpHelper.setParamSign(this,Urls.NEWS,map);
        RequestParams params = new RequestParams(map);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.NEWS, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The refresh indicator is stopped first so it ends even if parsing throws.
                ptrView.onRefreshComplete();
                try {
                    if (HttpHelper.httpSuccess(NewsDetailActivity.this,response)) {
                        List<News> newses = parseNews(response);
                        // The first page replaces the whole list, including the cached items shown
                        // at start.
                        adapter.setNewses(newses);
                        adapter.notifyDataSetChanged();

                        // Only a non-empty result is written back to the shared map, so an empty
                        // reply leaves the cached list there unchanged.
                        if(newses.size()>0){
                            MyApplication.sharedApplication().setNewses(id,newses);
                            MyApplication.sharedApplication().notifyNewsMapReceive();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Both failure variants, for JSON and plain-text bodies, report the status code and
            // stop the indicator.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                HttpHelper.httpError(NewsDetailActivity.this,statusCode);
                ptrView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpHelper.httpError(NewsDetailActivity.this,statusCode);
                ptrView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // page advances only after the next page has loaded, so a failed attempt asks for the
        // same page again.
        final int nextPage = page + 1;
        Map<String, String> map = new HashMap<>();
        map.put("page", nextPage + "");
        map.put("id", id);
        map.put("action", "one");
        HttpHelper.setParamSign(this,Urls.NEWS,map);
        RequestParams params = new RequestParams(map);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.NEWS, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The loading state is cleared before parsing, so ListMorer can load again even
                // after a JSONException.
                morer.onLoadMoreComplete();
                try {
                    if (HttpHelper.httpSuccess(NewsDetailActivity.this,response)) {
                        List<News> newses = parseNews(response);
                        page = nextPage;
                        // An empty page sets this to 0, and hasMore then blocks further loads
                        // until a refresh.
                        lastPageCount = newses.size();
                        adapter.addNewses(newses);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A network failure leaves page unchanged and only clears ListMorer's loading state.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                HttpHelper.httpError(NewsDetailActivity.this,statusCode);

                morer.onLoadMoreComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpHelper.httpError(NewsDetailActivity.this,statusCode);

                morer.onLoadMoreComplete();
            }
        });
    }

    /**
     * Reads news.pagebean.contentlist from the response, and a missing level throws JSONException.
     * A missing field in an item becomes null, or false for havePic, and only the url of the first
     * imageurls entry is kept. Each News is tagged with the current channel id, so refreshed and
     * appended items carry the same id.
     */
    public List<News> parseNews(JSONObject object) throws JSONException {
        List<News> newses = new ArrayList<>();

        JSONObject newsJson = object.getJSONObject("news");
        JSONObject pagebeanJson = newsJson.getJSONObject("pagebean");
        JSONArray contentlist = pagebeanJson.getJSONArray("contentlist");
        for (int i = 0; i < contentlist.length(); i++) {
            JSONObject jsonObject = contentlist.getJSONObject(i);

            // 是否有图片
            boolean havePic = jsonObject.has("havePic") ? jsonObject.getBoolean("havePic") : false;

            // 取第一张图
            String imageUrl = null;
            if (jsonObject.has("imageurls")) {
                JSONArray imageurls = jsonObject.getJSONArray("imageurls");
                if (imageurls.length() > 0) {
                    JSONObject firstImage = imageurls.getJSONObject(0);
                    if (firstImage.has("url")) {
                        imageUrl = firstImage.getString("url");
                    }
                }
            }

            // 新闻标题
            String title = jsonObject.has("title") ? jsonObject.getString("title") : null;

            // 新闻链接
            String link = jsonObject.has("link") ? jsonObject.getString("link") : null;

            // 新闻发表时间
            String pubDate = jsonObject.has("pubDate") ? jsonObject.getString("pubDate") : null;

            News news = new News(id, imageUrl, title, link, pubDate, havePic);
            newses.add(news);
        }

        return newses;
    }
}
