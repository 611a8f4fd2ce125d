/*
 * Lists string titles with a check box on each row and checks only the rows whose title equals the
 * selected string. Rows are inflated once, skinned through SkinManager, and their title and check
 * box views kept in a ViewHolder tag, so recycled rows are rebound without new view lookups.
 */
package com.dalvetia.calendar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.zhy.changeskin.SkinManager;

public class SingleChooseAdapter extends BaseAdapter {
    private Context context;

    private String[] titles;
    /**
     * Title of the row shown as chosen; rows are matched by string equality, not by position.
     */
    private String selected;

    public SingleChooseAdapter(Context context, String[] titles, String selected) {
        this.context = context;
        this.titles = titles;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleView;
        CheckBox checkBox;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_single_choose_list, null);
            titleView = (TextView)convertView.findViewById(R.id.item_single_choose_list_title);
            checkBox = (CheckBox) convertView.findViewById(R.id.item_single_choose_list_checkbox);
            // The skin is applied only when a row is first inflated; recycled rows keep the
            // styling they already have.
            SkinManager.getInstance().injectSkin(checkBox);
            convertView.setTag(new ViewHolder(titleView, checkBox));
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            titleView = viewHolder.titleView;
            checkBox = viewHolder.checkBox;
        }

        String title = titles[position];
        titleView.setText(title);

        // A null selected string matches no title, leaving every box unchecked; duplicate titles
        // equal to it are all checked.
        if(title.equals(selected)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView titleView;
        CheckBox checkBox;

        public ViewHolder(TextView titleView, CheckBox checkBox) {
            this.titleView = titleView;
            this.checkBox = checkBox;
        }
    }
}
