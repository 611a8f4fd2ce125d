/*
 * Binds an array of main weather entries to grid cells that show a time, an icon and a
 * temperature. Unlike the detail grid, the icon is not stored on the entry. It is derived from the
 * entry's weather text through WeatherUtil, together with its getdOrN value. Each new cell caches
 * its views in a ViewHolder tag, and ids are positions.
 */
package com.dalvetia.calendar.adapter.dedicated.weather;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.item.WeatherMainGrid;
import com.dalvetia.calendar.utils.WeatherUtil;

/**
 * <p>
 * 天气网格表适配器
 */
public class WeatherMainGridAdapter extends AbstractDedicatedAdapter {

    /**
     * Held by reference, and its length is the cell count.
     */
    private WeatherMainGrid weatherMainGrids[];

    public WeatherMainGridAdapter(Context ctx, WeatherMainGrid[] weatherMainGrids) {
        super(ctx);
        this.weatherMainGrids = weatherMainGrids;
    }

    @Override
    public int getCount() {
        return weatherMainGrids.length;
    }

    @Override
    public Object getItem(int position) {
        return weatherMainGrids[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView timeView;
        ImageView iconView;
        TextView tempView;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_weather_main_grid, null);
            timeView = (TextView) convertView.findViewById(R.id.item_weather_main_grid_time);
            iconView = (ImageView) convertView.findViewById(R.id.item_weather_main_grid_icon);
            tempView = (TextView) convertView.findViewById(R.id.item_weather_main_grid_temp);
            convertView.setTag(new ViewHolder(timeView, iconView, tempView));
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            timeView = holder.timeView;
            iconView = holder.iconView;
            tempView = holder.tempView;
        }
        // Time, icon and temperature are all rebound on each call, so a recycled cell shows only
        // its new entry.
        WeatherMainGrid weatherMainGrid = weatherMainGrids[position];
        timeView.setText(weatherMainGrid.getTime());
        // The icon is found in two steps. weatherToCode turns the weather text into a code, then
        // getWeatherIcon maps that code and the getdOrN value to a drawable resource id through
        // the context.
        iconView.setImageResource(WeatherUtil.getWeatherIcon(getContext(), WeatherUtil.weatherToCode(weatherMainGrid.getWeat()), weatherMainGrid.getdOrN()));
        tempView.setText(weatherMainGrid.getTemp());
        return convertView;
    }

    private class ViewHolder {

        public TextView timeView;
        public ImageView iconView;
        public TextView tempView;

        public ViewHolder(TextView timeView, ImageView iconView, TextView tempView) {
            this.timeView = timeView;
            this.iconView = iconView;
            this.tempView = tempView;
        }
    }
}
