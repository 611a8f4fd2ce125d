/*
 * Shows the current weather for the application's stored forecast on one scrolling screen: the
 * location, the current conditions, day and night forecast grids with a temperature curve between
 * them, weather index tiles, an air quality button and an alarm button. setWeather reads the
 * shared Weather object held by MyApplication and rebuilds every view from it. It runs once in
 * onCreate and again whenever the application reports new weather. A pull-to-refresh gesture
 * starts WeatherTask, and the result comes back through the OnWeatherReceiveListener callbacks.
 * Scrolling tints the action bar, and its buttons open location search, the share sheet and the
 * detail dialogs.
 */
package com.dalvetia.calendar.activity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.dalvetia.calendar.adapter.dedicated.weather.WeatherDetailGridAdapter;
import com.dalvetia.calendar.adapter.dedicated.weather.WeatherIndexGridAdapter;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.item.WeatherDetailGrid;
import com.dalvetia.calendar.bean.item.WeatherIndexGrid;
import com.dalvetia.calendar.bean.response.Weather;
import com.dalvetia.calendar.task.WeatherTask;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.utils.DateUtil;
import com.dalvetia.calendar.utils.WeatherUtil;
import com.dalvetia.calendar.utils.systems.SystemUITool;
import com.dalvetia.calendar.widget.ZPWeatherTempView;
import com.dalvetia.calendar.widget.dialog.ZPWeatherIndexDialog;
import com.dalvetia.calendar.widget.sheet.ZPShareSheet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import zwp.library.app.ZPActionBar;

/**
 * Registered as the listener for the action bar, the alarm and air quality buttons, the index
 * grid, pull-to-refresh, scroll changes and application weather updates, so each callback below
 * handles events from several sources.
 */
public class WeatherDetailActivity extends SwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, MyApplication.OnWeatherReceiveListener, PullToRefreshBase.OnRefreshListener<ScrollView>,
        ViewTreeObserver.OnScrollChangedListener {
    private View parentView;
    private ZPActionBar actionBar;
    private PullToRefreshScrollView ptrView;
    private ScrollView scrollView;

    /**
     * Pixels per dp, cached in onCreate so onScrollChanged can turn the scroll offset into dp.
     */
    private float density;

    /**
     * True only between a user pull-to-refresh and the next weather result or error, so only
     * refreshes the user started are completed and only they show error toasts.
     */
    private boolean isRefreshing = false;

    /**
     * Set at the end of each successful setWeather and passed to the share sheet; both stay null
     * until weather has been shown once.
     */
    private String shareTitle;
    private String shareWeather;

    private TextView areaView;
    private TextView timeView;
    private TextView tempView;
    private TextView weatView;
    private ImageView iconView;

    private TextView tempAreaView;
    private TextView humidityView;
    private TextView windView;
    private Button aqiBtn;
    private Button alarmBtn;
    private TextView sunView;

    private GridView dayGridView;
    private ZPWeatherTempView tempGridView;
    private GridView nightGridView;
    private GridView indexGridView;

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemUITool.statusBarTranslucent(getWindow());
        setContentView(R.layout.activity_weather_detail);

        parentView = findViewById(R.id.weather_detail_parent);

        actionBar = (ZPActionBar) findViewById(R.id.weather_detail_actionbar);
        // With the translucent status bar on KitKat and later, the action bar gets extra top
        // padding equal to the status bar height so its content starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int marginTop = actionBar.getPaddingTop() + actionBar.getStatusBarHeight();
            actionBar.setPadding(actionBar.getPaddingLeft(), marginTop, actionBar.getPaddingRight(), actionBar.getPaddingBottom());
        }
        actionBar.setCustomView(R.layout.actionbar_location);
        actionBar.setRightButtonImage(R.drawable.actionbar_icon_share);
        areaView = (TextView) actionBar.findViewById(R.id.actionbar_location_title);
        // Clicks on the action bar's back, custom and right buttons arrive in onClick with the
        // action bar ids handled there.
        actionBar.setListener(this);

        ptrView = (PullToRefreshScrollView) findViewById(R.id.weather_detail_pull_refresh_scroll);
        ptrView.setOnRefreshListener(this);

        // The scroll listener goes on the inner ScrollView because onScrollChanged reads that
        // view's scrollY.
        scrollView = ptrView.getRefreshableView();
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.addOnScrollChangedListener(this);

        density = getResources().getDisplayMetrics().density;

        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is configured here only if no earlier
        // screen has done so, with disk and memory caching as defaults.
        if (!imageLoader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(options)
                    .build();
            imageLoader.init(config);
        }

        timeView = (TextView) findViewById(R.id.weather_detail_time);
        tempView = (TextView) findViewById(R.id.weather_detail_temp);
        weatView = (TextView) findViewById(R.id.weather_detail_weat);
        iconView = (ImageView) findViewById(R.id.weather_detail_icon);

        tempAreaView = (TextView) findViewById(R.id.weather_detail_temp_area);
        humidityView = (TextView) findViewById(R.id.weather_detail_humidity);
        windView = (TextView) findViewById(R.id.weather_detail_wind);
        aqiBtn = (Button) findViewById(R.id.weather_detail_aqi);
        alarmBtn = (Button) findViewById(R.id.weather_detail_alarm);
        sunView = (TextView) findViewById(R.id.weather_detail_sun);

        dayGridView = (GridView) findViewById(R.id.weather_detail_day_grid);
        tempGridView = (ZPWeatherTempView) findViewById(R.id.weather_detail_temp_grid);
        nightGridView = (GridView) findViewById(R.id.weather_detail_night_grid);
        indexGridView = (GridView) findViewById(R.id.weather_detail_index_grid);

        // The views must be looked up before this call because setWeather writes to all of them.
        setWeather();

        alarmBtn.setOnClickListener(this);

        // Paired with the removal in onDestroy.
        MyApplication.sharedApplication().addOnWeatherReceiveListeners(this);
    }

    /**
     * Synchronized on the activity so two calls cannot interleave while they fill the shared
     * views. The method returns early and leaves the views unchanged when there is no weather or
     * no forecast.
     */
    private synchronized void setWeather() {
        Weather weather = MyApplication.sharedApplication().getWeather();
        if (weather == null || weather.getForecasts().size() == 0) {
            return;
        }

        // Called before any getter below is read.
        weather.generate();

        String area = weather.getCity();
        String time;
        // A positive hour count gives an hours-ago label, and zero or less gives the just-now
        // label.
        if (weather.getUpdateTimeHourBefore() > 0) {
            time = "发布于" + weather.getUpdateTimeHourBefore() + "小时前";
        } else {
            time = "发布于刚刚";
        }
        String temp = weather.getWenDu() + "°";
        String weat = weather.getType();
        String weatherSlug = WeatherUtil.weatherToCode(weat);
        String dOrN = weather.getdOrN();
        int icon = WeatherUtil.getWeatherIcon(WeatherDetailActivity.this, weatherSlug, dOrN);

        Weather.Forecast todayForecast = weather.getForecasts().get(0);
        // Each high and low text must have a second space-separated token. The degree sign is
        // stripped from both numbers and added once at the end, giving a range such as "10~18"
        // plus the unit.
        String temperature = todayForecast.getHigh().split(" ")[1].replace("℃", "") + "~" + todayForecast.getLow().split(" ")[1].replace("℃", "") + "℃";
        String shidu = "湿度" + weather.getShiDu();
        String fengliAndFengxiang = weather.getFengXiang() + weather.getFengLi();
        String sun = weather.getSun();

        WeatherDetailGrid[] dayGrids;
        int[] highTemps;
        WeatherDetailGrid[] nightGrids;
        int[] lowTemps;

        List<WeatherIndexGrid> indexGrids = new ArrayList<>();
        // At most five forecast days are shown, so a list of seven uses indexes 0 to 4 only.
        int forecastsSize = weather.getForecasts().size() > 5 ?
                5 : weather.getForecasts().size();

        // With yesterday present every array gets one extra slot, so seven forecasts give six
        // columns: yesterday at index 0 and forecasts 0 to 4 at indexes 1 to 5.
        Weather.Forecast yesterdayForecast = weather.getYesterday();
        // When yesterday is known it occupies the first column of every grid
        int dayGridOffset;
        if (yesterdayForecast != null) {
            dayGridOffset = 1;
            // Tells the temperature view that its first column is yesterday.
            tempGridView.setHasYesterday(true);
            dayGrids = new WeatherDetailGrid[forecastsSize + 1];
            highTemps = new int[forecastsSize + 1];
            nightGrids = new WeatherDetailGrid[forecastsSize + 1];
            lowTemps = new int[forecastsSize + 1];

            // Yesterday is dated one day before the weather's current date, and forecast i is
            // dated i days after it, so forecast 0 is today.
            Calendar calendar = CalendarUtil.addDate(weather.getNow(), -1);

            String week = "周" + DateUtil.formatWeek(calendar.get(Calendar.DAY_OF_WEEK));
            String dayType = yesterdayForecast.getDayType();
            // Day cells always use the day icon variant and night cells the night one, whatever
            // the current time of day.
            int dayIcon = WeatherUtil.getWeatherIcon(WeatherDetailActivity.this, WeatherUtil.weatherToCode(dayType), "d");
            String high = yesterdayForecast.getHigh().split(" ")[1].replace("℃", "");

            String date = CalendarUtil.format(calendar, "MM/dd");
            String nightType = yesterdayForecast.getNightType();
            int nightIcon = WeatherUtil.getWeatherIcon(WeatherDetailActivity.this, WeatherUtil.weatherToCode(nightType), "n");
            String low = yesterdayForecast.getLow().split(" ")[1].replace("℃", "");

            dayGrids[0] = new WeatherDetailGrid(week, dayIcon, dayType);
            // Integer.valueOf needs the stripped token to be a plain integer, or it throws and the
            // rest of the update is skipped.
            highTemps[0] = Integer.valueOf(high);
            nightGrids[0] = new WeatherDetailGrid(date, nightIcon, nightType);
            lowTemps[0] = Integer.valueOf(low);
        } else {
            dayGridOffset = 0;
            dayGrids = new WeatherDetailGrid[forecastsSize];
            highTemps = new int[forecastsSize];
            nightGrids = new WeatherDetailGrid[forecastsSize];
            lowTemps = new int[forecastsSize];
            tempGridView.setHasYesterday(false);
        }
        for (int i = 0; i < forecastsSize; i++) {
            Weather.Forecast forecast = weather.getForecasts().get(i);
            Calendar calendar = CalendarUtil.addDate(weather.getNow(), i);

            String week = "周" + DateUtil.formatWeek(calendar.get(Calendar.DAY_OF_WEEK));
            String dayType = forecast.getDayType();
            int dayIcon = WeatherUtil.getWeatherIcon(WeatherDetailActivity.this, WeatherUtil.weatherToCode(dayType), "d");
            String high = forecast.getHigh().split(" ")[1].replace("℃", "");

            String date = CalendarUtil.format(calendar, "MM/dd");
            String nightType = forecast.getNightType();
            int nightIcon = WeatherUtil.getWeatherIcon(WeatherDetailActivity.this, WeatherUtil.weatherToCode(nightType), "n");
            String low = forecast.getLow().split(" ")[1].replace("℃", "");

            dayGrids[i + dayGridOffset] = new WeatherDetailGrid(week, dayIcon, dayType);
            // The high and low arrays share the grid offsets, so column k of both grids lines up
            // with point k of the temperature curve.
            highTemps[i + dayGridOffset] = Integer.valueOf(high);
            nightGrids[i + dayGridOffset] = new WeatherDetailGrid(date, nightIcon, nightType);
            lowTemps[i + dayGridOffset] = Integer.valueOf(low);
        }
        for (Weather.ZhiShu zhiShu : weather.getZhiShus()) {
            String indexName = zhiShu.getName();
            int indexIcon = WeatherUtil.getWeatherIndex(indexName);
            // Index names for which WeatherUtil returns no positive icon are left out of the grid.
            if (indexIcon <= 0) {
                continue;
            }
            String indexValue = zhiShu.getValue();
            String indexDetail = zhiShu.getDetail();
            indexGrids.add(new WeatherIndexGrid(indexIcon, indexName, indexValue, indexDetail));
        }

        // The background image loads asynchronously. The views below are filled without waiting
        // for it, and the parent view's background changes only when loading completes.
        imageLoader.loadImage(WeatherUtil.getWeatherBg(weatherSlug, dOrN), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                parentView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });

        areaView.setText(area);
        timeView.setText(time);
        tempView.setText(temp);
        weatView.setText(weat);
        iconView.setImageResource(icon);

        tempAreaView.setText(temperature);
        humidityView.setText(shidu);
        windView.setText(fengliAndFengxiang);
        sunView.setText(sun);

        // The column count equals the number of cells, so all days fit on one row.
        dayGridView.setNumColumns(dayGrids.length);
        WeatherDetailGridAdapter dayGridAdapter = new WeatherDetailGridAdapter(this, dayGrids, R.layout.item_weather_detail_day_grid);
        dayGridView.setAdapter(dayGridAdapter);

        tempGridView.setTemperatures(highTemps, lowTemps);

        // Uses the same column count as the day grid so each date sits under its weekday.
        nightGridView.setNumColumns(nightGrids.length);
        WeatherDetailGridAdapter nightGridAdapter = new WeatherDetailGridAdapter(this, nightGrids, R.layout.item_weather_detail_night_grid);
        nightGridView.setAdapter(nightGridAdapter);

        WeatherIndexGridAdapter indexGridAdapter = new WeatherIndexGridAdapter(this, indexGrids);
        indexGridView.setAdapter(indexGridAdapter);
        // Rebinding the adapter on every update also sets the listener again each time, which has
        // the same effect as setting it once.
        indexGridView.setOnItemClickListener(this);

        Weather.Environment environment = weather.getEnvironment();
        if (environment != null) {
            int aqiIcon = WeatherUtil.getAqiIcon(environment.getAqi());
            // setCompoundDrawables uses the bounds as given, so each drawable is bounded to its
            // minimum size first.
            Drawable drawableLeft = getResources().getDrawable(aqiIcon);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            Drawable drawableRight = getResources().getDrawable(R.mipmap.icon_weather_aqi_right);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            String aqiText = environment.getQuality() + " " + environment.getAqi();

            aqiBtn.setCompoundDrawables(drawableLeft, null, drawableRight, null);
            aqiBtn.setText(aqiText);

            // The button opens the air quality details only when the environment data has a time.
            // Otherwise, and when there is no environment data, its listener is cleared so a tap
            // does nothing.
            if (TextUtils.isEmpty(environment.getTime())) {
                aqiBtn.setOnClickListener(null);
            } else {
                aqiBtn.setOnClickListener(this);
            }
        } else {
            aqiBtn.setOnClickListener(null);
        }

        Weather.Alarm alarm = weather.getAlarm();
        if (alarm != null) {
            alarmBtn.setVisibility(View.VISIBLE);
            alarmBtn.setText(alarm.getAlarmType() + alarm.getAlarmDegree() + "预警");
            // The tag carries the Alarm object so onClick can read its text and details without
            // keeping a separate field.
            alarmBtn.setTag(alarm);

            Integer fromColor = getResources().getColor(R.color.weather_detail_text_bg);
            Integer toColor;
            // Three literal degree names each map to their own alarm color, and any other degree
            // falls back to the red color.
            switch (alarm.getAlarmDegree()) {
                case "蓝色":
                    toColor = getResources().getColor(R.color.weather_alarm_blue);
                    break;
                case "黄色":
                    toColor = getResources().getColor(R.color.weather_alarm_yellow);
                    break;
                case "橙色":
                    toColor = getResources().getColor(R.color.weather_alarm_orange);
                    break;
                default:
                    toColor = getResources().getColor(R.color.weather_alarm_red);
                    break;
            }
            // The background is animated from the normal text background to the alarm color. With
            // 1500 ms per run, five repeats and REVERSE mode, it runs six times over 9 seconds and
            // ends on the starting color.
            ValueAnimator alarmAnim = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
            alarmAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int color = (Integer) valueAnimator.getAnimatedValue();
                    alarmBtn.setBackgroundColor(color);
                }
            });
            alarmAnim.setDuration(1500);
            alarmAnim.setRepeatCount(5);
            alarmAnim.setRepeatMode(ValueAnimator.REVERSE);
            alarmAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            alarmAnim.start();
        } else {
            alarmBtn.setVisibility(View.GONE);
        }

        // The share text reuses the current temperature with its degree sign replaced by the
        // Celsius symbol.
        shareTitle = area + "天气";
        shareWeather = area + "当前实时天气" + weat + "，" + temp.replace("°", "℃") + "，" + fengliAndFengxiang + "，" + shidu;
    }

    @Override
    public void onClick(View v) {
        // Handles both the action bar buttons and the buttons inside the layout. The text and
        // image variants of the back and right buttons share one case each.
        switch (v.getId()) {
            case R.id.actionbar_backbutton:
            case R.id.actionbar_backimagebutton:
                onBackPressed();
                break;
            case R.id.actionbar_customview:
                Intent intent = new Intent(this, LocationSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.actionbar_rightbutton:
            case R.id.actionbar_rightimagebutton:
                // Uses the share strings from the most recent setWeather.
                ZPShareSheet shareSheet = new ZPShareSheet(this, shareTitle, shareWeather);
                shareSheet.show(parentView);
                break;
            case R.id.weather_detail_aqi:
                Intent aqiIntent = new Intent(this, WeatherAqiDetailActivity.class);
                startActivity(aqiIntent);
                break;
            case R.id.weather_detail_alarm:
                // The tag was set to the Alarm when the button was made visible, and the button
                // stays hidden while there is no alarm.
                Weather.Alarm alarm = (Weather.Alarm) v.getTag();
                ZPWeatherIndexDialog alarmDialog = new ZPWeatherIndexDialog(this, alarm.getAlarmText(), alarm.getAlarmDetails());
                alarmDialog.show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid holds WeatherIndexGrid items from setWeather, so the cast matches the adapter's
        // data.
        WeatherIndexGrid grid = (WeatherIndexGrid) parent.getItemAtPosition(position);
        ZPWeatherIndexDialog dialog = new ZPWeatherIndexDialog(this, grid.getName(), grid.getDetail());
        dialog.show();
    }

    /**
     * The weather argument is not used. setWeather rereads the application's stored weather
     * instead.
     */
    @Override
    public void onWeatherReceive(Weather weather) {
        // The pull-to-refresh indicator is closed only when this screen started the refresh, while
        // the views are refreshed for any update.
        if (isRefreshing) {
            isRefreshing = false;
            ptrView.onRefreshComplete();
        }
        setWeather();
    }

    @Override
    public void onWeatherReceiveError(String message) {
        // Errors are shown only for a refresh the user started here, and errors from other
        // refreshes are ignored.
        if (isRefreshing) {
            isRefreshing = false;
            ptrView.onRefreshComplete();
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Set before the task starts so a callback that arrives right away still finds the flag
        // set.
        isRefreshing = true;
        WeatherTask.refreshWeather(this);
    }

    @Override
    public void onScrollChanged() {
        // The action bar gets darker and more opaque as the content scrolls
        int scrollY = scrollView.getScrollY();
        // Alpha grows as (int)(1.3 * dp) / 3 and is clamped to the range 32 to 85, while the gray
        // level falls as 255 - (int)(1.3 * dp) with a floor of 0. For example, scrollY 300 at
        // density 2 gives dp 150 and a product of 195, so alpha is 65 and gray is 60. At the top,
        // alpha is 32 and gray is 255. Both values reach their limits together once dp passes
        // about 196, at alpha 85 and black.
        float dp = scrollY / density;
        int r, g, b, a;
        a = ((int) (1.3 * dp)) / 3;
        a = a < 32 ? 32 : a;
        a = a > 85 ? 85 : a;
        r = g = b = 255 - ((int) (1.3 * dp));
        r = r < 0 ? 0 : r;
        g = g < 0 ? 0 : g;
        b = b < 0 ? 0 : b;

        int argb = Color.argb(a, r, g, b);
        actionBar.setBackgroundColor(argb);
    }

    @Override
    protected void onDestroy() {
        // Without this removal the application would keep the destroyed activity and keep calling
        // setWeather on its views.
        MyApplication.sharedApplication().removeOnWeatherReceiveListeners(this);
        super.onDestroy();
    }
}
