/*
 * Binds a list of weather index entries to grid cells, each with an icon, a name and a value taken
 * from the entry's getIcon, getName and getValue. The count and items follow the list, and ids are
 * positions. Each new cell is inflated from a fixed layout and its three views are kept in a
 * ViewHolder tag, so recycled cells rebind without lookups.
 */
package com.dalvetia.calendar.adapter.dedicated.weather;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.item.WeatherIndexGrid;

import java.util.List;

/**
 * <p>
 * 指数网格表适配器
 */
public class WeatherIndexGridAdapter extends AbstractDedicatedAdapter {

    /**
     * Kept by reference and never modified here, so changes the caller makes appear after the next
     * refresh.
     */
    private List<WeatherIndexGrid> weatherIndexGrids;

    public WeatherIndexGridAdapter(Context ctx, List<WeatherIndexGrid> weatherIndexGrids) {
        super(ctx);
        this.weatherIndexGrids = weatherIndexGrids;
    }

    @Override
    public int getCount() {
        return weatherIndexGrids.size();
    }

    @Override
    public Object getItem(int position) {
        return weatherIndexGrids.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iconView;
        TextView nameView;
        TextView valueView;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_weather_detail_index_grid, null);
            iconView = (ImageView) convertView.findViewById(R.id.item_weather_detail_index_grid_icon);
            nameView = (TextView) convertView.findViewById(R.id.item_weather_detail_index_grid_name);
            valueView = (TextView) convertView.findViewById(R.id.item_weather_detail_index_grid_value);
            convertView.setTag(new ViewHolder(iconView, nameView, valueView));
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            iconView = holder.iconView;
            nameView = holder.nameView;
            valueView = holder.valueView;
        }
        WeatherIndexGrid weatherIndexGrid = weatherIndexGrids.get(position);
        // The icon value is treated as a drawable resource id. All three fields are set on each
        // call, so a reused cell keeps nothing from its earlier position.
        iconView.setImageResource(weatherIndexGrid.getIcon());
        nameView.setText(weatherIndexGrid.getName());
        valueView.setText(weatherIndexGrid.getValue());
        return convertView;
    }

    /**
     * Created once per inflated cell and stored as that cell's tag.
     */
    private class ViewHolder {

        public ImageView iconView;
        public TextView nameView;
        public TextView valueView;

        public ViewHolder(ImageView iconView, TextView nameView, TextView valueView) {
            this.iconView = iconView;
            this.nameView = nameView;
            this.valueView = valueView;
        }
    }
}
