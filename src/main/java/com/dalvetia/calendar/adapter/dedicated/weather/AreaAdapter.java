/*
 * Lists area search results as single text rows, one per Area in the given list, with each id
 * equal to its position. Recycled rows keep their title view directly as the tag rather than
 * inside a holder.
 */
package com.dalvetia.calendar.adapter.dedicated.weather;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.LocationSearchActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.response.Area;

import java.util.List;

public class AreaAdapter extends AbstractDedicatedAdapter<LocationSearchActivity> {

    private List<Area> areas;

    public AreaAdapter(LocationSearchActivity ctx, List<Area> areas) {
        super(ctx);
        this.areas = areas;
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleView;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_location_list, null);
            titleView = (TextView) convertView.findViewById(R.id.item_location_list_title);
            convertView.setTag(titleView);
        } else {
            titleView = (TextView) convertView.getTag();
        }
        Area area = areas.get(position);
        // Joins the name, district and province with a comma and a space: name "A", district "B"
        // and province "C" give "A, B, C".
        titleView.setText(area.getName() + ", " + area.getDistrict() + ", " + area.getProv());
        return convertView;
    }
}
