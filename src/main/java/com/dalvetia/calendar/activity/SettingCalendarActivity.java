/*
 * Shows the calendar settings list and lets the user pick the first day of the week from a
 * single-choice dialog. The dialog marks the label the adapter currently reports. A different
 * choice is written to the "sunday_first" preference, the list is redrawn, and the application
 * object is given the same flag. Re-picking the current label changes nothing.
 */
package com.dalvetia.calendar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.SingleChooseAdapter;
import com.dalvetia.calendar.adapter.dedicated.setting.SettingCalendarAdapter;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.widget.dialog.ZPAbstractDialog;
import com.dalvetia.calendar.widget.dialog.ZPListDialog;

import zwp.library.app.ZPActionBarActivity;

public class SettingCalendarActivity extends ZPActionBarActivity implements AdapterView.OnItemClickListener {

	/**
	 * Row titles in display order. onItemClick ignores the position, so a tap on any row opens the
	 * week-first-day dialog.
	 */
	private int[] calendarSettings = { R.string.week_first_day };

	private SettingCalendarAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_list);
		getZPActionBar().setTitle(R.string.setting_calendar);

		ListView listView = (ListView) findViewById(R.id.setting_list);
		adapter = new SettingCalendarAdapter(this, calendarSettings);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Captured before the dialog opens, so the listener compares the new choice against the
		// value that was shown when the dialog appeared.
		final String weekFirstDay = adapter.getWeekFirstDay();
		final String[] weekFirstDays = getResources().getStringArray(R.array.week_first_days);
		new ZPListDialog(this).setAdapter(new SingleChooseAdapter(this, weekFirstDays, weekFirstDay)).setTitle2(R.string.week_first_day)
				.setOnItemEventListener(new ZPAbstractDialog.OnItemEventListener() {

					@Override
					public void onItemClick(ZPAbstractDialog dialog, int which) {
						String chosenWeekFirstDay = weekFirstDays[which];
						if (!chosenWeekFirstDay.equals(weekFirstDay)) {
							// Entry 0 of week_first_days counts as Sunday and any other entry
							// stores false; for example, picking index 1 saves sunday_first=false.
							boolean isSundayFirst = chosenWeekFirstDay.equals(weekFirstDays[0]);
							Preferences.put(SettingCalendarActivity.this, "sunday_first", isSundayFirst);

							// The preference is written first and the list redrawn next, then the
							// application flag is set.
							adapter.notifyDataSetChanged();

							MyApplication.sharedApplication().setSundayFirst(isSundayFirst);
						}
					}
				}).show();
	}
}
