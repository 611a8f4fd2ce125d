/*
 * Lists Alarm entries, each row showing a state icon, the alarm's text form, its label with its
 * repeat setting, and an on/off toggle. Rows are inflated once and reused through a ViewHolder
 * kept in the tag. Flipping a toggle writes the new state into the Alarm, swaps the row icon to
 * match and passes the alarm to EventHelper.updateAlarm. The list is held by reference; the
 * replace method redraws, while removeAlarm leaves the refresh to the caller.
 */
package com.dalvetia.calendar.adapter.dedicated.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.event.Alarm;
import com.dalvetia.calendar.utils.helpers.EventHelper;

import java.util.List;

public class EventAlarmListAdapter extends AbstractDedicatedAdapter {

    private List<Alarm> alarms;

    public EventAlarmListAdapter(Context context, List<Alarm> alarms) {
        super(context);
        this.alarms = alarms;
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView icon = null;
        TextView timeText = null;
        TextView optionText = null;
        ToggleButton toggle = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_event_list_alarm, null);
            icon = (ImageView) convertView.findViewById(R.id.item_event_list_alarm_icon);
            timeText = (TextView) convertView.findViewById(R.id.item_event_list_alarm_time);
            optionText = (TextView) convertView.findViewById(R.id.item_event_list_alarm_option);
            toggle = (ToggleButton) convertView.findViewById(R.id.item_event_list_alarm_toggle);
            convertView.setTag(new ViewHolder(icon, timeText, optionText, toggle));
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            icon = viewHolder.iconView;
            timeText = viewHolder.timeView;
            optionText = viewHolder.optionView;
            toggle = viewHolder.toggleButton;
        }
        final Alarm alarm = alarms.get(position);
        // The icon reflects the stored on state: the normal image when on and the complete image
        // when off, the same mapping the toggle listener applies later.
        if (alarm.isOn()) {
            icon.setImageResource(R.mipmap.icon_item_alarm_normal);
        } else {
            icon.setImageResource(R.mipmap.icon_item_alarm_complete);
        }
        timeText.setText(alarm.toString());
        String label = alarm.getLabel();
        // An empty label falls back to a fixed default word, and the label and repeat text are
        // joined with one space.
        optionText.setText((label.length() == 0 ? "闹钟" : label) + " " + alarm.getRepeat().toString());
        // Clears the listener kept from this row's earlier alarm before setChecked, so binding the
        // new state neither changes that alarm nor calls updateAlarm for it.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(alarm.isOn());
        // Final copy so the anonymous listener can capture this row's icon view.
        final ImageView iconView = icon;
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alarm.setOn(isChecked);
                if (isChecked) {
                    iconView.setImageResource(R.mipmap.icon_item_alarm_normal);
                } else {
                    iconView.setImageResource(R.mipmap.icon_item_alarm_complete);
                }
                EventHelper.updateAlarm(getContext(), alarm);
            }
        });
        return convertView;
    }

    /**
     * Replaces the alarm at position by removing and then inserting at the same index, which keeps
     * size and order, then redraws.
     */
    public void notifyDataSetChanged(Alarm alarm, int position) {
        alarms.remove(position);
        alarms.add(position, alarm);
        notifyDataSetChanged();
    }

    /**
     * Removes by index without a redraw, so the caller calls notifyDataSetChanged afterwards.
     */
    public void removeAlarm(int position) {
        this.alarms.remove(position);
    }

    public List<Alarm> getAlarms() {
        return alarms;
    }

    private class ViewHolder {
        ImageView iconView;
        TextView timeView;
        TextView optionView;
        ToggleButton toggleButton;

        public ViewHolder(ImageView iconView, TextView timeView, TextView optionView, ToggleButton toggleButton) {
            this.iconView = iconView;
            this.timeView = timeView;
            this.optionView = optionView;
            this.toggleButton = toggleButton;
        }
    }

}
