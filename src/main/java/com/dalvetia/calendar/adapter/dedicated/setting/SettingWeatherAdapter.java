/*
 * Renders the weather settings in three kinds of row. Position 0 toggles "weather_remind", which
 * is on by default, position 1 shows the reminder time as HH:mm, and any later position shows the
 * update frequency's label. Turning the toggle saves the preference, uploads a PushWeather through
 * PushTask and redraws the list. The frequency label bound last is kept in frequencyName for
 * getFrequencyName.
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
import com.dalvetia.calendar.activity.SettingWeatherActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.request.PushWeather;
import com.dalvetia.calendar.task.PushTask;
import com.dalvetia.calendar.values.Preferences;

public class SettingWeatherAdapter extends AbstractDedicatedAdapter<SettingWeatherActivity>
{
	private int[] weatherSettings;
	
	private SharedPreferences sp;
	
	private String frequencyName;
	private String[] frequencyNames;
	
	public SettingWeatherAdapter(SettingWeatherActivity activity, int[] weatherSettings)
	{
		super(activity);
		
		this.weatherSettings = weatherSettings;
		
		sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		// Indexes 0 to 4 match 15, 30, 60, 180 and 360 minutes in getView, so the array needs five
		// entries.
		frequencyNames = getContext().getResources().getStringArray(R.array.weather_update_frequency_names);
	}
	
	@Override
	public int getCount()
	{
		return weatherSettings.length;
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
		
		if (position == 0)
		{
			view = View.inflate(getContext(), R.layout.item_table_toggle_layout, null);
			
			titleView = (TextView) view.findViewById(R.id.item_table_title);
			
			// 设置状态
			ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.item_table_toggle);
			// Set before the listener is attached, so loading the saved state does not start an
			// upload.
			toggleButton.setChecked(sp.getBoolean("weather_remind", true));
			toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					Preferences.put(getContext(), "weather_remind", isChecked);
					
					// 上传天气提醒设置
					PushTask.realUploadWeather(getContext(), new PushWeather());
					
					notifyDataSetChanged();
				}
			});
		}
		else
		{
			view = View.inflate(getContext(), R.layout.item_table_text_layout, null);
			
			titleView = (TextView) view.findViewById(R.id.item_table_title);
			TextView textView = (TextView) view.findViewById(R.id.item_table_text);
			
			// 修改显示
			if (position == 1)
			{
				// 赋值
				long weatherRemindTime = sp.getLong("weather_remind_time", 0);
				
				int hour = (int) (weatherRemindTime / DateUtils.HOUR_IN_MILLIS);
				// The value is split as milliseconds since midnight: 25,200,000 ms is 7 h 0 min
				// and shows "07:00", and the default 0 shows "00:00".
				int minute = (int) ((weatherRemindTime % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);
				
				StringBuilder builder = new StringBuilder();
				builder.append(hour < 10 ? "0" + hour : hour).append(":").append(minute < 10 ? "0" + minute : minute);
				
				textView.setText(builder.toString());
			}
			else
			{
				// 赋值
				long weatherUpdateFrequency = sp.getLong("weather_update_frequency", DateUtils.HOUR_IN_MILLIS);
				
				// 显示
				int minutes = (int) (weatherUpdateFrequency / DateUtils.MINUTE_IN_MILLIS);
				
				// Stored milliseconds become whole minutes; the default HOUR_IN_MILLIS gives
				// 3,600,000 / 60,000 = 60, which picks frequencyNames[2].
				switch (minutes)
				{
				
					case 15:
						frequencyName = frequencyNames[0];
						break;
					
					case 30:
						frequencyName = frequencyNames[1];
						break;
					
					case 60:
						frequencyName = frequencyNames[2];
						break;
					
					case 180:
						frequencyName = frequencyNames[3];
						break;
					
					case 360:
						frequencyName = frequencyNames[4];
						break;
					
					// Any value not listed, such as 45 minutes, falls back to the 60-minute label.
					default:
						frequencyName = frequencyNames[2];
				}
				
				textView.setText(frequencyName);
			}
		}
		
		// 修改显示
		titleView.setText(weatherSettings[position]);
		
		return view;
	}
	
	/**
	 * Null until a frequency row has been bound; after that it holds the most recent label shown.
	 */
	public String getFrequencyName()
	{
		return frequencyName;
	}
}
