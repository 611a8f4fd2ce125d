/*
 * Shows a list of strings as single-text rows inflated from a table-text layout. The list is kept
 * by reference and read on each call, so its current size and contents drive the rows.
 */
package com.dalvetia.calendar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvetia.calendar.R;

import java.util.List;

public class SingleTitleAdapter extends BaseAdapter {
    private Context context;

    private List<String> titles;

    public SingleTitleAdapter(Context context, List<String> titles) {
        this.context = context;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleView;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_table_text_layout, null);
            titleView = (TextView)convertView.findViewById(R.id.item_table_title);
            // The tag holds the TextView itself rather than a holder, since each row has only this
            // one view to rebind.
            convertView.setTag(titleView);
        } else {
            titleView = (TextView) convertView.getTag();
        }

        titleView.setText(titles.get(position));

        return convertView;
    }
}
