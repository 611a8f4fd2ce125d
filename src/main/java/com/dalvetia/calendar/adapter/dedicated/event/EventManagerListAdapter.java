/*
 * Shows the user's events as one outer list with a row per non-empty category (notes, reminds,
 * backlogs, special days, diaries), each row holding a nested ListView driven by that category's
 * child adapter. A tap on an event records which row and which item were tapped in shared fields,
 * then opens that event's screen for a result. The hosting activity must later call the matching
 * notifyDataSetChanged overload, which uses those recorded positions to swap the edited object
 * back in or drop it. A long press asks for confirmation, marks the event deleted, saves it
 * through EventHelper and removes it locally, dropping the whole row when its list empties.
 */
package com.dalvetia.calendar.adapter.dedicated.event;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.AddEventBacklogActivity;
import com.dalvetia.calendar.activity.AddEventRemindActivity;
import com.dalvetia.calendar.activity.AddEventSpecialDayActivity;
import com.dalvetia.calendar.activity.EventManagerActivity;
import com.dalvetia.calendar.activity.ShowEventDiaryActivity;
import com.dalvetia.calendar.activity.ShowEventNoteActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.event.Backlog;
import com.dalvetia.calendar.bean.event.Diary;
import com.dalvetia.calendar.bean.event.Note;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Outer adapter whose items are whole category lists rather than single events; the host activity
 * is the generic type so listeners can start activities for a result on it.
 */
public class EventManagerListAdapter extends AbstractDedicatedAdapter<EventManagerActivity> {
    /**
     * Raw lists, one per category, kept in constructor order; every inner list is non-empty,
     * because the constructor skips empty ones and each removal path drops a list once it reaches
     * size 0, which lets getView test get(0) safely.
     */
    private List<List> eventss = new ArrayList<>();
    /**
     * Index into eventss of the row last tapped; set only by the click listeners and read by the
     * notifyDataSetChanged overloads, so a tap must come before the result is delivered.
     */
    private int clickParentPosition;
    /**
     * Index of the tapped event inside that row's list, paired with clickParentPosition.
     */
    private int clickPosition;

    /**
     * The given lists are stored by reference, not copied, so removals and replacements made here
     * also change the caller's lists.
     */
    public EventManagerListAdapter(EventManagerActivity activity, List<Note> notes, List<Remind> reminds,
                                   List<Backlog> backlogs, List<SpecialDay> specialDays, List<Diary> diaries) {
        super(activity);
        // Empty categories get no row; for example, with 0 notes, 2 reminds, 0 backlogs, 1 special
        // day and 3 diaries, eventss becomes [reminds, specialDays, diaries] and getCount returns
        // 3.
        if (notes.size() > 0) eventss.add(notes);
        if (reminds.size() > 0) eventss.add(reminds);
        if (backlogs.size() > 0) eventss.add(backlogs);
        if (specialDays.size() > 0) eventss.add(specialDays);
        if (diaries.size() > 0) eventss.add(diaries);
    }

    /**
     * One outer row per non-empty category, at most five.
     */
    @Override
    public int getCount() {
        return eventss.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole category list for that row, not a single event.
        return eventss.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids shift when a category row is removed.
        return position;
    }

    /**
     * Binds one category row: reuses or inflates the row layout, then picks the child adapter and
     * listeners from the runtime type of the list's first element.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListView listView = null;
        // On a fresh row the nested ListView is found once and kept in the tag, so recycled rows
        // skip the lookup.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_event_list, null);
            listView = (ListView) convertView.findViewById(R.id.item_event_list);
            convertView.setTag(listView);
        } else {
            listView = (ListView) convertView.getTag();
        }
        AbstractDedicatedAdapter adapter = null;
        // The adapter and both listeners are rebuilt on every bind, because a recycled row may
        // have shown a different category and the listeners capture this row's list and position.
        List categoryEvents = eventss.get(position);
        // Every element in a list shares one type, so checking index 0 is enough to identify the
        // category.
        if (categoryEvents.get(0) instanceof Note) {
            adapter = new EventNoteListAdapter.EventNoteChildListAdapter(getContext(), this, categoryEvents);
            listView.setOnItemClickListener(new OnNoteItemClickListener(categoryEvents, position));
            listView.setOnItemLongClickListener(new OnNoteItemLongClickListener(categoryEvents, position));
        } else if (categoryEvents.get(0) instanceof SpecialDay) {
            adapter = new EventSpecialDayListAdapter.EventSpecialDayChildListAdapter(getContext(), categoryEvents);
            listView.setOnItemClickListener(new OnSpecialDayItemClickListener(categoryEvents, position));
            listView.setOnItemLongClickListener(new OnSpecialDayItemLongClickListener(categoryEvents, position));
        } else if (categoryEvents.get(0) instanceof Remind) {
            adapter = new EventRemindListAdapter.EventRemindChildListAdapter(getContext(), categoryEvents);
            listView.setOnItemClickListener(new OnRemindItemClickListener(categoryEvents, position));
            listView.setOnItemLongClickListener(new OnRemindItemLongClickListener(categoryEvents, position));
        } else if (categoryEvents.get(0) instanceof Backlog) {
            adapter = new EventBacklogListAdapter.EventBacklogsChildListAdapter(getContext(), categoryEvents);
            listView.setOnItemClickListener(new OnBacklogItemClickListener(categoryEvents, position));
            listView.setOnItemLongClickListener(new OnBacklogItemLongClickListener(categoryEvents, position));
        } else {
            adapter = new EventDiaryListAdapter.EventDiaryChildListAdapter(getContext(), categoryEvents);
            listView.setOnItemClickListener(new OnDiaryItemClickListener(categoryEvents, position));
            listView.setOnItemLongClickListener(new OnDiaryItemLongClickListener(categoryEvents, position));
        }
        listView.setAdapter(adapter);
        return convertView;
    }

    /**
     * Opens the tapped note in its display screen and records where it sits so the returned note
     * can be put back.
     */
    private class OnNoteItemClickListener implements AdapterView.OnItemClickListener {
        private List<Note> notes;
        /**
         * Row index captured when getView bound this listener; it becomes stale if rows shift, but
         * each rebind creates a new listener with the current index.
         */
        private int clickParentPosition;

        OnNoteItemClickListener(List<Note> notes, int clickParentPosition) {
            this.notes = notes;
            this.clickParentPosition = clickParentPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Copies this row's position into the outer fields read by notifyDataSetChanged(Note)
            // once the result comes back.
            EventManagerListAdapter.this.clickParentPosition = clickParentPosition;
            EventManagerListAdapter.this.clickPosition = position;
            // The Note is passed whole as an extra under the key "note".
            Note note = notes.get(position);
            Intent intent = new Intent(getContext(), ShowEventNoteActivity.class);
            intent.putExtra("note", note);
            // Request code REQUEST_EDIT is shared by every category, so the result is matched to its
            // list by the overload called, not by the code.
            getActivity().startActivityForResult(intent, Codes.REQUEST_EDIT);
        }
    }

    /**
     * Applies the note returned for the last tapped item: the old entry is removed, then either
     * dropped or replaced in the same slot according to its delete flag.
     */
    public void notifyDataSetChanged(Note note) {
        // Relies on the last tap having been on a note row; the raw list is cast by assignment, so
        // another category at this index would be treated as notes.
        List<Note> notes = eventss.get(clickParentPosition);
        // Removal comes first so a replacement can be inserted at the same index; for example [a,
        // b, c] with clickPosition 1 becomes [a, c], then [a, b', c].
        notes.remove(clickPosition);
        if (note.isDelete()) {
            // If the deleted note was the last one, its category row goes away and every later row
            // shifts up by one.
            if (notes.size() == 0) {
                eventss.remove(clickParentPosition);
            }
        } else {
            notes.add(clickPosition, note);
        }
        // The no-argument inherited notifyDataSetChanged, so the outer list redraws and getView
        // rebinds listeners with current positions.
        notifyDataSetChanged();
    }

    /**
     * Long press on a note asks for confirmation before deleting it.
     */
    private class OnNoteItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private List<Note> notes;
        private int clickParentPosition;

        OnNoteItemLongClickListener(List<Note> notes, int clickParentPosition) {
            this.notes = notes;
            this.clickParentPosition = clickParentPosition;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Nothing changes until the user confirms; cancel has no listener, so it only closes
            // the dialog.
            ZPAlertDialog dialog = new ZPAlertDialog(getContext());
            dialog.setLevel(1)
                    .setTitle2(R.string.warn)
                    .setMessage(R.string.event_list_affirm_delete)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // position is final so this callback can read it; it is the index from
                            // the time of the long press.
                            Note note = notes.get(position);
                            note.setIsDelete(true);
                            // The note is flagged and saved as deleted through EventHelper before
                            // it leaves the in-memory list.
                            EventHelper.updateNote(getContext(), note);
                            notes.remove(position);
                            // Dropping an emptied list keeps the invariant that every row's list
                            // has an element at index 0.
                            if (notes.size() == 0) {
                                eventss.remove(clickParentPosition);
                            }
                            notifyDataSetChanged();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
            // Returning true consumes the long press so a normal tap is not fired as well.
            return true;
        }
    }

    /**
     * Puts the returned remind back at the tapped slot; unlike the Note and Diary overloads, it
     * always reinserts, whatever the object's delete flag.
     */
    public void notifyDataSetChanged(Remind remind) {
        List<Remind> reminds = eventss.get(clickParentPosition);
        reminds.remove(clickPosition);
        reminds.add(clickPosition, remind);
        notifyDataSetChanged();
    }

    /**
     * Opens the remind editor with the tapped remind under the key "remind" and records its
     * position for notifyDataSetChanged(Remind).
     */
    private class OnRemindItemClickListener implements AdapterView.OnItemClickListener {
        private List<Remind> reminds;
        private int clickParentPosition;

        OnRemindItemClickListener(List<Remind> reminds, int clickParentPosition) {
            this.reminds = reminds;
            this.clickParentPosition = clickParentPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EventManagerListAdapter.this.clickParentPosition = clickParentPosition;
            EventManagerListAdapter.this.clickPosition = position;
            Remind remind = reminds.get(position);
            Intent intent = new Intent(getContext(), AddEventRemindActivity.class);
            intent.putExtra("remind", remind);
            getActivity().startActivityForResult(intent, Codes.REQUEST_EDIT);
        }
    }

    /**
     * Long press deletes a remind after confirmation: flag, save through EventHelper, remove
     * locally, drop the row if empty, redraw.
     */
    private class OnRemindItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private List<Remind> reminds;
        private int clickParentPosition;

        OnRemindItemLongClickListener(List<Remind> reminds, int clickParentPosition) {
            this.reminds = reminds;
            this.clickParentPosition = clickParentPosition;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            ZPAlertDialog dialog = new ZPAlertDialog(getContext());
            dialog.setLevel(1)
                    .setTitle2(R.string.warn)
                    .setMessage(R.string.event_list_affirm_delete)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Remind remind = reminds.get(position);
                            remind.setIsDelete(true);
                            EventHelper.updateRemind(getContext(), remind);
                            reminds.remove(position);
                            if (reminds.size() == 0) {
                                eventss.remove(clickParentPosition);
                            }
                            notifyDataSetChanged();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
            return true;
        }
    }

    /**
     * Puts the returned backlog back at the tapped slot; it always reinserts and never removes the
     * category row.
     */
    public void notifyDataSetChanged(Backlog backlog) {
        List<Backlog> backlogs = eventss.get(clickParentPosition);
        backlogs.remove(clickPosition);
        backlogs.add(clickPosition, backlog);
        notifyDataSetChanged();
    }

    /**
     * Opens the backlog editor with the tapped backlog under the key "backlog" and records its
     * position for notifyDataSetChanged(Backlog).
     */
    private class OnBacklogItemClickListener implements AdapterView.OnItemClickListener {
        private List<Backlog> backlogs;
        private int clickParentPosition;

        OnBacklogItemClickListener(List<Backlog> backlogs, int clickParentPosition) {
            this.backlogs = backlogs;
            this.clickParentPosition = clickParentPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EventManagerListAdapter.this.clickParentPosition = clickParentPosition;
            EventManagerListAdapter.this.clickPosition = position;
            Backlog backlog = backlogs.get(position);
            Intent intent = new Intent(getContext(), AddEventBacklogActivity.class);
            intent.putExtra("backlog", backlog);
            getActivity().startActivityForResult(intent, Codes.REQUEST_EDIT);
        }
    }

    /**
     * Long press deletes a backlog after confirmation, in the same order as the other categories:
     * flag, save, remove, drop empty row, redraw.
     */
    private class OnBacklogItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private List<Backlog> backlogs;
        private int clickParentPosition;

        OnBacklogItemLongClickListener(List<Backlog> backlogs, int clickParentPosition) {
            this.backlogs = backlogs;
            this.clickParentPosition = clickParentPosition;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            ZPAlertDialog dialog = new ZPAlertDialog(getContext());
            dialog.setLevel(1)
                    .setTitle2(R.string.warn)
                    .setMessage(R.string.event_list_affirm_delete)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Backlog backlog = backlogs.get(position);
                            backlog.setIsDelete(true);
                            EventHelper.updateBacklog(getContext(), backlog);
                            backlogs.remove(position);
                            if (backlogs.size() == 0) {
                                eventss.remove(clickParentPosition);
                            }
                            notifyDataSetChanged();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
            return true;
        }
    }

    /**
     * Puts the returned special day back at the tapped slot; it always reinserts and never removes
     * the category row.
     */
    public void notifyDataSetChanged(SpecialDay specialDay) {
        List<SpecialDay> specialDays = eventss.get(clickParentPosition);
        specialDays.remove(clickPosition);
        specialDays.add(clickPosition, specialDay);
        notifyDataSetChanged();
    }

    /**
     * Opens the special-day editor with the tapped item under the key "special_day" and records
     * its position for notifyDataSetChanged(SpecialDay).
     */
    private class OnSpecialDayItemClickListener implements AdapterView.OnItemClickListener {
        private List<SpecialDay> specialDays;
        private int clickParentPosition;

        OnSpecialDayItemClickListener(List<SpecialDay> specialDays, int clickParentPosition) {
            this.specialDays = specialDays;
            this.clickParentPosition = clickParentPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EventManagerListAdapter.this.clickParentPosition = clickParentPosition;
            EventManagerListAdapter.this.clickPosition = position;
            SpecialDay specialDay = specialDays.get(position);
            Intent intent = new Intent(getContext(), AddEventSpecialDayActivity.class);
            intent.putExtra("special_day", specialDay);
            getActivity().startActivityForResult(intent, Codes.REQUEST_EDIT);
        }
    }

    /**
     * Long press deletes a special day after confirmation: flag, save through EventHelper, remove
     * locally, drop the row if empty, redraw.
     */
    private class OnSpecialDayItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private List<SpecialDay> specialDays;
        private int clickParentPosition;

        OnSpecialDayItemLongClickListener(List<SpecialDay> specialDays, int clickParentPosition) {
            this.specialDays = specialDays;
            this.clickParentPosition = clickParentPosition;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            ZPAlertDialog dialog = new ZPAlertDialog(getContext());
            dialog.setLevel(1)
                    .setTitle2(R.string.warn)
                    .setMessage(R.string.event_list_affirm_delete)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SpecialDay specialDay = specialDays.get(position);
                            specialDay.setIsDelete(true);
                            EventHelper.updateSpecialDay(getContext(), specialDay);
                            specialDays.remove(position);
                            if (specialDays.size() == 0) {
                                eventss.remove(clickParentPosition);
                            }
                            notifyDataSetChanged();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
            return true;
        }
    }


    /**
     * Applies the diary returned for the last tapped item, removing it outright when flagged
     * deleted and otherwise replacing it in place, as the Note overload does.
     */
    public void notifyDataSetChanged(Diary diary) {
        List<Diary> diaries = eventss.get(clickParentPosition);
        diaries.remove(clickPosition);
        // For example, a row holding only [d] with d returned deleted becomes empty, so the diary
        // row itself is removed from eventss.
        if (diary.isDelete()) {
            if (diaries.size() == 0) {
                eventss.remove(clickParentPosition);
            }
        } else {
            diaries.add(clickPosition, diary);
        }
        notifyDataSetChanged();
    }

    /**
     * Opens the diary display screen with the tapped diary under the key "diary" and records its
     * position for notifyDataSetChanged(Diary).
     */
    private class OnDiaryItemClickListener implements AdapterView.OnItemClickListener {
        private List<Diary> diaries;
        private int clickParentPosition;

        OnDiaryItemClickListener(List<Diary> diaries, int clickParentPosition) {
            this.diaries = diaries;
            this.clickParentPosition = clickParentPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EventManagerListAdapter.this.clickParentPosition = clickParentPosition;
            EventManagerListAdapter.this.clickPosition = position;
            Diary diary = diaries.get(position);
            Intent intent = new Intent(getContext(), ShowEventDiaryActivity.class);
            intent.putExtra("diary", diary);
            getActivity().startActivityForResult(intent, Codes.REQUEST_EDIT);
        }
    }

    /**
     * Long press deletes a diary after confirmation: flag, save through EventHelper, remove
     * locally, drop the row if empty, redraw.
     */
    private class OnDiaryItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private List<Diary> diaries;
        private int clickParentPosition;

        OnDiaryItemLongClickListener(List<Diary> diaries, int clickParentPosition) {
            this.diaries = diaries;
            this.clickParentPosition = clickParentPosition;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            ZPAlertDialog dialog = new ZPAlertDialog(getContext());
            dialog.setLevel(1)
                    .setTitle2(R.string.warn)
                    .setMessage(R.string.event_list_affirm_delete)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Diary diary = diaries.get(position);
                            diary.setIsDelete(true);
                            EventHelper.updateDiary(getContext(), diary);
                            diaries.remove(position);
                            // clickParentPosition here is this listener's own captured row index,
                            // not the outer field set by taps.
                            if (diaries.size() == 0) {
                                eventss.remove(clickParentPosition);
                            }
                            notifyDataSetChanged();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
            return true;
        }
    }
}
