/*
 * Supplies a sectioned table of title rows from a two-dimensional array of string resource ids,
 * where the outer index is the section and the inner index is the row. The section and row counts
 * come straight from the array lengths. Each row shows its title plus an optional badge. A view
 * holder kept in each row's tag lets recycled rows skip the view lookups.
 */
package com.dalvetia.calendar.adapter.dedicated.table;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.AboutDalvetiaActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedTableAdapter;
import com.dalvetia.calendar.application.MyApplication;

/**
 * <p>
 * 上海万年历表格适配器
 */
public class AboutDalvetiaTableAdapter extends AbstractDedicatedTableAdapter<AboutDalvetiaActivity> {

    private int abouts[][];
    private boolean isNewApk;

    public AboutDalvetiaTableAdapter(AboutDalvetiaActivity ctx, int[][] abouts) {
        super(ctx);
        this.abouts = abouts;
        // Read once here, so a later change to the new-build flag does not show until a new
        // adapter is created.
        this.isNewApk = MyApplication.sharedApplication().isNewApk();
    }

    @Override
    public int getSectionCount() {
        return abouts.length;
    }

    @Override
    public int getRowCount(int section) {
        return abouts[section].length;
    }

    @Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {
        TextView titleView;
        TextView badgeView;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_table_text_layout, null);
            titleView = (TextView) convertView.findViewById(R.id.item_table_title);
            badgeView = (TextView) convertView.findViewById(R.id.item_table_badge);
            convertView.setTag(new ViewHolder(titleView, badgeView));
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            titleView = holder.titleView;
            badgeView = holder.badgeView;
        }
        titleView.setText(abouts[section][row]);
        // Row 3 of every section gets the badge when the flag is set. The else branch must hide
        // it, because a recycled row may still carry a visible badge from its earlier binding.
        if (row == 3 && isNewApk) {
            badgeView.setText("new");
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {

        TextView titleView;
        TextView badgeView;

        public ViewHolder(TextView titleView, TextView badgeView) {
            this.titleView = titleView;
            this.badgeView = badgeView;
        }
    }
}
