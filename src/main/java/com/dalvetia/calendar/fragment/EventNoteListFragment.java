/*
 * Lists notes under a header checkbox that switches between two DAO queries: select when unchecked
 * and selectWithEnd when checked. Unlike the backlog list, both modes page 15 rows at a time and
 * both update page and lastPageCount, so hasMore works the same way in either mode. Toggling the
 * box rebuilds the adapter from the first page with the other query. notifyDataSetChanged(Note)
 * passes a single changed item to the adapter.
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
import com.dalvetia.calendar.adapter.dedicated.event.EventNoteListAdapter;
import com.dalvetia.calendar.bean.event.Note;
import com.dalvetia.calendar.dao.NoteDao;
import com.dalvetia.calendar.utils.ViewUtil;
import com.dalvetia.calendar.utils.packager.ListMorer;

import java.util.List;

public class EventNoteListFragment extends AbstractListFragment implements EventTabListActivity.EventListInterface, ListMorer.OnLoadMoreListener, CompoundButton.OnCheckedChangeListener {
    private static final int PAGE_SIZE = 15;

    private int page;
    private int lastPageCount;
    private ListView listView;
    private ListMorer morer;
    private EventNoteListAdapter adapter;
    private NoteDao noteDao;
    /**
     * Mirrors the checkbox. It chooses the query and is also passed to the adapter.
     */
    private boolean isShowAll = false;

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
        box.setText(R.string.show_previous_note);
        box.setOnCheckedChangeListener(this);
        listView = (ListView) view.findViewById(R.id.fragment_event_list);
        // The header is attached before setAdapter below, because older ListView versions accept
        // header views only before an adapter is set.
        listView.addHeaderView(head);

        noteDao = new NoteDao(getActivity());
        setAdapter();

        morer = new ListMorer(getActivity(), listView, this);
        morer.doHelp();
    }

    @Override
    protected void setAdapter() {
        page = 0;
        List<Note> notes = getNotes();
        // The cast requires the host activity to be EventTabListActivity.
        adapter = new EventNoteListAdapter((EventTabListActivity) getActivity(), notes);
        adapter.setIsShowAll(isShowAll);
        listView.setAdapter(adapter);
    }

    private List<Note> getNotes() {
        List<Note> notes;
        if (isShowAll) {
            // Both branches pass the same page arguments. With page 2, either query receives 15
            // and 30.
            notes = noteDao.selectWithEnd(PAGE_SIZE, PAGE_SIZE * page);
        } else {
            notes = noteDao.select(PAGE_SIZE, PAGE_SIZE * page);
        }
        // Recorded after either query, so hasMore applies in both modes.
        lastPageCount = notes.size();
        page++;
        return notes;
    }

    public void notifyDataSetChanged(Note note) {
        adapter.notifyDataSetChanged(note);
    }

    @Override
    public boolean isScrollToTop() {
        return ViewUtil.isScrollToTop(listView);
    }

    @Override
    public void onLoadMore() {
        // Appends the next page from whichever query is current, then ends the loading state and
        // redraws.
        adapter.addNotes(getNotes());
        morer.onLoadMoreComplete();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean hasMore() {
        // Reports more only after a full page. For example, 15 rows gives true and 7 gives false.
        return lastPageCount == PAGE_SIZE;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.isShowAll = isChecked;
        // Rebuilds from page 0, so switching modes never continues the other query's offset.
        setAdapter();
    }
}
