/*
 * Binds a list of AQI contaminant entries to grid cells, each showing the values returned by the
 * entry's getNum, getName and getCname. The count and the items come straight from the list, and
 * an item's id is its position. New cells are inflated and their three text views cached in a
 * ViewHolder tag, so recycled cells rebind without repeated lookups.
 */
package com.dalvetia.calendar.adapter.dedicated.weather;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.item.AqiContaminantsGrid;

import java.util.List;

/**
 * <p>
 * Aqi等级表适配器
 */
public class AqiContaminantsGridAdapter extends AbstractDedicatedAdapter {

    /**
     * Held by reference and never copied, so changes the caller makes to the list show on the next
     * redraw.
     */
    private List<AqiContaminantsGrid> aqiContaminantsGrids;

    public AqiContaminantsGridAdapter(Context ctx, List<AqiContaminantsGrid> aqiContaminantsGrids) {
        super(ctx);
        this.aqiContaminantsGrids = aqiContaminantsGrids;
    }

    @Override
    public int getCount() {
        return aqiContaminantsGrids.size();
    }

    @Override
    public Object getItem(int position) {
        return aqiContaminantsGrids.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView numView;
        TextView nameView;
        TextView cnameView;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_aqi_detail_contaminants_grid, null);
            numView = (TextView) convertView.findViewById(R.id.item_aqi_detail_contaminants_grid_num);
            nameView = (TextView) convertView.findViewById(R.id.item_aqi_detail_contaminants_grid_name);
            cnameView = (TextView) convertView.findViewById(R.id.item_aqi_detail_contaminants_grid_cname);
            convertView.setTag(new ViewHolder(numView, nameView, cnameView));
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            numView = holder.numView;
            nameView = holder.nameView;
            cnameView = holder.cnameView;
        }
        // All three fields are reset on each call, so a recycled cell never keeps text from its
        // previous position.
        AqiContaminantsGrid aqiContaminantsGrid = aqiContaminantsGrids.get(position);
        numView.setText(aqiContaminantsGrid.getNum());
        nameView.setText(aqiContaminantsGrid.getName());
        cnameView.setText(aqiContaminantsGrid.getCname());
        return convertView;
    }

    /**
     * One holder is created per inflated cell and stored as that cell's tag.
     */
    private class ViewHolder {

        TextView numView;
        TextView nameView;
        TextView cnameView;

        public ViewHolder(TextView numView, TextView nameView, TextView cnameView) {
            this.numView = numView;
            this.nameView = nameView;
            this.cnameView = cnameView;
        }
    }
}
