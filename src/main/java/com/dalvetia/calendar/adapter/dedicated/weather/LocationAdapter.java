/*
 * Fills a grid of city names from a string array, one cell per entry, with a holder tag caching
 * each cell's icon and title. The first cell shows its icon only when it holds a real city rather
 * than either status text. setCities swaps the array but leaves the redraw to a later
 * notifyDataSetChanged.
 */
package com.dalvetia.calendar.adapter.dedicated.weather;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.LocationSearchActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;

/**
 * <p>
 * 地区选择网格适配器
 */
public class LocationAdapter extends AbstractDedicatedAdapter<LocationSearchActivity> {

    private String[] mCities;

    public LocationAdapter(LocationSearchActivity ctx, String[] cities) {
        super(ctx);
        this.mCities = cities;
    }

    @Override
    public int getCount() {
        return mCities.length;
    }

    @Override
    public Object getItem(int position) {
        return mCities[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iconView;
        TextView titleView;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_location_grid, null);
            iconView = (ImageView) convertView.findViewById(R.id.item_location_grid_icon);
            titleView = (TextView) convertView.findViewById(R.id.item_location_grid_title);
            convertView.setTag(new ViewHolder(iconView, titleView));
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            iconView = holder.iconView;
            titleView = holder.titleView;
        }
        String city = mCities[position];
        // Only position 0 may show the icon, and not while it holds either of the two literal
        // status strings. GONE is set in every other case so that a recycled cell loses the icon.
        if (position == 0 && !city.equals("定位中..") && !city.equals("定位失败")) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        titleView.setText(mCities[position]);
        return convertView;
    }

    private class ViewHolder {

        public ImageView iconView;
        public TextView titleView;

        public ViewHolder(ImageView iconView, TextView titleView) {
            this.iconView = iconView;
            this.titleView = titleView;
        }
    }

    /**
     * Replaces the array without notifying the list, so the count and items change only once the
     * caller triggers a refresh.
     */
    public void setCities(String[] cities) {
        this.mCities = cities;
    }
}
