/*
 * Renders the festival settings. Row 0 is a toggle bound to the "festival_alert" preference, and
 * every other row shows the alert time from "festival_alert_time" as HH:mm. Toggling saves the
 * preference, reschedules alarms through AlarmClockHelper and then redraws the list.
 */
package com.dalvetia.calendar.adapter.dedicated.setting;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.SettingFestivalActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.utils.helpers.AlarmClockHelper;
import com.dalvetia.calendar.values.Preferences;

public class SettingFestivalAdapter extends AbstractDedicatedAdapter<SettingFestivalActivity>
{
	private int[] festivalSettings;
	
	private SharedPreferences sp;
	
	public SettingFestivalAdapter(SettingFestivalActivity activity, int[] festivalSettings)
	{
		super(activity);
		
		this.festivalSettings = festivalSettings;
		
		sp = PreferenceManager.getDefaultSharedPreferences(getContext());
	}
	
	@Override
	public int getCount()
	{
		return festivalSettings.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		
		// 实例化
		TextView titleView;
		
		// Rows are built from scratch on every call because the two positions use different
		// layouts; convertView is ignored.
		if (position == 0)
		{
			view = View.inflate(getContext(), R.layout.item_table_toggle_layout, null);
			
			titleView = (TextView) view.findViewById(R.id.item_table_title);
			
			// 设置状态
			ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.item_table_toggle);
			// The checked state is set before the listener is attached, so loading the saved value
			// does not trigger a write or an alarm change.
			toggleButton.setChecked(sp.getBoolean("festival_alert", true));
			toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					Preferences.put(getContext(), "festival_alert", isChecked);
					
					// 修改闹钟
					AlarmClockHelper.alertFestival(getContext());
					
					// Rebinds every row so each one reflects the saved value.
					notifyDataSetChanged();
				}
			});
		}
		else
		{
			view = View.inflate(getContext(), R.layout.item_table_text_layout, null);
			
			titleView = (TextView) view.findViewById(R.id.item_table_title);
			TextView textView = (TextView) view.findViewById(R.id.item_table_text);
			
			// 赋值
			long festivalAlertTime = sp.getLong("festival_alert_time", 0);
			
			// 修改显示
			int hour = (int) (festivalAlertTime / DateUtils.HOUR_IN_MILLIS);
			// The stored value is milliseconds since midnight. 30,600,000 gives hour 30,600,000 /
			// 3,600,000 = 8 and minute (30,600,000 % 3,600,000) / 60,000 = 30, and the default 0
			// shows 00:00.
			int minute = (int) ((festivalAlertTime % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);
			
			StringBuilder builder = new StringBuilder();
			// Values below 10 get a leading zero, so hour 8 and minute 30 render as "08:30".
			builder.append(hour < 10 ? "0" + hour : hour).append(":").append(minute < 10 ? "0" + minute : minute);
			
			textView.setText(builder.toString());
		}
		
		// 修改显示
		titleView.setText(festivalSettings[position]);
		
		return view;
	}
}
