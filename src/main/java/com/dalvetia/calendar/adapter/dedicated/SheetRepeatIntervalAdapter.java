/*
 * Shows repeat-interval titles as a grid of check buttons and keeps the list of chosen interval
 * values in step with them, pairing each title position with the value at the same index of
 * Repeat.WEEKS. The list passed in is changed in place and returned as is by getCustomIntervals,
 * so the caller sees every toggle.
 */
package com.dalvetia.calendar.adapter.dedicated;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.event.Repeat;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import zwp.library.widget.ZPTextCheckButton;

/**
 * Built with a plain context, so getActivity from the base returns null.
 */
public class SheetRepeatIntervalAdapter extends AbstractDedicatedAdapter {

    private String[] titles;
    private List<Integer> customIntervals;

    public SheetRepeatIntervalAdapter(Context context, String[] titles, List<Integer> customIntervals) {
        super(context);
        this.titles = titles;
        this.customIntervals = customIntervals;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ZPTextCheckButton checkButton;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_sheet_repeat_interval_grid, null);
            checkButton = (ZPTextCheckButton) convertView.findViewById(R.id.item_sheet_repeat_interval_grid_title);
            SkinManager.getInstance().injectSkin(checkButton);
            convertView.setTag(new ViewHolder(checkButton));
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            checkButton = viewHolder.checkButton;
        }

        checkButton.setText(titles[position]);

        // The old listener is cleared first so that checking a recycled button while binding does
        // not add or remove values.
        checkButton.setOnCheckedChangeListener(null);
        // Repeat.WEEKS must have at least as many entries as there are titles.
        if(customIntervals.indexOf(Repeat.WEEKS[position]) > -1) {
            checkButton.setChecked(true);
        } else {
            checkButton.setChecked(false);
        }

        checkButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    customIntervals.add(Repeat.WEEKS[position]);
                } else {
                    // Integer.valueOf makes this remove by value; with a plain int, a value of 3
                    // would remove whatever sits at index 3.
                    customIntervals.remove(Integer.valueOf(Repeat.WEEKS[position]));
                }
            }
        });

        return convertView;
    }

    public List<Integer> getCustomIntervals() {
        return this.customIntervals;
    }

    private class ViewHolder {
        public ZPTextCheckButton checkButton;

        public ViewHolder(ZPTextCheckButton checkButton) {
            this.checkButton = checkButton;
        }
    }
}
