/*
 * Shows reminds as a list of month groups, each outer row holding a nested ListView with a month
 * header above that month's reminds. addReminds buckets reminds by their solar date into per-month
 * lists kept in a map and an ordered list of month labels. getView builds a child adapter and
 * click listeners per row, all sharing the map's list objects. Tapping a remind opens it for
 * editing and records the slot, and the activity result comes back through
 * notifyDataSetChanged(Remind). Long-press deletion edits the shared lists in place and redraws
 * the outer list.
 */
package com.dalvetia.calendar.adapter.dedicated.event;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.AddEventRemindActivity;
import com.dalvetia.calendar.activity.EventTabListActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.utils.DateUtil;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class EventRemindListAdapter extends AbstractDedicatedAdapter<EventTabListActivity> {

	/**
	 * Reminds grouped by year-and-month label; child adapters and listeners receive these lists by
	 * reference.
	 */
	private TreeMap<String, List<Remind>> monthRemindsMap;
	/**
	 * Outer rows in the order each month first appeared, not the map's sorted key order.
	 */
	private List<String> months;

	/**
	 * Slot of the remind last opened by a row click, read by notifyDataSetChanged(Remind).
	 */
	private String clickMonth;
	private int clickPosition;

	public EventRemindListAdapter(EventTabListActivity eventTabListActivity, List<Remind> reminds) {
		super(eventTabListActivity);
		monthRemindsMap = new TreeMap<String, List<Remind>>();
		months = new ArrayList<String>();
		addReminds(reminds);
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
		List<Remind> reminds = monthRemindsMap.get(month);
		listview.setAdapter(new EventRemindChildListAdapter(getContext(), reminds));
		listview.setOnItemClickListener(new OnChildItemClickListener(month));
		listview.setOnItemLongClickListener(new OnChildItemLongClickListener(month));
		timeText.setText(month);
		return convertView;
	}

	public void addReminds(List<Remind> reminds) {
		for (Remind remind : reminds) {
			// The key comes from the remind's calendar date formatted in the solar calendar; a
			// month seen for the first time gets a new list appended to months.
			String month = remind.getCalendate().formatSolar("yyyy年MM月");
			List<Remind> remindList = monthRemindsMap.get(month);
			if (remindList == null) {
				remindList = new ArrayList<Remind>();
				remindList.add(remind);
				monthRemindsMap.put(month, remindList);
				months.add(month);
			} else {
				remindList.add(remind);
			}
		}
	}
	
	/**
	 * Must follow a row click, which sets clickMonth and clickPosition; the edited remind replaces
	 * the old entry at the same index, and no case here removes a remind or a month.
	 */
	public void notifyDataSetChanged(Remind remind) {
		List<Remind> remindList = monthRemindsMap.get(clickMonth);
		remindList.remove(clickPosition);
		remindList.add(clickPosition, remind);
		monthRemindsMap.put(clickMonth, remindList);
		notifyDataSetChanged();
	}
	
	public static class EventRemindChildListAdapter extends AbstractDedicatedAdapter {

		private List<Remind> reminds;
		/**
		 * Base time handed to the remind computations; it defaults to when the adapter is created
		 * and the second constructor replaces it.
		 */
		private Calendar calendar = Calendar.getInstance();

		private int timeNormalColor;
		private int timeOverTimeColor;

		public EventRemindChildListAdapter(Context context, List<Remind> reminds) {
			super(context);
			this.reminds = reminds;
			Resources resources = context.getResources();
			// Both colors are read once here rather than on every getView.
			timeNormalColor = resources.getColor(R.color.event_list_item_remind_time_normal);
			timeOverTimeColor = resources.getColor(R.color.event_list_item_remind_time_overtime);
		}
		
		public EventRemindChildListAdapter(Context context, List<Remind> reminds, Calendar calendar) {
			this(context, reminds);
			this.calendar = calendar;
		}

		@Override
		public int getCount() {
			return reminds.size();
		}

		@Override
		public Object getItem(int position) {
			return reminds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iconImg;
			TextView contentText;
			TextView potionText;
			TextView dateText;
			TextView timeText;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_event_list_remind, null);
				iconImg = (ImageView) convertView.findViewById(R.id.item_event_list_remind_icon);
				contentText = (TextView) convertView.findViewById(R.id.item_event_list_remind_content);
				potionText = (TextView) convertView.findViewById(R.id.item_event_list_remind_option);
				dateText = (TextView) convertView.findViewById(R.id.item_event_list_remind_date);
				timeText = (TextView) convertView.findViewById(R.id.item_event_list_remind_time);
				convertView.setTag(new ViewHolder(iconImg, contentText, potionText, dateText, timeText));
			} else {
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				iconImg = viewHolder.iconView;
				contentText = viewHolder.contentView;
				potionText = viewHolder.potionView;
				dateText = viewHolder.dateView;
				timeText = viewHolder.timeView;
			}
			Remind remind = reminds.get(position);
			contentText.setText(remind.getContent());
			// Option line joins the ahead-time and repeat values with a space.
			potionText.setText(remind.getAheadTime().toString() + " " + remind.getRepeat().toString());
			// If the remind moment computed from the base time is still after now, the normal icon
			// and overtime color are used; otherwise the complete icon and normal color.
			if (remind.computeRemindMillis(calendar.getTimeInMillis()) > System.currentTimeMillis()) {
				iconImg.setImageResource(R.mipmap.icon_item_remind_normal);
				dateText.setTextColor(timeOverTimeColor);
				timeText.setTextColor(timeOverTimeColor);
			} else {
				iconImg.setImageResource(R.mipmap.icon_item_remind_complete);
				dateText.setTextColor(timeNormalColor);
				timeText.setTextColor(timeNormalColor);
			}
			// The shown date and time come from a separate computation from the one that chose the
			// colors above.
			Date date = remind.computeRemindTimeWithoutAheadTime(calendar.getTimeInMillis());
			dateText.setText(DateUtil.format(date, "MM.dd"));
			timeText.setText(DateUtil.format(date, "HH:mm"));
			return convertView;
		}
		
		/**
		 * Only swaps the backing list; a redraw needs notifyDataSetChanged afterwards.
		 */
		public void setReminds(List<Remind> reminds) {
			this.reminds = reminds;
		}

		private class ViewHolder {
			
			ImageView iconView;
			
			TextView contentView;
			
			TextView potionView;

			TextView dateView;
			
			TextView timeView;
			
			public ViewHolder(ImageView iconView, TextView contentView, TextView potionView, TextView dateView, TextView timeView) {
				this.iconView = iconView;
				this.contentView = contentView;
				this.potionView = potionView;
				this.dateView = dateView;
				this.timeView = timeView;
			}
		}
	}

	/**
	 * Caches the nested list and its header text for recycled outer rows.
	 */
	private class ViewHoler {

		public ListView listView;

		public TextView timeView;

		public ViewHoler(ListView listview, TextView timeText) {
			this.listView = listview;
			this.timeView = timeText;
		}
	}

	private class OnChildItemClickListener implements AdapterView.OnItemClickListener {

		private String month;
		
		private List<Remind> reminds;

		public OnChildItemClickListener(String month) {
			this.month = month;
			this.reminds = monthRemindsMap.get(month);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the month header, so position 2 is remind index 1; a header click is
			// ignored.
			int itemIndex = position - 1;
			if (itemIndex < 0) {
				return;
			}
			// Recorded before the activity starts so notifyDataSetChanged(Remind) can put the
			// edited remind back in this slot.
			clickMonth = month;
			clickPosition = itemIndex;
			Remind remind = reminds.get(itemIndex);
			Intent intent = new Intent(getContext(), AddEventRemindActivity.class);
			intent.putExtra("remind", remind);
			getActivity().startActivityForResult(intent, Codes.REQUEST_EDIT);
		}
	};

	private class OnChildItemLongClickListener implements AdapterView.OnItemLongClickListener {

		private String month;
		
		private List<Remind> reminds;

		public OnChildItemLongClickListener(String month) {
			this.month = month;
			this.reminds = monthRemindsMap.get(month);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			// A header long press returns false so it is not consumed; other rows open a
			// confirmation dialog and return true.
			final int itemIndex = position - 1;
			if (itemIndex < 0) {
				return false;
			}
			ZPAlertDialog zpAlertDialog = new ZPAlertDialog(getContext());
			zpAlertDialog.setLevel(1).setTitle2(R.string.warn).setMessage(R.string.event_list_affirm_delete)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Remind remind = reminds.get(itemIndex);
							// The remind is flagged deleted and saved before it leaves the local
							// list; an emptied month is then dropped from both map and months.
							remind.setIsDelete(true);
							EventHelper.updateRemind(getContext(), remind);
							reminds.remove(itemIndex);
							if (reminds.size() > 0) {
								monthRemindsMap.put(month, reminds);
							} else {
								monthRemindsMap.remove(month);
								months.remove(month);
							}
							notifyDataSetChanged();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			return true;
		}
	};

}
