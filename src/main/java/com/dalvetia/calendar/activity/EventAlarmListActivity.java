/*
 * Lists stored alarms and routes to AddEventAlarmActivity to add or edit one. Request code 1 is
 * add and 2 is edit, and result code 3 means something changed. After an add the whole list is
 * reloaded from AlarmDao, and after an edit only the row at clickPosition is replaced with the
 * returned alarm. A long press asks for confirmation, then marks the alarm deleted, saves it
 * through EventHelper and drops the row. Leaving with back always returns result 3.
 */
package com.dalvetia.calendar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.event.EventAlarmListAdapter;
import com.dalvetia.calendar.bean.event.Alarm;
import com.dalvetia.calendar.dao.AlarmDao;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;

import java.util.List;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;

/**
 * 闹钟列表
 * Activity
 */

public class EventAlarmListActivity extends ZPActionBarActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView listView;
    private AlarmDao alarmDao;
    private EventAlarmListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_event_list);

        ZPActionBar actionBar = getZPActionBar();
        actionBar.setTitle(R.string.alarm);
        actionBar.setRightButtonImage(R.drawable.actionbar_icon_add);

        listView = (ListView) findViewById(R.id.alarm_event_list);
        alarmDao = new AlarmDao(this);
        setAdapter();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /**
     * Builds a new adapter from a fresh selectAll instead of updating the old one; used at startup
     * and after an add.
     */
    private void setAdapter() {
        List<Alarm> alarms = alarmDao.selectAll();
        adapter = new EventAlarmListAdapter(this, alarms);
        listView.setAdapter(adapter);
    }

    public void notifyDataSetChanged() {
        setAdapter();
    }

    public void notifyDataSetChanged(Alarm alarm) {
        // Relies on clickPosition having been set by onItemClick before the edit screen opened.
        adapter.notifyDataSetChanged(alarm, clickPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Any result other than 3 is ignored and the list is left as is.
                if (resultCode == 3) {
                    notifyDataSetChanged();
                }
                break;
            case 2:
                if (resultCode == 3) {
                    // An edit result with code 3 must carry the updated alarm under "alarm".
                    notifyDataSetChanged((Alarm) data.getParcelableExtra("alarm"));
                }
                break;
        }
    }

    @Override
    public void onItemPressed(int pressedItem) {
        switch (pressedItem) {
            // The only handled item, 1, opens an empty add screen with request code 1.
            case 1:
                startActivityForResult(new Intent(this, AddEventAlarmActivity.class), 1);
                break;
        }
    }

    /**
     * Row of the last tapped alarm, read when the edit result returns; it starts at 0.
     */
    private int clickPosition;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        clickPosition = position;
        // The position indexes adapter.getAlarms, the same list the rows are drawn from.
        Alarm alarm = adapter.getAlarms().get(position);
        Intent intent = new Intent(this, AddEventAlarmActivity.class);
        intent.putExtra("alarm", alarm);
        startActivityForResult(intent, 2);
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
        ZPAlertDialog dialog = new ZPAlertDialog(this);
        dialog.setLevel(1)
                .setTitle2(R.string.warn).setMessage(R.string.event_list_affirm_delete)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The alarm is fetched when the dialog is confirmed, using the position
                        // captured at long-press time.
                        final Alarm alarm = adapter.getAlarms().get(position);
                        // A soft delete: the alarm is flagged and saved through EventHelper rather
                        // than removed through the DAO here.
                        alarm.setIsDelete(true);
                        EventHelper.updateAlarm(EventAlarmListActivity.this, alarm);
                        adapter.removeAlarm(position);
                        // The list is redrawn after the row is removed from the adapter's data.
                        adapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Result 3 is set on every back exit, even when nothing changed, so the caller always
        // refreshes.
        setResult(3);
        super.onBackPressed();
    }

}
