/*
 * Shows the air-quality details of the weather held by the application object: an AQI wave gauge,
 * a grid of six pollutants, health texts and a background image chosen by weather type. setAqi
 * reads that cached weather and fills every view; it runs once in onCreate and again on each
 * weather callback. A pull to refresh sets isRefreshing and asks WeatherTask for new data, and the
 * application later calls onWeatherReceive or onWeatherReceiveError. Those callbacks end the
 * refresh, and the activity is registered as a listener from onCreate until onDestroy.
 */
package com.dalvetia.calendar.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.weather.AqiContaminantsGridAdapter;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.item.AqiContaminantsGrid;
import com.dalvetia.calendar.bean.response.Weather;
import com.dalvetia.calendar.task.WeatherTask;
import com.dalvetia.calendar.utils.WeatherUtil;
import com.dalvetia.calendar.utils.systems.SystemUITool;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import zwp.library.app.ZPActionBar;
import zwp.library.widget.WaveLoadingView;

/**
 * 空气质量详情页
 */
public class WeatherAqiDetailActivity extends SwipeBackActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ScrollView>,
        MyApplication.OnWeatherReceiveListener {

    /**
     * Receives the background bitmap once the image loader finishes.
     */
    private View parentView;//主界面
    private ZPActionBar actionBar;//标题栏
    private ImageLoader imageLoader;
    private PullToRefreshScrollView ptrView;//下拉刷新容器
    /**
     * True only between onRefresh and the next weather callback, so the error toast appears only
     * for a refresh the user started.
     */
    private boolean isRefreshing = false;//是否下拉刷新中
    private TextView timeView;//发布时间
    private WaveLoadingView waveView;//波浪视图
    private GridView contaminantsGridView;//污染物列表
    private TextView healthRelationshipView;//健康关系栏
    private TextView healthAdviceView;//健康建议栏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏透明
        SystemUITool.statusBarTranslucent(getWindow());
        setContentView(R.layout.activity_weather_aqi_detail);
        parentView = findViewById(R.id.weather_aqi_detail_parent);
        actionBar = (ZPActionBar) findViewById(R.id.weather_aqi_detail_actionbar);
        //适配状态栏，增加高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The status bar is made translucent above, so on KitKat and later the action bar is
            // padded by the status bar height to keep its content below it.
            actionBar.setPadding(actionBar.getPaddingLeft(), actionBar.getPaddingTop() + actionBar.getStatusBarHeight(),
                    actionBar.getPaddingRight(), actionBar.getPaddingBottom());
        }
        actionBar.setTitle(R.string.aqi);
        actionBar.setListener(this);
        ptrView = (PullToRefreshScrollView) findViewById(R.id.weather_aqi_detail_pull_refresh_scroll);
        ptrView.setOnRefreshListener(this);

        //初始化imageLoader
        imageLoader = ImageLoader.getInstance();
        // The image loader is a process-wide singleton; it is set up once, with memory and disk
        // caching, by whichever screen uses it first.
        if (!imageLoader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(options)
                    .build();
            imageLoader.init(configuration);
        }
        timeView = (TextView) findViewById(R.id.weather_aqi_detail_time);
        waveView = (WaveLoadingView) findViewById(R.id.weather_aqi_detail_wave);
        // The gauge starts empty and is filled by setAqi once data exists.
        waveView.setWaterLevelRatio(0);
        contaminantsGridView = (GridView) findViewById(R.id.weather_aqi_detail_contaminants_grid);
        healthRelationshipView = (TextView) findViewById(R.id.weather_aqi_detail_contaminants_health_relationship);
        healthAdviceView = (TextView) findViewById(R.id.weather_aqi_detail_contaminants_health_advice);

        //设置AQI
        setAqi();
        MyApplication.sharedApplication().addOnWeatherReceiveListeners(this);
    }

    /**
     * 设置AQI
     */
    private synchronized void setAqi() {
        //获取本地天气数据信息
        final Weather weather = MyApplication.sharedApplication().getWeather();
        // Without cached weather, or weather without an AQI time (as the detail screen's AQI button
        // requires), the views keep what they show until a weather callback arrives.
        if (weather == null || weather.getEnvironment() == null || TextUtils.isEmpty(weather.getEnvironment().getTime())) return;
        weather.generate();
        final String cityName = weather.getName();
        final String weatherCode = WeatherUtil.weatherToCode(weather.getType());
        final String dOrN = weather.getdOrN();
        final Weather.Environment env = weather.getEnvironment();
        // Keeps characters 5 to 15 of the time; a time of the form yyyy-MM-dd HH:mm:ss becomes
        // MM-dd HH:mm, so the time must be at least 16 characters long.
        final String time = env.getTime().substring(5, 16) + " 发布";
        final int aqi = env.getAqi();
        // Integer division maps the AQI to a 0–100 gauge: AQI 150 gives 37, and AQI 500 gives 125,
        // which is capped at 100.
        final int process = aqi / 4 > 100 ? 100 : aqi / 4;
        // Six cells in a fixed order, each holding a value, a symbol and a Chinese name.
        final List<AqiContaminantsGrid> contaminantsGrids = new ArrayList<>();
        contaminantsGrids.add(new AqiContaminantsGrid(String.valueOf(env.getPm25()), "PM2.5", "细颗粒物"));
        contaminantsGrids.add(new AqiContaminantsGrid(String.valueOf(env.getPm10()), "PM10", "可吸入颗粒物"));
        contaminantsGrids.add(new AqiContaminantsGrid(String.valueOf(env.getO3()), "O3", "臭氧"));
        contaminantsGrids.add(new AqiContaminantsGrid(String.valueOf(env.getSo2()), "SO2", "二氧化硫"));
        contaminantsGrids.add(new AqiContaminantsGrid(String.valueOf(env.getNo2()), "NO2", "二氧化氮"));
        contaminantsGrids.add(new AqiContaminantsGrid(String.valueOf(env.getCo()), "CO", "一氧化碳"));

        // The background loads asynchronously; only a finished load replaces it, so after a
        // failure or cancel the previous background stays.
        imageLoader.loadImage(WeatherUtil.getWeatherBg(weatherCode, dOrN), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                parentView.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        timeView.setText(time);
        waveView.setTopTitle(cityName);
        waveView.setCenterTitle(String.valueOf(aqi));
        waveView.setBottomTitle(env.getQuality());
        waveView.setProgressValue(process);
        // The wave colour and both health texts are all chosen from the same AQI value.
        waveView.setWaveColor(getResources().getColor(WeatherUtil.getAqiColor(aqi)));
        contaminantsGridView.setAdapter(new AqiContaminantsGridAdapter(this, contaminantsGrids));
        healthRelationshipView.setText(WeatherUtil.getAqiHealthRelationship(aqi));
        healthAdviceView.setText(WeatherUtil.getAqiHealthAdvice(aqi));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_backbutton:
            case R.id.actionbar_backimagebutton:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onWeatherReceive(Weather weather) {
        // The refresh indicator closes before the views are filled again from the updated cache.
        if (isRefreshing) {
            isRefreshing = false;
            ptrView.onRefreshComplete();
        }
        //设置AQI
        setAqi();
    }

    @Override
    public void onWeatherReceiveError(String cause) {
        if (isRefreshing) {
            isRefreshing = false;
            ptrView.onRefreshComplete();
            // Errors from a background update that the user did not trigger are not shown.
            Toast.makeText(this, cause, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The flag is set before the request, so a callback that arrives during the request still
        // ends the refresh.
        isRefreshing = true;
        WeatherTask.refreshWeather(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the application from calling back into a destroyed activity.
        MyApplication.sharedApplication().removeOnWeatherReceiveListeners(this);
        super.onDestroy();
    }
}
