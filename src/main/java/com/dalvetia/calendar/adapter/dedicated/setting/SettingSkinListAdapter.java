/*
 * Lists skin colours as swatches with a check box and checks only the row at checkedIndex.
 * Selection changes go through setCheckedIndex, which redraws the list only when the index
 * actually changes.
 */
package com.dalvetia.calendar.adapter.dedicated.setting;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.SettingSkinActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;

public class SettingSkinListAdapter extends AbstractDedicatedAdapter<SettingSkinActivity>
{
	private String[] colors;
	
	/**
	 * An index outside 0 to count-1 leaves every box unchecked.
	 */
	private int checkedIndex;
	
	public SettingSkinListAdapter(SettingSkinActivity activity, String[] colors, int checkedIndex)
	{
		super(activity);
		
		this.colors = colors;
		this.checkedIndex = checkedIndex;
	}
	
	@Override
	public int getCount()
	{
		return colors.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		return colors[position];
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		
		View colorView;
		CheckBox checkBox;
		
		// 实例化
		if (convertView == null)
		{
			view = View.inflate(getContext(), R.layout.item_setting_skin_list, null);
			
			colorView = view.findViewById(R.id.item_setting_skin_list_view);
			checkBox = (CheckBox) view.findViewById(R.id.item_setting_skin_list_checkbox);
			
			view.setTag(new ViewHolder(colorView, checkBox));
		}
		else
		{
			view = convertView;
			
			ViewHolder holder = (ViewHolder) view.getTag();
			
			colorView = holder.colorView;
			checkBox = holder.checkBox;
		}
		
		// Each entry must be a colour string that Color.parseColor accepts, such as "#RRGGBB";
		// otherwise it throws IllegalArgumentException.
		colorView.setBackgroundColor(Color.parseColor(colors[position]));
		
		// Both branches set the state because a recycled row keeps the check from the position it
		// showed before.
		if (checkedIndex == position)
		{
			checkBox.setChecked(true);
		}
		else
		{
			checkBox.setChecked(false);
		}
		
		return view;
	}
	
	public int getCheckedIndex()
	{
		return checkedIndex;
	}
	
	public void setCheckedIndex(int checkedIndex)
	{
		// Skipping an equal value avoids a needless redraw.
		if (this.checkedIndex != checkedIndex)
		{
			this.checkedIndex = checkedIndex;
			
			notifyDataSetChanged();
		}
	}
	
	// 存储实例化数据
	class ViewHolder
	{
		View colorView;
		CheckBox checkBox;
		
		ViewHolder(View colorView, CheckBox checkBox)
		{
			this.colorView = colorView;
			this.checkBox = checkBox;
		}
	}
}
