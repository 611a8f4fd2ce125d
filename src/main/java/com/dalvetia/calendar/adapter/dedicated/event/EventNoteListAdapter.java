/*
 * Shows notes as a list of month groups, each outer row holding a nested ListView with a month
 * header above that month's notes. addNotes sorts notes into per-month lists kept both in a map
 * and in an ordered list of month labels. getView builds a child adapter and click listeners for
 * each row, and these work on the same list objects the map holds. Tapping a note opens it for
 * editing and records which slot was tapped; the activity result is then applied through
 * notifyDataSetChanged(Note). Long-press deletion and checkbox toggles change the shared lists
 * directly and redraw the outer list.
 */
package com.dalvetia.calendar.adapter.dedicated.event;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.EventSearchActivity;
import com.dalvetia.calendar.activity.EventTabListActivity;
import com.dalvetia.calendar.activity.ShowEventNoteActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.adapter.dedicated.MainCalendarListAdapter;
import com.dalvetia.calendar.bean.event.Note;
import com.dalvetia.calendar.utils.DateUtil;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class EventNoteListAdapter extends AbstractDedicatedAdapter<EventTabListActivity> {

	/**
	 * Notes grouped by month label; each value list is passed by reference to the child adapter
	 * and listeners built in getView, so removals made there change this map's lists directly.
	 */
	private TreeMap<String, List<Note>> monthNotesMap;
	/**
	 * Outer rows, one per month label, in the order each month first appeared in the added notes;
	 * the map's sorted key order is not used for display.
	 */
	private List<String> months;

	/**
	 * Month and in-month index of the note last opened by a row click; notifyDataSetChanged(Note)
	 * uses them to find the entry to replace or drop.
	 */
	private String clickMonth;
	private int clickPosition;
	/**
	 * When true, toggling a note's checkbox keeps it in its month group instead of removing it.
	 */
	private boolean isShowAll;

	public EventNoteListAdapter(EventTabListActivity eventTabListActivity, List<Note> notes) {
		super(eventTabListActivity);
		monthNotesMap = new TreeMap<String, List<Note>>();
		months = new ArrayList<String>();
		addNotes(notes);
	}

	@Override
	public int getCount() {
		return months.size();
	}

	@Override
	public Object getItem(int position) {
		return months.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListView listview;
		TextView timeText;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_event_list, null);
			listview = (ListView) convertView.findViewById(R.id.item_event_list);
			View headView = View.inflate(getContext(), R.layout.item_event_list_time, null);
			timeText = (TextView) headView.findViewById(R.id.item_event_list_time);
			listview.addHeaderView(headView);
			convertView.setTag(new ViewHoler(listview, timeText));
		} else {
			ViewHoler viewHoler = (ViewHoler) convertView.getTag();
			listview = viewHoler.listView;
			timeText = viewHoler.timeView;
		}
		String month = months.get(position);
		listview.setAdapter(new EventNoteChildListAdapter(getContext(), this, month));
		listview.setOnItemClickListener(new OnChildItemClickListener(month));
		listview.setOnItemLongClickListener(new OnChildItemLongClickListener(month));
		timeText.setText(month);
		return convertView;
	}

	/**
	 * Each note is keyed by its creation time formatted as year and month; a new month gets a
	 * fresh list and is appended to months. Example: notes from March, May, March give months
	 * [March, May], with March holding two notes in input order.
	 */
	public void addNotes(List<Note> notes) {
		for (Note note : notes) {
			String month = DateUtil.format(note.getCreateTime(), "yyyy年MM月");
			List<Note> noteList = monthNotesMap.get(month);
			if (noteList == null) {
				noteList = new ArrayList<Note>();
				noteList.add(note);
				monthNotesMap.put(month, noteList);
				months.add(month);
			} else {
				noteList.add(note);
			}
		}
	}
	
	/**
	 * Must follow a click through OnChildItemClickListener, which sets clickMonth and
	 * clickPosition. The old entry is always removed; a deleted note stays out and an emptied
	 * month is dropped, otherwise the returned note goes back at the same index.
	 */
	public void notifyDataSetChanged(Note note) {
		List<Note> noteList = monthNotesMap.get(clickMonth);
		noteList.remove(clickPosition);
		if (note.isDelete()) {
			if (noteList.size() > 0) {
				monthNotesMap.put(clickMonth, noteList);
			} else {
				monthNotesMap.remove(clickMonth);
				months.remove(clickMonth);
			}
		} else {
			noteList.add(clickPosition, note);
			monthNotesMap.put(clickMonth, noteList);
		}
		notifyDataSetChanged();
	}
	
	public void setIsShowAll(boolean isShowAll) {
		this.isShowAll = isShowAll;
	}
	
	/**
	 * Lists the notes of one group; the constructor used decides which owner field is non-null,
	 * and that field selects what happens after a checkbox toggle.
	 */
	public static class EventNoteChildListAdapter extends AbstractDedicatedAdapter {

		private List<Note> notes;
		
		private String month;
		private EventNoteListAdapter eventNoteListAdapter;
		
		private MainCalendarListAdapter mainCalendarListAdapter;
		
		private EventManagerListAdapter eventManagerListAdapter;
		
		private EventSearchActivity eventSearchActivity;

		EventNoteChildListAdapter(Context context, EventNoteListAdapter eventNoteListAdapter, String month) {
			super(context);
			this.eventNoteListAdapter = eventNoteListAdapter;
			this.month = month;
			// The list is the map's own object, so removals made by the checkbox listener are seen
			// by the parent.
			this.notes = eventNoteListAdapter.monthNotesMap.get(month);
		}
		
		public EventNoteChildListAdapter(Context context, MainCalendarListAdapter mainCalendarListAdapter, List<Note> notes) {
			super(context);
			this.mainCalendarListAdapter = mainCalendarListAdapter;
			this.notes = notes;
		}
		
		public EventNoteChildListAdapter(Context context, EventManagerListAdapter eventManagerListAdapter, List<Note> notes) {
			super(context);
			this.eventManagerListAdapter = eventManagerListAdapter;
			this.notes = notes;
		}
		
		public EventNoteChildListAdapter(Context context, EventSearchActivity eventSearchActivity, List<Note> notes) {
			super(context);
			this.eventSearchActivity = eventSearchActivity;
			this.notes = notes;
		}

		@Override
		public int getCount() {
			return notes.size();
		}

		@Override
		public Object getItem(int position) {
			return notes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iconImg;
			TextView titleText;
			TextView contentText;
			CheckBox checkBox;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_event_list_note, null);
				iconImg = (ImageView) convertView.findViewById(R.id.item_event_list_note_icon);
				titleText = (TextView) convertView.findViewById(R.id.item_event_list_note_title);
				contentText = (TextView) convertView.findViewById(R.id.item_event_list_note_content);
				checkBox = (CheckBox) convertView.findViewById(R.id.item_event_list_note_checkbox);
				// Only in main-calendar mode is the checkbox handed to the calendar expander, and
				// only once per inflated view.
				if (mainCalendarListAdapter != null) {
					mainCalendarListAdapter.getActivity().getCalendarExpander().setListenerOnAdapterView(checkBox);
				}
				convertView.setTag(new ViewHolder(iconImg, titleText, contentText, checkBox));
			} else {
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				iconImg = viewHolder.iconView;
				titleText = viewHolder.titleView;
				contentText = viewHolder.contentView;
				checkBox = viewHolder.checkBox;
			}
			final Note note = notes.get(position);
			if (note.isEnd()) {
				iconImg.setImageResource(R.mipmap.icon_item_note_complete);
			} else {
				iconImg.setImageResource(R.mipmap.icon_item_note_normal);
			}
			String title = note.getTitle();
			// Img tags are swapped for a fixed placeholder text before the HTML content is parsed
			// into styled text.
			Spanned content = Html.fromHtml(note.getContent().replaceAll("<img.*?>", "[图片]"));
			// With an empty title the content moves into the title view, up to two lines, and the
			// content view is hidden; otherwise both show, the title on one line.
			if (title.length() == 0) {
				contentText.setVisibility(View.GONE);
				titleText.setSingleLine(false);
				titleText.setMaxLines(2);
				titleText.setText(content);
			} else {
				contentText.setVisibility(View.VISIBLE);
				titleText.setSingleLine(true);
				titleText.setText(title);
				contentText.setText(content);
			}
			// Clearing the listener before setChecked stops a recycled view's previous listener
			// from firing and saving the wrong note.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(note.isEnd());
			final int notePosition = position;
			final ImageView iconView = iconImg;
			// A toggle stores the new state, swaps the icon and saves the note through
			// EventHelper, then refreshes whichever owner this adapter was built with.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					note.setIsEnd(isChecked);
					if (isChecked) {
						iconView.setImageResource(R.mipmap.icon_item_note_complete);
					} else {
						iconView.setImageResource(R.mipmap.icon_item_note_normal);
					}
					EventHelper.updateNote(getContext(), note);
					if (eventNoteListAdapter != null) {
						if (eventNoteListAdapter.isShowAll) {
							return;
						}
						// Unless the parent is showing all notes, the toggled note leaves its
						// month list; an emptied month is removed from both map and months before
						// the parent redraws.
						notes.remove(notePosition);
						if (notes.size() > 0) {
							eventNoteListAdapter.monthNotesMap.put(month, notes);
						} else {
							eventNoteListAdapter.monthNotesMap.remove(month);
							eventNoteListAdapter.months.remove(month);
						}
						eventNoteListAdapter.notifyDataSetChanged();
					} else if (mainCalendarListAdapter != null || eventManagerListAdapter != null){
						notifyDataSetChanged();
					} else if (eventSearchActivity != null) {
						eventSearchActivity.setNoteEdited();
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			
			ImageView iconView;
			
			TextView titleView;
			
			TextView contentView;
			
			CheckBox checkBox;
			
			public ViewHolder(ImageView iconView, TextView titleView, TextView contentView, CheckBox checkBox) {
				this.iconView = iconView;
				this.titleView = titleView;
				this.contentView = contentView;
				this.checkBox = checkBox;
			}
		}
		
	}

	/**
	 * Caches the nested list and its header text so recycled outer rows skip the lookups.
	 */
	private class ViewHoler {

		public ListView listView;

		public TextView timeView;

		ViewHoler(ListView listview, TextView timeText) {
			this.listView = listview;
			this.timeView = timeText;
		}
	}

	private class OnChildItemClickListener implements AdapterView.OnItemClickListener {

		private String month;
		
		private List<Note> notes;

		OnChildItemClickListener(String month) {
			this.month = month;
			this.notes = monthNotesMap.get(month);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the month header view, so list position 3 is note index 2; a header
			// click does nothing.
			int itemIndex = position - 1;
			if (itemIndex < 0) {
				return;
			}
			// Recorded before the activity starts so the edited note can be written back to this
			// slot when the result arrives.
			clickMonth = month;
			clickPosition = itemIndex;
			Note note = notes.get(itemIndex);
			Intent intent = new Intent(getContext(), ShowEventNoteActivity.class);
			intent.putExtra("note", note);
			getActivity().startActivityForResult(intent, Codes.REQUEST_EDIT);
		}
	};

	private class OnChildItemLongClickListener implements AdapterView.OnItemLongClickListener {

		private String month;
		
		private List<Note> notes;

		OnChildItemLongClickListener(String month) {
			this.month = month;
			this.notes = monthNotesMap.get(month);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			final int itemIndex = position - 1;
			if (itemIndex < 0) {
				return false;
			}
			ZPAlertDialog zpAlertDialog = new ZPAlertDialog(getContext());
			zpAlertDialog.setLevel(1).setTitle2(R.string.warn).setMessage(R.string.event_list_affirm_delete)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Note note = notes.get(itemIndex);
							// The note is flagged deleted and saved before being dropped from the
							// local list, and an emptied month is removed from both map and
							// months.
							note.setIsDelete(true);
							EventHelper.updateNote(getContext(), note);
							notes.remove(itemIndex);
							if (notes.size() > 0) {
								monthNotesMap.put(month, notes);
							} else {
								monthNotesMap.remove(month);
								months.remove(month);
							}
							notifyDataSetChanged();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			return true;
		}
	};

}
