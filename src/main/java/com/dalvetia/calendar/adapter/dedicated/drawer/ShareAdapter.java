/*
 * Supplies a share grid with one cell per ImageTextBg entry, each cell showing an icon over a
 * background resource and a title taken from a string resource. A cell is inflated once, with its
 * icon and title views cached in a ViewHolder on the view's tag. Every getView call rebinds those
 * views, so a reused cell shows the entry for its current position.
 */
package com.dalvetia.calendar.adapter.dedicated.drawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.item.ImageTextBg;

public class ShareAdapter extends AbstractDedicatedAdapter {

    /**
     * Array indexed directly by position; its length is the cell count and the position doubles as
     * the item id.
     */
    private ImageTextBg[] imageTextBgs;

    public ShareAdapter(Context context, ImageTextBg[] imageTextBgs) {
        super(context);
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
            convertView = View.inflate(getContext(), R.layout.item_sheet_share_grid, null);
            iconView = (ImageView) convertView.findViewById(R.id.item_sheet_share_grid_icon);
            titleView = (TextView) convertView.findViewById(R.id.item_sheet_share_grid_title);
            convertView.setTag(new ViewHolder(iconView, titleView));
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            iconView = viewHolder.iconView;
            titleView = viewHolder.titleView;
        }

        ImageTextBg imageTextBg = imageTextBgs[position];
        iconView.setImageResource(imageTextBg.getImgRes());
        iconView.setBackgroundResource(imageTextBg.getBgRes());
        // Uses the entry's text resource id, whereas ToolAdapter binds the plain text getter.
        titleView.setText(imageTextBg.getTextRes());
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
