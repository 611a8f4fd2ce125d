/*
 * Binds an array of detail weather entries to grid cells that show a time, an icon and a weather
 * text. The caller chooses the layout resource, so one adapter can drive different cell designs,
 * provided each contains the three ids looked up here. The count is the array length and ids are
 * positions. A holder tag caches each cell's views for reuse.
 */
package com.dalvetia.calendar.adapter.dedicated.weather;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.item.WeatherDetailGrid;

/**
 * <p>
 * 天气网格表适配器
 */
public class WeatherDetailGridAdapter extends AbstractDedicatedAdapter {

    private WeatherDetailGrid weatherDetailGrids[];

    /**
     * Layout resource inflated for each new cell. It must contain the time, icon and weather view
     * ids, or findViewById returns null and binding fails.
     */
    private int layout;

    public WeatherDetailGridAdapter(Context ctx, WeatherDetailGrid[] weatherDetailGrids, int layout) {
        super(ctx);
        this.weatherDetailGrids = weatherDetailGrids;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return weatherDetailGrids.length;
    }

    @Override
    public Object getItem(int position) {
        return weatherDetailGrids[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView timeView;
        ImageView iconView;
        TextView weatView;
        if (convertView == null) {
            convertView = View.inflate(getContext(), layout, null);
            timeView = (TextView) convertView.findViewById(R.id.item_weather_detail_grid_time);
            iconView = (ImageView) convertView.findViewById(R.id.item_weather_detail_grid_icon);
            weatView = (TextView) convertView.findViewById(R.id.item_weather_detail_grid_weat);
            convertView.setTag(new ViewHolder(timeView, iconView, weatView));
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            timeView = holder.timeView;
            iconView = holder.iconView;
            weatView = holder.weatView;
        }
        // Each field is rebound on every call, so a recycled cell shows the entry for its new
        // position.
        WeatherDetailGrid weatherDetailGrid = weatherDetailGrids[position];
        timeView.setText(weatherDetailGrid.getTime());
        // The value from getIcon is used directly as a drawable resource id.
        iconView.setImageResource(weatherDetailGrid.getIcon());
        weatView.setText(weatherDetailGrid.getWeat());
        return convertView;
    }

    private class ViewHolder {

        public TextView timeView;
        public ImageView iconView;
        public TextView weatView;

        public ViewHolder(TextView timeView, ImageView iconView, TextView weatView) {
            this.timeView = timeView;
            this.iconView = iconView;
            this.weatView = weatView;
        }
    }
}
