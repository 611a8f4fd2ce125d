/*
 * Lists ringtones from a ZPRingtone passed in the fragment arguments and records the user's choice
 * on the hosting RingtoneActivity. Each instance registers itself with the activity on attach, so
 * a click in one fragment can clear the selection shown in every other registered fragment. The
 * adapter is stopped when the fragment pauses.
 */
package com.dalvetia.calendar.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.RingtoneActivity;
import com.dalvetia.calendar.adapter.dedicated.RingtoneAdapter;
import com.dalvetia.calendar.bean.event.ZPRingtone;

public class RingtoneFragment extends Fragment implements AdapterView.OnItemClickListener {
	private RingtoneAdapter adapter;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		ListView listView = (ListView) view.findViewById(R.id.ringtone_list);
		// The arguments must carry a ZPRingtone under this key before the fragment reaches this
		// point.
		ZPRingtone zpRingtone = getArguments().getParcelable("ZPRingtone");
		adapter = new RingtoneAdapter((RingtoneActivity) getActivity(), zpRingtone);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// A negative position means nothing is preselected, so the list keeps its default scroll.
		if (zpRingtone.position >= 0) listView.setSelection(zpRingtone.position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_ringtone, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((RingtoneActivity) activity).addFragment(this);
	}

	/**
	 * Called by sibling fragments; passes ZPRingtone.CLEAR as the select index instead of a list
	 * position.
	 */
	public void setCheckClear() {
		adapter.setSelectIndex(ZPRingtone.CLEAR);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's selection is updated first so that getZpRingtone returns the entry just
		// clicked.
		adapter.setSelectIndex(position);
		RingtoneActivity activity = (RingtoneActivity) getActivity();
		activity.setZpRingtone(adapter.getZpRingtone());
		// Only one fragment may keep a checked ringtone
		for (RingtoneFragment fragment : activity.getFragments()) {
			if (!fragment.equals(this)) {
				fragment.setCheckClear();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		adapter.stop();
	}
}
