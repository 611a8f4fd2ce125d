/*
 * Lists the weather settings: remind, remind time and update frequency. Position 1 opens a time
 * picker seeded from "weather_remind_time"; on confirm it stores the time, redraws the list and
 * uploads a new PushWeather through PushTask.realUploadWeather. Position 2 opens a single-choice
 * list of frequency names; a different choice stores its matching time under
 * "weather_update_frequency", redraws the list and reschedules the update through
 * AlarmClockHelper.alarmUpdateWeather. Position 0 is not handled here.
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
import com.dalvetia.calendar.adapter.SingleChooseAdapter;
import com.dalvetia.calendar.adapter.dedicated.setting.SettingWeatherAdapter;
import com.dalvetia.calendar.bean.request.PushWeather;
import com.dalvetia.calendar.task.PushTask;
import com.dalvetia.calendar.utils.helpers.AlarmClockHelper;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.widget.dialog.ZPAbstractDialog;
import com.dalvetia.calendar.widget.dialog.ZPListDialog;
import com.dalvetia.calendar.widget.dialog.ZPTimeSelectDialog;

import zwp.library.app.ZPActionBarActivity;

public class SettingWeatherActivity extends ZPActionBarActivity implements AdapterView.OnItemClickListener {

	/**
	 * The case numbers in onItemClick refer to positions in this array.
	 */
	private int[] weatherSettings = { R.string.weather_remind, R.string.weather_remind_time, R.string.weather_update_frequency };

	private SettingWeatherAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_list);
		getZPActionBar().setTitle(R.string.setting_weather);

		ListView listView = (ListView) findViewById(R.id.setting_list);
		adapter = new SettingWeatherAdapter(this, weatherSettings);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		switch (position) {
		case 1: // 提醒时间
			// 0 when no remind time has been saved yet.
			long millisecond = sp.getLong("weather_remind_time", 0);
			new ZPTimeSelectDialog(this, millisecond).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ZPTimeSelectDialog timeDialog = (ZPTimeSelectDialog) dialog;
					long remindTime = timeDialog.getTime();
					Preferences.put(SettingWeatherActivity.this, "weather_remind_time", remindTime);

					adapter.notifyDataSetChanged();

					PushTask.realUploadWeather(SettingWeatherActivity.this, new PushWeather());
				}
			}).setNegativeButton(R.string.cancel, null).show();
			break;
		case 2: // 更新频率
			// Captured before the dialog opens, so a re-pick of the shown name can be detected.
			final String frequencyName = adapter.getFrequencyName();
			final String[] frequencyNames = getResources().getStringArray(R.array.weather_update_frequency_names);

			// Read with the same index as frequencyNames, so both arrays need the same length and
			// order; picking index 2 stores frequencyTimes[2].
			final int[] frequencyTimes = getResources().getIntArray(R.array.weather_update_frequency_times);
			new ZPListDialog(this).setAdapter(new SingleChooseAdapter(this, frequencyNames, frequencyName))
					.setTitle2(R.string.weather_update_frequency).setOnItemEventListener(new ZPAbstractDialog.OnItemEventListener() {

						@Override
						public void onItemClick(ZPAbstractDialog dialog, int which) {
							String chosenName = frequencyNames[which];
							// Widened from int to long, so the preference is stored as a long.
							long chosenTime = frequencyTimes[which];

							// Compared by name; choosing the current name skips the write, the
							// redraw and the reschedule.
							if (!chosenName.equals(frequencyName)) {
								Preferences.put(SettingWeatherActivity.this, "weather_update_frequency", chosenTime);

								adapter.notifyDataSetChanged();

								AlarmClockHelper.alarmUpdateWeather(SettingWeatherActivity.this);
							}
						}
					}).show();
			break;
		}
	}
}
