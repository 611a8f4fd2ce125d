/*
 * Shows a pull-to-refresh list of jest items, seeded from the list held on the application object
 * and paged from the JEST endpoint. A pull reloads page 1, replaces the adapter's data and
 * publishes a non-empty result back to the application. Scrolling to the end through ListMorer
 * appends later pages until one comes back empty. Each request signs its parameter map through
 * HttpHelper before posting. Separately, onCreate parses a stored advert response once to set up
 * an optional banner.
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
import com.dalvetia.calendar.adapter.dedicated.news.JestDetailAdapter;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.Picture;
import com.dalvetia.calendar.bean.PictureResp;
import com.dalvetia.calendar.bean.response.Jest;
import com.dalvetia.calendar.task.JestTask;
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

import org.json.JSONException;
import org.json.JSONObject;

import zwp.library.app.ZPActionBarActivity;

public class JestDetailActivity extends ZPActionBarActivity implements ListMorer.OnLoadMoreListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView ptrView;
    private JestDetailAdapter adapter;
    /**
     * The page last requested or loaded; onRefresh resets it to 1 and onLoadMore advances it.
     */
    private int page = 1;
    /**
     * Item count of the last page loaded. An empty page ends paging until the next refresh.
     */
    private int lastPageCount = -1;
    private ListMorer morer;
    ImageView ivAd6;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jest_detail);
        getZPActionBar().setTitle(R.string.kaixinyike);
        ptrView = (PullToRefreshListView) findViewById(R.id.jest_detail_pull_refresh_list);
        ptrView.setOnRefreshListener(this);
        ListView listView = ptrView.getRefreshableView();
        // Items already cached on the application are shown at once; with none, the list starts
        // empty until a refresh.
        List<Jest> mJests = MyApplication.sharedApplication().getJests();
        if (mJests == null)
            mJests = new ArrayList<>();
        morer = new ListMorer(this, listView, this);
        morer.doHelp();
        adapter = new JestDetailAdapter(this, mJests);
        morer.addFooterView();
        listView.setAdapter(adapter);
        morer.removeFooterView();

        ivAd6 = (ImageView) findViewById(R.id.iv_ad6);
        // The image loader is a process-wide singleton, configured here only if no other screen
        // did so first and before displayImage is used below.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()){
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(options)
                    .build();
            imageLoader.init(config);
        }

        // The advert data is a JSON string kept in shared preferences; an empty value skips the
        // banner setup entirely.
        String picRespJson = SharedPreferencesUtils.getInstance().getPicResp();
        if (!TextUtils.isEmpty(picRespJson)){
            Gson gson = new Gson();
            PictureResp resp = gson.fromJson(picRespJson,PictureResp.class);
            if (resp != null && resp.getPicture() != null && resp.getPicture().size() > 0){
                for (final Picture pic : resp.getPicture()) {
                    // A banner is set up for each picture with ad type "6", status "1" and a
                    // non-empty image URL. With several matches, each replaces the previous click
                    // listener, so the last match handles taps.
                    if (pic.getAdType().equalsIgnoreCase("6")){
                        if (pic.getStatus().equalsIgnoreCase("1")){
                            if (!TextUtils.isEmpty(pic.getImageUrl())){
                                ivAd6.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(pic.getImageUrl(),ivAd6);
                                ivAd6.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AdUtil.gotoAd(JestDetailActivity.this,
                                                pic.getTitile(), pic.getUrl());
                                        MobclickEventUtlis.MobclickEvent(JestDetailActivity.this,"WNL_3_xxldbbanner");
                                    }
                                });
                            }
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Refresh restarts paging: page returns to 1 and lastPageCount to -1, so hasMore is true
        // again even after an earlier empty page.
        page = 1;
        lastPageCount = -1;
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        HttpHelper.setParamSign(JestDetailActivity.this, Urls.JEST, map);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.JEST, new RequestParams(map),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // The refresh indicator stops before parsing, so it also stops when the
                        // response is rejected or parsing throws.
                        ptrView.onRefreshComplete();
                        try {
                            if (HttpHelper.httpSuccess(JestDetailActivity.this, response)) {
                                List<Jest> jests = JestTask.parseJest(response);
                                // An empty page still replaces the adapter's data, but only a
                                // non-empty page overwrites the application's copy and notifies
                                // its listeners.
                                adapter.setJests(jests);
                                adapter.notifyDataSetChanged();
                                if (jests.size() > 0) {
                                    MyApplication.sharedApplication().setJests(jests);
                                    MyApplication.sharedApplication().notifyJestReceive();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        HttpHelper.httpError(JestDetailActivity.this, statusCode);
                        ptrView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString,
                                          Throwable throwable) {
                        HttpHelper.httpError(JestDetailActivity.this, statusCode);
                        ptrView.onRefreshComplete();
                    }
                });
    }

    @Override
    public boolean hasMore() {
        // True until a load-more returns zero items; -1 means nothing has been paged yet and also
        // counts as more.
        return lastPageCount != 0;
    }

    @Override
    public void onLoadMore() {
        // The page number moves forward before the request and moves back if that page fails.
        final int requested = ++page;
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        HttpHelper.setParamSign(JestDetailActivity.this, Urls.JEST, map);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.JEST, new RequestParams(map),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // ListMorer is told the load ended before the response is checked, so this
                        // happens on every success path.
                        morer.onLoadMoreComplete();
                        try {
                            if (HttpHelper.httpSuccess(JestDetailActivity.this, response)) {
                                List<Jest> jests = JestTask.parseJest(response);
                                // Recording the size here is what ends paging, since an empty page
                                // makes hasMore false.
                                lastPageCount = jests.size();
                                adapter.addJests(jests);
                                adapter.notifyDataSetChanged();
                            } else if (page == requested) {
                                page--;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (page == requested) page--;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        HttpHelper.httpError(JestDetailActivity.this, statusCode);
                        morer.onLoadMoreComplete();
                        // Same guarded rollback as a rejected response, so a transport failure
                        // also lets the next load retry this page.
                        if (page == requested) page--;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        HttpHelper.httpError(JestDetailActivity.this, statusCode);
                        morer.onLoadMoreComplete();
                        if (page == requested) page--;
                    }
                });
    }

}
