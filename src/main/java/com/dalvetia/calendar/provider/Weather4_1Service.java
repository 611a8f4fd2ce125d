/*
 * Provides the grid cells for the 4x1 weather widget from the application's cached weather. The
 * service keeps the current weather and forecast list in its own fields, and every factory it
 * creates reads and writes those shared fields. onDataSetChanged reloads them from the
 * application. getCount and getViewAt then turn up to five forecasts into cells, each with a day
 * label, an icon in the factory's style and a high/low range.
 */
package com.dalvetia.calendar.provider;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.response.Weather;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.utils.DateUtil;
import com.dalvetia.calendar.utils.WeatherUtil;

import java.util.Calendar;
import java.util.List;

public class Weather4_1Service extends RemoteViewsService {

    /**
     * Shared by all factories of this service instance and replaced on each onDataSetChanged.
     */
    private Weather weather;
    /**
     * Keeps its previous value when a reload finds no cached weather, and stays null until the
     * first non-null load.
     */
    private List<Weather.Forecast> forecasts;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each widget's intent is distinct, so each gets its own factory holding its own style.
        return new Weather4_1Factory(this, intent.getIntExtra("style", 0));
    }

    private class Weather4_1Factory implements RemoteViewsFactory {
        private Context context;
        private int style;

        public Weather4_1Factory(Context context, int style) {
            this.context = context;
            this.style = style;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // Only forecasts is read afterwards. If the cached weather is null, forecasts is left
            // untouched rather than cleared.
            weather = MyApplication.sharedApplication().getWeather();
            if (weather != null) {
                forecasts = weather.getForecasts();
            }
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            if (forecasts != null) {
                // Caps the grid at five cells. Seven forecasts give 5, three give 3, and a null
                // list gives 0.
                if (forecasts.size() > 5) {
                    return 5;
                } else {
                    return forecasts.size();
                }
            }
            return 0;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                    R.layout.item_appwidget_weather_4_1_grid);

            // With no forecasts, the bare item layout is returned with its default contents.
            if (forecasts == null || forecasts.size() == 0) {
                return remoteView;
            } else {
                Weather.Forecast forecast = forecasts.get(position);
                String time;
                // Position 0 and 1 get the fixed labels for today and tomorrow. Later positions
                // get a short weekday label.
                if (position == 0) {
                    time = "今天";
                } else if (position == 1) {
                    time = "明天";
                } else {
                    // The weekday is computed by adding position days to now. On a Monday,
                    // position 2 gives Wednesday's DAY_OF_WEEK (1 = Sunday through 7 = Saturday),
                    // which is passed to DateUtil.formatWeek.
                    Calendar addCal = CalendarUtil.addDate(Calendar.getInstance(), position);
                    int week = addCal.get(Calendar.DAY_OF_WEEK);
                    time = "周" + DateUtil.formatWeek(week);
                }

                // Style 0 fills icon0 from the widget icon set and other styles fill icon1 from
                // the regular set. Every cell uses the daytime type with the "d" flag.
                if (style == 0) {
                    remoteView.setImageViewResource(R.id.item_appwidget_weather_4_1_grid_icon0,
                            WeatherUtil.getWidgetWeatherIcon(context, WeatherUtil.weatherToCode(forecast.getDayType()), "d"));
                } else {
                    remoteView.setImageViewResource(R.id.item_appwidget_weather_4_1_grid_icon1,
                            WeatherUtil.getWeatherIcon(context, WeatherUtil.weatherToCode(forecast.getDayType()), "d"));
                }

                // Uses the second space-separated token of each bound with ℃ turned into °. For
                // example, "X 28℃" and "X 19℃" become "28°/19°".
                String range = forecast.getHigh().split(" ")[1].replace("℃", "°")
                        + "/" + forecast.getLow().split(" ")[1].replace("℃", "°");

                remoteView.setTextViewText(R.id.item_appwidget_weather_4_1_grid_time, time);
                remoteView.setTextViewText(R.id.item_appwidget_weather_4_1_grid_temp, range);
            }
            return remoteView;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the widget host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Every cell uses the single grid item layout.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, which matches hasStableIds returning false.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
