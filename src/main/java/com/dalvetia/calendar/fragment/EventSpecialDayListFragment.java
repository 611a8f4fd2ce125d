/*
 * Shows special days in a paged list; a header checkbox switches between select and selectWithEnd,
 * the latter labelled by the checkbox string as including previous special days. Once the header,
 * the DAO and the first page are set up, a ListMorer drives later pages through onLoadMore and
 * hasMore. getSpecialDays is the only code that moves page and lastPageCount, and setAdapter
 * resets them, so a toggle always restarts from the first page.
 */
package com.dalvetia.calendar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.EventSingleListActivity;
import com.dalvetia.calendar.activity.EventTabListActivity;
import com.dalvetia.calendar.adapter.dedicated.event.EventSpecialDayListAdapter;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.dao.SpecialDayDao;
import com.dalvetia.calendar.utils.ViewUtil;
import com.dalvetia.calendar.utils.packager.ListMorer;

import java.util.List;

public class EventSpecialDayListFragment extends AbstractListFragment implements
		EventTabListActivity.EventListInterface, ListMorer.OnLoadMoreListener,
		CompoundButton.OnCheckedChangeListener {
	private static final int PAGE_SIZE = 15;
	/**
	 * Replaced by setAdapter on each toggle, so notifyDataSetChanged and onLoadMore always act on
	 * the current list.
	 */
	private EventSpecialDayListAdapter adapter;
	private ListView listView;
	private ListMorer morer;
	private SpecialDayDao specialDayDao;
	private int page;
	private int lastPageCount;
	private boolean isShowOverTime = false;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_event_list, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();

		View header = View.inflate(getActivity(),
				R.layout.item_event_list_previous, null);
		CheckBox checkBox = (CheckBox) header
				.findViewById(R.id.item_event_list_previous_checkbox);
		checkBox.setText(R.string.show_previous_special_day);
		checkBox.setOnCheckedChangeListener(this);

		listView = (ListView) view.findViewById(R.id.fragment_event_list);
		// Added before setAdapter, since older ListView versions refuse a header once an adapter
		// is attached.
		listView.addHeaderView(header);
		specialDayDao = new SpecialDayDao(getActivity());

		setAdapter();
		morer = new ListMorer(getActivity(), listView, this);
		morer.doHelp();
	}

	@Override
	void setAdapter() {
		page = 0;
		List<SpecialDay> specialDays = getSpecialDays();
		adapter = new EventSpecialDayListAdapter((EventSingleListActivity) getActivity(),
				specialDays);
		listView.setAdapter(adapter);
	}

	/**
	 * The offset uses page before the increment: the first call reads rows 0-14, the second rows
	 * 15-29.
	 */
	private List<SpecialDay> getSpecialDays() {
		List<SpecialDay> specialDays;
		if (isShowOverTime) {
			specialDays = specialDayDao.selectWithEnd(PAGE_SIZE, PAGE_SIZE * page);
		} else {
			specialDays = specialDayDao.select(PAGE_SIZE, PAGE_SIZE * page);
		}
		lastPageCount = specialDays.size();
		page += 1;
		return specialDays;
	}

	public void notifyDataSetChanged(SpecialDay specialDay) {
		adapter.notifyDataSetChanged(specialDay);
	}

	@Override
	public boolean isScrollToTop() {
		return ViewUtil.isScrollToTop(listView);
	}

	@Override
	public boolean hasMore() {
		// A short page ends loading; a full page allows one more fetch, which comes back empty if
		// the total is a multiple of 15.
		return lastPageCount == PAGE_SIZE;
	}

	@Override
	public void onLoadMore() {
		adapter.addSpecialDays(getSpecialDays());
		// ListMorer is told the load finished before the adapter redraws with the appended rows.
		morer.onLoadMoreComplete();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.isShowOverTime = isChecked;
		setAdapter();
	}
}
