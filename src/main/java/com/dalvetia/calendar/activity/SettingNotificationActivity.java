/*
 * Shows the calendar and weather notification settings through SettingNotificationAdapter. No item
 * click listener is set, so this activity itself handles no row taps.
 */
package com.dalvetia.calendar.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.setting.SettingNotificationAdapter;

import zwp.library.app.ZPActionBarActivity;

public class SettingNotificationActivity extends ZPActionBarActivity {

	/**
	 * Row title resources, handed to the adapter in this order.
	 */
	private int[] notificationSettings = { R.string.notification_calendar, R.string.notification_weather };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_list);
		getZPActionBar().setTitle(R.string.setting_notification);

		ListView listView = (ListView) findViewById(R.id.setting_list);
		listView.setAdapter(new SettingNotificationAdapter(this, notificationSettings));
	}
}
