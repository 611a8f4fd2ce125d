/*
 * Fills drawer rows from a fixed array of ImageTextBadge entries, each row showing an icon, a
 * title from a string resource and a badge. A row is inflated once and reused through a ViewHolder
 * kept in the view's tag. Each call rebinds all three views for the requested position. The badge
 * value picks one of three looks: no badge, a plain marker image, or a count drawn on a
 * background.
 */
package com.dalvetia.calendar.adapter.dedicated.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.calendar.MainCalendarActivity;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.item.ImageTextBadge;

public class MainCalendarDrawerListAdapter extends AbstractDedicatedAdapter<MainCalendarActivity> {

    /**
     * Fixed entries read by index; the array length sets the row count and each position maps
     * straight to its entry.
     */
    private ImageTextBadge[] imageTextBadges;

    public MainCalendarDrawerListAdapter(MainCalendarActivity activity, ImageTextBadge[] imageTextBadges) {
        super(activity);
        this.imageTextBadges = imageTextBadges;
    }

    @Override
    public int getCount() {
        return imageTextBadges.length;
    }

    @Override
    public Object getItem(int position) {
        return imageTextBadges[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iconView = null;
        TextView titleView = null;
        TextView badgeView = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_main_drawer_list, null);
            // A divider layout is appended inside the row when a row is first inflated for
            // position 4.
            if (position == 4) {
                getActivity().getLayoutInflater().inflate(R.layout.drawer_horizontal_line, (ViewGroup) convertView);
            }
            iconView = (ImageView) convertView.findViewById(R.id.item_main_drawer_list_icon);
            titleView = (TextView) convertView.findViewById(R.id.item_main_drawer_list_title);
            badgeView = (TextView) convertView.findViewById(R.id.item_main_drawer_list_badge);
            convertView.setTag(new ViewHolder(iconView, titleView, badgeView));
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            iconView = viewHolder.iconView;
            titleView = viewHolder.titleView;
            badgeView = viewHolder.badgeView;
        }

        ImageTextBadge imageTextBadge = imageTextBadges[position];
        iconView.setImageResource(imageTextBadge.getImgRes());
        titleView.setText(imageTextBadge.getTextRes());
        // Badge 0 clears the background and text, and -1 shows the marker image with no text. Any
        // other value, such as 3, shows the badge_bg background with the text "3", built by
        // joining the number with an empty string.
        switch (imageTextBadge.getBadge()) {
            case 0:
                badgeView.setBackgroundResource(0);
                badgeView.setText("");
                break;
            case -1:
                badgeView.setBackgroundResource(R.mipmap.badge);
                badgeView.setText("");
                break;
            default:
                badgeView.setBackgroundResource(R.drawable.badge_bg);
                badgeView.setText(imageTextBadge.getBadge() + "");
                break;
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView badgeView;

        public ViewHolder(ImageView iconView, TextView titleView, TextView badgeView) {
            this.iconView = iconView;
            this.titleView = titleView;
            this.badgeView = badgeView;
        }
    }
}
