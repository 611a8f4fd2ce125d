/*
 * Shows the settings table section by section from a two-dimensional array of title string ids.
 * Section 0 rows use an icon layout whose skin icon is tinted with the application's current tint
 * colour and registered with the skin manager. Other sections use a plain text layout.
 */
package com.dalvetia.calendar.adapter.dedicated.table;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.SettingActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedTableAdapter;
import com.dalvetia.calendar.application.MyApplication;
import com.zhy.changeskin.SkinManager;

/**
 * <p>
 * 设置表格适配器
 */
public class SettingTableAdapter extends AbstractDedicatedTableAdapter<SettingActivity> {

    private int settings[][];

    public SettingTableAdapter(SettingActivity ctx, int [][] settings) {
        super(ctx);
        this.settings = settings;
    }

    @Override
    public int getSectionCount() {
        return settings.length;
    }

    @Override
    public int getRowCount(int section) {
        return settings[section].length;
    }

    @Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is unused, so a row never receives
        // a recycled view of the other layout.
        if (section == 0) {
            convertView = View.inflate(getContext(), R.layout.item_table_icon_layout, null);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.item_table_icon);
            iconView.setImageResource(R.mipmap.icon_setting_skin);
            iconView.setBackgroundColor(MyApplication.sharedApplication().getTintColor());
            // The tag is set before injectSkin so that the skin library can read which attribute
            // to re-tint when the skin changes.
            iconView.setTag("skin:tint:background");
            SkinManager.getInstance().injectSkin(iconView);
        } else {
            convertView = View.inflate(getContext(), R.layout.item_table_text_layout, null);
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.item_table_title);
        titleView.setText(settings[section][row]);
        return convertView;
    }
}
