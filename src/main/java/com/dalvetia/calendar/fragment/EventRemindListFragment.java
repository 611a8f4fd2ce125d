/*
 * Shows reminds in a paged list whose header checkbox switches between the select query and
 * selectWithEnd, which the checkbox's string labels as including previous reminds.
 * onActivityCreated builds the header, the DAO and the first page, then hands the list to a
 * ListMorer that calls back onLoadMore and hasMore for later pages. page and lastPageCount are
 * shared by getReminds, setAdapter and hasMore, so every fetch goes through getReminds.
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
import com.dalvetia.calendar.activity.EventTabListActivity;
import com.dalvetia.calendar.adapter.dedicated.event.EventRemindListAdapter;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.dao.RemindDao;
import com.dalvetia.calendar.utils.ViewUtil;
import com.dalvetia.calendar.utils.packager.ListMorer;

import java.util.List;

public class EventRemindListFragment extends AbstractListFragment implements
		EventTabListActivity.EventListInterface, ListMorer.OnLoadMoreListener,
		CompoundButton.OnCheckedChangeListener {
	private static final int PAGE_SIZE = 15;
	private EventRemindListAdapter adapter;
	private ListView listView;
	private ListMorer morer;
	private RemindDao remindDao;
	private int page;
	private int lastPageCount;
	private boolean isShowOverTime = false;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_event_list, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();

		View header = View.inflate(getActivity(),
				R.layout.item_event_list_previous, null);
		CheckBox checkBox = (CheckBox) header
				.findViewById(R.id.item_event_list_previous_checkbox);
		checkBox.setText(R.string.show_previous_remind);
		checkBox.setOnCheckedChangeListener(this);

		listView = (ListView) view.findViewById(R.id.fragment_event_list);
		// The header is added before setAdapter runs, because ListView on older Android versions
		// rejects addHeaderView once an adapter is set.
		listView.addHeaderView(header);
		remindDao = new RemindDao(getActivity());
		setAdapter();

		morer = new ListMorer(getActivity(), listView, this);
		morer.doHelp();
	}

	@Override
	protected void setAdapter() {
		// Resets paging, so a checkbox toggle reloads from offset 0 into a new adapter instead of
		// appending to the old list.
		page = 0;
		List<Remind> reminds = getReminds();
		adapter = new EventRemindListAdapter((EventTabListActivity) getActivity(), reminds);
		listView.setAdapter(adapter);
	}

	/**
	 * Fetches at offset PAGE_SIZE * page and only then advances page, so page always equals the
	 * number of pages loaded since the last reset.
	 */
	private List<Remind> getReminds() {
		List<Remind> reminds;
		if (isShowOverTime) {
			reminds = remindDao.selectWithEnd(PAGE_SIZE, PAGE_SIZE * page);
		} else {
			reminds = remindDao.select(PAGE_SIZE, PAGE_SIZE * page);
		}
		lastPageCount = reminds.size();
		page += 1;
		return reminds;
	}

	public void notifyDataSetChanged(Remind remind) {
		adapter.notifyDataSetChanged(remind);
	}

	@Override
	public boolean isScrollToTop() {
		return ViewUtil.isScrollToTop(listView);
	}

	@Override
	public void onLoadMore() {
		adapter.addReminds(getReminds());
		morer.onLoadMoreComplete();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean hasMore() {
		// Only a full page means more rows may exist: with 40 reminds the fetches return 15, 15,
		// then 10, and the 10 stops loading; with exactly 15, one extra empty fetch is made.
		return lastPageCount == PAGE_SIZE;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.isShowOverTime = isChecked;
		setAdapter();
	}
}
