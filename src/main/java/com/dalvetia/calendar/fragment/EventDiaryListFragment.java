/*
 * Lists diaries from DiaryDao in pages of 15, using the same paging as the other list fragments.
 * setAdapter resets the page counter and loads the first page, and onLoadMore appends the next
 * one. Both record the row count that hasMore checks. The adapter is built with the host cast to
 * EventSingleListActivity, so this fragment must be hosted by that activity.
 * notifyDataSetChanged(Diary) passes a single changed item to the adapter.
 */
package com.dalvetia.calendar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.EventSingleListActivity;
import com.dalvetia.calendar.activity.EventTabListActivity;
import com.dalvetia.calendar.adapter.dedicated.event.EventDiaryListAdapter;
import com.dalvetia.calendar.bean.event.Diary;
import com.dalvetia.calendar.dao.DiaryDao;
import com.dalvetia.calendar.utils.ViewUtil;
import com.dalvetia.calendar.utils.packager.ListMorer;

import java.util.List;

public class EventDiaryListFragment extends AbstractListFragment implements EventTabListActivity.EventListInterface, ListMorer.OnLoadMoreListener {
    private static final int PAGE_SIZE = 15;

    private int page;
    private int lastPageCount;
    private ListView listView;
    private ListMorer morer;
    private EventDiaryListAdapter adapter;
    private DiaryDao diaryDao;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();

        listView = (ListView) view.findViewById(R.id.fragment_event_list);

        diaryDao = new DiaryDao(getActivity());
        // The first page is loaded before ListMorer is attached, so its first load-more request
        // asks for page 1.
        setAdapter();

        morer = new ListMorer(getActivity(), listView, this);
        morer.doHelp();
    }

    @Override
    protected void setAdapter() {
        // Resets to the first page so each rebuild starts from offset 0.
        page = 0;
        List<Diary> diaries = getDiaries();
        adapter = new EventDiaryListAdapter((EventSingleListActivity) getActivity(), diaries);
        listView.setAdapter(adapter);
    }

    private List<Diary> getDiaries() {
        // On the second fetch page is 1, so the call passes 15 and 15. The counter then moves on
        // to 2.
        List<Diary> diaries = diaryDao.select(PAGE_SIZE, PAGE_SIZE * page);
        lastPageCount = diaries.size();
        page++;
        return diaries;
    }

    public void notifyDataSetChanged(Diary diary) {
        adapter.notifyDataSetChanged(diary);
    }

    @Override
    public boolean isScrollToTop() {
        return ViewUtil.isScrollToTop(listView);
    }

    @Override
    public void onLoadMore() {
        // Appends the next page, ends ListMorer's loading state, and then redraws the list.
        adapter.addDiaries(getDiaries());
        morer.onLoadMoreComplete();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean hasMore() {
        // Reports more only after a full page. For example, 15 rows gives true and 4 gives false.
        return lastPageCount == PAGE_SIZE;
    }
}
