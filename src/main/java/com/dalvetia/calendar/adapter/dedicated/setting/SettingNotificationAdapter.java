/*
 * Shows notification settings as toggle rows: position 0 is bound to "notification_lunar" and
 * position 1 to "notification_weather", and both are off by default. Flipping a toggle saves the
 * value, refreshes the matching ongoing notification through OngoingBarHelper and the matching
 * alarm through AlarmClockHelper, then redraws the list.
 */
package com.dalvetia.calendar.adapter.dedicated.setting;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.SettingNotificationActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.utils.helpers.AlarmClockHelper;
import com.dalvetia.calendar.utils.helpers.OngoingBarHelper;
import com.dalvetia.calendar.values.Preferences;

public class SettingNotificationAdapter extends AbstractDedicatedAdapter<SettingNotificationActivity>
{
	private int[] notificationSettings;
	
	private SharedPreferences sp;
	
	public SettingNotificationAdapter(SettingNotificationActivity activity, int[] notificationSettings)
	{
		super(activity);
		
		this.notificationSettings = notificationSettings;
		
		sp = PreferenceManager.getDefaultSharedPreferences(getContext());
	}
	
	@Override
	public int getCount()
	{
		return notificationSettings.length;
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
	
	/**
	 * position is final so the listener can tell which setting to change. A position past 1 gets
	 * no saved state, and its toggle only triggers a redraw.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = View.inflate(getContext(), R.layout.item_table_toggle_layout, null);
		
		// 实例化
		TextView titleView = (TextView) view.findViewById(R.id.item_table_title);
		ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.item_table_toggle);
		
		// 修改显示
		titleView.setText(notificationSettings[position]);
		
		// 设置状态
		switch (position)
		{
			case 0:
				toggleButton.setChecked(sp.getBoolean("notification_lunar", false));
				break;
			
			case 1:
				toggleButton.setChecked(sp.getBoolean("notification_weather", false));
				break;
		}
		
		// Attached after setChecked, so restoring the saved state does not fire a save or the
		// helper calls.
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				switch (position)
				{
					// The preference is written before the helpers run, so they see the new value
					// if they read it.
					case 0:
						Preferences.put(getContext(), "notification_lunar", isChecked);
						OngoingBarHelper.notificationLunar(getContext());
						AlarmClockHelper.alarmChangeLunar(getContext());
						break;
					
					case 1:
						Preferences.put(getContext(), "notification_weather", isChecked);
						OngoingBarHelper.notificationWeather(getContext());
						AlarmClockHelper.alarmUpdateWeather(getContext());
						break;
				}
				
				// The redraw rebuilds every row from preferences, since views are inflated anew on
				// each call.
				notifyDataSetChanged();
			}
		});
		
		return view;
	}
}
