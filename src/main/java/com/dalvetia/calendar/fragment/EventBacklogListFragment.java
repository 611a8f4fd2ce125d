/*
 * Lists backlogs under a header checkbox that switches between current backlogs and a list that
 * also includes completed ones. With the box unchecked, getBacklogs loads backlogDao.select() in
 * one call without paging. With it checked, it loads selectWithEnd in pages of 15 and ListMorer
 * fetches more pages on scroll. Each toggle rebuilds the adapter from the first page.
 * notifyDataSetChanged(Backlog) passes a single changed item to the adapter, and the inherited
 * version rebuilds everything.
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
import com.dalvetia.calendar.adapter.dedicated.event.EventBacklogListAdapter;
import com.dalvetia.calendar.bean.event.Backlog;
import com.dalvetia.calendar.dao.BacklogDao;
import com.dalvetia.calendar.utils.ViewUtil;
import com.dalvetia.calendar.utils.packager.ListMorer;

import java.util.List;

public class EventBacklogListFragment extends AbstractListFragment implements EventTabListActivity.EventListInterface, ListMorer.OnLoadMoreListener, CompoundButton.OnCheckedChangeListener {
    private static final int PAGE_SIZE = 15;

    private int page;
    private int lastPageCount;
    private ListView listView;
    private ListMorer morer;
    private EventBacklogListAdapter adapter;
    private BacklogDao backlogDao;
    /**
     * Mirrors the checkbox. It chooses the query, turns paging on or off, and is also passed to
     * the adapter.
     */
    private boolean isShowComplete = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();

        View head = View.inflate(getActivity(), R.layout.item_event_list_previous, null);
        CheckBox box = (CheckBox) head.findViewById(R.id.item_event_list_previous_checkbox);
        box.setText(R.string.show_previous_backlog);
        box.setOnCheckedChangeListener(this);
        listView = (ListView) view.findViewById(R.id.fragment_event_list);
        // The header is added before setAdapter runs below, because older ListView versions accept
        // header views only before an adapter is set.
        listView.addHeaderView(head);

        backlogDao = new BacklogDao(getActivity());
        setAdapter();

        // Created after the first adapter is set. From then on, its load-more requests reach
        // onLoadMore and hasMore.
        morer = new ListMorer(getActivity(), listView, this);
        morer.doHelp();
    }

    @Override
    protected void setAdapter() {
        page = 0;
        List<Backlog> backlogs = getBacklogs();
        // The cast requires the host activity to be EventTabListActivity.
        adapter = new EventBacklogListAdapter((EventTabListActivity) getActivity(), backlogs);
        adapter.setIsShowComplete(isShowComplete);
        listView.setAdapter(adapter);
    }

    private List<Backlog> getBacklogs() {
        List<Backlog> backlogs;
        if (isShowComplete) {
            // Only this branch pages and updates page and lastPageCount. On the second fetch page
            // is 1, so it passes 15 and 15.
            backlogs = backlogDao.selectWithEnd(PAGE_SIZE, PAGE_SIZE * page);
            lastPageCount = backlogs.size();
            page++;
        } else {
            // Unpaged. lastPageCount keeps whatever value it had before, and hasMore ignores it
            // while the box is unchecked.
            backlogs = backlogDao.select();
        }
        return backlogs;
    }

    public void notifyDataSetChanged(Backlog backlog) {
        adapter.notifyDataSetChanged(backlog);
    }

    @Override
    public boolean isScrollToTop() {
        return ViewUtil.isScrollToTop(listView);
    }

    @Override
    public void onLoadMore() {
        adapter.addBacklogs(getBacklogs());
        morer.onLoadMoreComplete();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean hasMore() {
        // Checks the flag first, so a count of 15 left over from checked mode cannot start paging
        // in unchecked mode. For example, checked with 15 rows returned gives true, and unchecked
        // always gives false.
        return isShowComplete && lastPageCount == PAGE_SIZE;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.isShowComplete = isChecked;
        // Rebuilds from page 0 with the query the new checkbox state selects.
        setAdapter();
    }
}
