/*
 * Lists every alarm from AlarmDao at once, without paging. A tap records the row position and
 * opens AddEventAlarmActivity through the host activity to edit that alarm. The host later passes
 * the edited alarm back through notifyDataSetChanged(Alarm), which updates the adapter at the
 * recorded position. A long press asks for confirmation, then flags the alarm as deleted, writes
 * it through EventHelper.updateAlarm and removes it from the adapter. The inherited
 * notifyDataSetChanged() instead reloads the whole table.
 */
package com.dalvetia.calendar.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.AddEventAlarmActivity;
import com.dalvetia.calendar.activity.EventTabListActivity;
import com.dalvetia.calendar.adapter.dedicated.event.EventAlarmListAdapter;
import com.dalvetia.calendar.bean.event.Alarm;
import com.dalvetia.calendar.dao.AlarmDao;
import com.dalvetia.calendar.utils.ViewUtil;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;

import java.util.List;

public class EventAlarmListFragment extends AbstractListFragment implements EventTabListActivity.EventListInterface, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Holds the row of the last tap. onItemClick writes it and notifyDataSetChanged(Alarm) reads
     * it. It is 0 until the first tap, and it points at the wrong row if the list changes between
     * the tap and the result.
     */
    private int clickPosition;
    private ListView listView;
    private EventAlarmListAdapter adapter;
    private AlarmDao alarmDao;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alarm_event_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();

        listView = (ListView) view.findViewById(R.id.alarm_event_list);

        // The dao is created before setAdapter, which reads from it straight away.
        alarmDao = new AlarmDao(getActivity());
        setAdapter();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected void setAdapter() {
        // Reads the full table on each rebuild, so the inherited notifyDataSetChanged always
        // reloads every alarm.
        List<Alarm> list = alarmDao.selectAll();
        adapter = new EventAlarmListAdapter(getActivity(), list);
        listView.setAdapter(adapter);
    }

    /**
     * Applies the edited alarm at the position of the last tap, so it must follow the onItemClick
     * for the same row.
     */
    public void notifyDataSetChanged(Alarm alarm) {
        adapter.notifyDataSetChanged(alarm, clickPosition);
    }

    @Override
    public boolean isScrollToTop() {
        return ViewUtil.isScrollToTop(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.clickPosition = position;
        Alarm alarm = adapter.getAlarms().get(position);
        Intent intent = new Intent(getActivity(), AddEventAlarmActivity.class);
        // Sends the alarm as an intent extra so the editor opens with its current values.
        intent.putExtra("alarm", alarm);
        // Started from the activity with REQUEST_EDIT, so the result goes to the activity's
        // onActivityResult, not to this fragment's.
        getActivity().startActivityForResult(intent, Codes.REQUEST_EDIT);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        new ZPAlertDialog(getActivity())
                .setLevel(ZPAlertDialog.WARN)
                .setTitle2(R.string.warn)
                .setMessage(R.string.event_list_affirm_delete)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looks up the item at the position captured by the long press, once the
                        // user confirms.
                        Alarm alarm = adapter.getAlarms().get(position);
                        // The alarm is flagged and saved through updateAlarm rather than removed
                        // from storage, then dropped from the list on screen.
                        alarm.setIsDelete(true);
                        EventHelper.updateAlarm(getActivity(), alarm);
                        adapter.removeAlarm(position);
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Returning true consumes the long press, so no tap is triggered as well.
        return true;
    }
}
