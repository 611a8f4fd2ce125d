/*
 * Lists calendar settings from an array of string resource ids. Each row shows a title and the
 * week's first day, chosen by the "sunday_first" preference.
 */
package com.dalvetia.calendar.adapter.dedicated.setting;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.SettingCalendarActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;

public class SettingCalendarAdapter extends AbstractDedicatedAdapter<SettingCalendarActivity>
{
	private int[] calendarSettings;
	
	private SharedPreferences sp;
	
	private String weekFirstDay;
	private String[] weekFirstDays;
	
	public SettingCalendarAdapter(SettingCalendarActivity activity, int[] calendarSettings)
	{
		super(activity);
		
		this.calendarSettings = calendarSettings;
		
		sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		// Index 0 is used when Sunday comes first and index 1 otherwise, so the array needs at
		// least two entries.
		weekFirstDays = getContext().getResources().getStringArray(R.array.week_first_days);
	}
	
	@Override
	public int getCount()
	{
		return calendarSettings.length;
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
		// A new row is inflated on every call, and convertView is ignored.
		View view = View.inflate(getContext(), R.layout.item_table_text_layout, null);
		
		// 实例化
		TextView titleView = (TextView) view.findViewById(R.id.item_table_title);
		TextView textView = (TextView) view.findViewById(R.id.item_table_text);
		
		// 修改显示
		titleView.setText(calendarSettings[position]);
		
		// The preference defaults to true, so with nothing saved every row shows weekFirstDays[0].
		weekFirstDay = sp.getBoolean("sunday_first", true) ? weekFirstDays[0] : weekFirstDays[1];
		
		textView.setText(weekFirstDay);
		
		return view;
	}
	
	/**
	 * Returns the label computed by the most recent getView call, or null if no row has been bound
	 * yet.
	 */
	public String getWeekFirstDay()
	{
		return weekFirstDay;
	}
}
