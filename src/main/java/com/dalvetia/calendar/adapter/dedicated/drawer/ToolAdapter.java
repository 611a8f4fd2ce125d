/*
 * Supplies the tool grid owned by ToolActivity, one cell per ImageTextBg entry, each showing an
 * icon on its background resource and a title. The cell layout is inflated only when no view is
 * offered for reuse. Its two child views are cached in a ViewHolder kept in the tag, and every
 * call rebinds them from the entry at the given position.
 */
package com.dalvetia.calendar.adapter.dedicated.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.ToolActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.item.ImageTextBg;

public class ToolAdapter extends AbstractDedicatedAdapter<ToolActivity> {

    /**
     * Read by index only; the array length gives the cell count, and a position outside it throws
     * from the array access.
     */
    private ImageTextBg[] imageTextBgs;

    public ToolAdapter(ToolActivity activity, ImageTextBg[] imageTextBgs) {
        super(activity);
        this.imageTextBgs = imageTextBgs;
    }

    @Override
    public int getCount() {
        return imageTextBgs.length;
    }

    @Override
    public Object getItem(int position) {
        return imageTextBgs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iconView = null;
        TextView titleView = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_tool_grid, null);
            iconView = (ImageView) convertView.findViewById(R.id.item_tool_grid_icon);
            titleView = (TextView) convertView.findViewById(R.id.item_tool_grid_title);
            convertView.setTag(new ViewHolder(iconView, titleView));
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            iconView = viewHolder.iconView;
            titleView = viewHolder.titleView;
        }

        ImageTextBg imageTextBg = imageTextBgs[position];
        iconView.setImageResource(imageTextBg.getImgRes());
        iconView.setBackgroundResource(imageTextBg.getBgRes());
        // Takes the entry's text directly rather than a resource id as the share grid does.
        titleView.setText(imageTextBg.getText());
        return convertView;
    }

    private class ViewHolder {
        ImageView iconView;
        TextView titleView;

        public ViewHolder(ImageView iconView, TextView titleView) {
            this.iconView = iconView;
            this.titleView = titleView;
        }
    }
}
