/*
 * Lists the festival settings and handles taps on the remind-time row by opening a time picker
 * seeded with the stored "festival_alert_time". Confirming saves the picked time, redraws the list
 * and then calls AlarmClockHelper.alertFestival. Cancelling changes nothing. Taps on the remind
 * row are not handled here.
 */
package com.dalvetia.calendar.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.setting.SettingFestivalAdapter;
import com.dalvetia.calendar.utils.helpers.AlarmClockHelper;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.widget.dialog.ZPTimeSelectDialog;

import zwp.library.app.ZPActionBarActivity;

public class SettingFestivalActivity extends ZPActionBarActivity implements AdapterView.OnItemClickListener {

	/**
	 * Order matters: position 1 in onItemClick must stay the remind-time entry.
	 */
	private int[] festivalSettings = { R.string.festival_remind, R.string.festival_remind_time };

	private SettingFestivalAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_list);
		getZPActionBar().setTitle(R.string.setting_festival);

		ListView listView = (ListView) findViewById(R.id.setting_list);
		adapter = new SettingFestivalAdapter(this, festivalSettings);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 1: // 提醒时间
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			// Gives 0 when no time was ever saved, and the picker opens with that value.
			long millisecond = sp.getLong("festival_alert_time", 0);
			new ZPTimeSelectDialog(this, millisecond).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog passed to the listener is the time dialog itself, so the cast
					// gives access to the picked time.
					ZPTimeSelectDialog timeDialog = (ZPTimeSelectDialog) dialog;
					long alertTime = timeDialog.getTime();
					Preferences.put(SettingFestivalActivity.this, "festival_alert_time", alertTime);

					adapter.notifyDataSetChanged();

					// Runs only after the new time is stored and the list redrawn.
					AlarmClockHelper.alertFestival(SettingFestivalActivity.this);
				}
			}).setNegativeButton(R.string.cancel, null).show();
			break;
		}
	}
}
