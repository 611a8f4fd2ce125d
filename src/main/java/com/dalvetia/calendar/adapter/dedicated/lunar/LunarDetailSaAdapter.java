/*
 * Lists names beside their detail text. The constructor looks up each name's detail once through
 * StarsUtil.getStarSADetail and stores it in a parallel values array, and getView shows the pair
 * at the same index.
 */
package com.dalvetia.calendar.adapter.dedicated.lunar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.utils.StarsUtil;

public class LunarDetailSaAdapter extends AbstractDedicatedAdapter {

    private String[] names, values;

    public LunarDetailSaAdapter(Context context, String[] names) {
        super(context);
        this.names = names;
        // values[i] always belongs to names[i]; each lookup runs once here, not on every scroll.
        values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            String starSADetail = StarsUtil.getStarSADetail(names[i]);
            values[i] = starSADetail;
        }
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is exposed: getItem returns null and getItemId returns 0 for
        // every row, so callers must index names themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameView, valueView;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_lunar_detail_sa_list, null);
            nameView = (TextView) convertView.findViewById(R.id.item_lunar_detail_sa_list_name);
            valueView = (TextView) convertView.findViewById(R.id.item_lunar_detail_sa_list_value);
            // The holder keeps both TextViews, so a recycled row skips the findViewById lookups.
            convertView.setTag(new ViewHolder(nameView, valueView));
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            nameView = holder.nameView;
            valueView = holder.valueView;
        }
        nameView.setText(names[position]);
        valueView.setText(values[position]);
        return convertView;
    }

    private class ViewHolder {
        public TextView nameView, valueView;

        public ViewHolder(TextView nameView, TextView valueView) {
            this.nameView = nameView;
            this.valueView = valueView;
        }
    }
}
