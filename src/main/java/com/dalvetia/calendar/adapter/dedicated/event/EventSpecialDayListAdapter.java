/*
 * Shows special days grouped by month. The outer adapter makes one row per month, and each row
 * holds a nested ListView: its header shows the month label and its items come from
 * EventSpecialDayChildListAdapter. addSpecialDays fills a month-keyed map and an ordered month
 * list, and getView reads both. Tapping a child item records its month and index, then opens
 * AddEventSpecialDayActivity for a result; notifyDataSetChanged(SpecialDay) writes the edited day
 * back into that recorded slot. A long press asks for confirmation, flags the day deleted through
 * EventHelper and drops it, removing the month once it is empty.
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
import com.dalvetia.calendar.activity.AddEventSpecialDayActivity;
import com.dalvetia.calendar.activity.EventSingleListActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.utils.DateUtil;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Rows are month labels; each month's list in monthSpecialDaysMap is shared by reference with the
 * child adapter and listeners built for that row in getView.
 */
public class EventSpecialDayListAdapter extends AbstractDedicatedAdapter<EventSingleListActivity> {

    /**
     * Maps each month label to its days, kept in input order within the month; the TreeMap sorts
     * its keys, but rows are drawn in the order of months, not the map's.
     */
    private TreeMap<String, List<SpecialDay>> monthSpecialDaysMap = new TreeMap<>();
    /**
     * Month labels in the order addSpecialDays first saw each one; its size is the row count and
     * its index is the row position.
     */
    private List<String> months = new ArrayList<>();

    /**
     * Set by OnChildItemClickListener before the edit screen opens and read by
     * notifyDataSetChanged(SpecialDay); both stay unset until the first child tap.
     */
    private String clickMonth;
    /**
     * Index inside the month's list, already shifted past the nested list's header.
     */
    private int clickPosition;

    public EventSpecialDayListAdapter(EventSingleListActivity activity, List<SpecialDay> specialDays) {
        super(activity);
        addSpecialDays(specialDays);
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
        ListView listView;
        TextView timeView;
        // Only a fresh row inflates and adds a header; a recycled row already has one, and adding
        // it again would stack a second header.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_event_list, null);
            listView = (ListView) convertView.findViewById(R.id.item_event_list);

            View headerView = View.inflate(getContext(), R.layout.item_event_list_time, null);
            timeView = (TextView) headerView.findViewById(R.id.item_event_list_time);

            // The header takes position 0 of the nested list, so both child listeners subtract one
            // to reach the day index.
            listView.addHeaderView(headerView);
            convertView.setTag(new ViewHoler(listView, timeView));
        } else {
            ViewHoler holder = (ViewHoler) convertView.getTag();
            listView = holder.listView;
            timeView = holder.timeView;
        }
        String month = months.get(position);
        List<SpecialDay> specialDays = monthSpecialDaysMap.get(month);
        // 设置条目数据
        listView.setAdapter(new EventSpecialDayChildListAdapter(getContext(), specialDays));
        listView.setOnItemClickListener(new OnChildItemClickListener(month));
        listView.setOnItemLongClickListener(new OnChildItemLongClickListener(month));

        // 设置头部标题
        timeView.setText(month);
        return convertView;
    }

    /**
     * Groups days by their solar date formatted as a year-and-month label, so two days of the same
     * month share one list and add a single entry to months. It does not notify, so callers must
     * call notifyDataSetChanged afterwards; a null list throws when iterated.
     */
    public void addSpecialDays(List<SpecialDay> specialDays) {
        for (SpecialDay specialDay : specialDays) {
            // The pattern puts literal characters after the year and month digits, so every day of
            // one calendar month maps to the same key.
            String month = specialDay.getCalendate().formatSolar("yyyy\u5e74MM\u6708");
            List<SpecialDay> monthSpecialDays = monthSpecialDaysMap.get(month);
            if (monthSpecialDays == null) {
                List<SpecialDay> specialDayList = new ArrayList<>();
                specialDayList.add(specialDay);
                monthSpecialDaysMap.put(month, specialDayList);
                months.add(month);
            } else {
                monthSpecialDays.add(specialDay);
            }
        }
    }

    /**
     * Replaces the day at the slot recorded by the last child tap with the edited copy and
     * redraws. It needs a prior tap, and the replacement stays in clickMonth's group even if its
     * date now falls in another month.
     */
    public void notifyDataSetChanged(SpecialDay specialDay) {
        List<SpecialDay> specialDays = monthSpecialDaysMap.get(clickMonth);
        specialDays.remove(clickPosition);
        specialDays.add(clickPosition, specialDay);
        // The list was changed in place, so this put stores the same reference again.
        monthSpecialDaysMap.put(clickMonth, specialDays);
        notifyDataSetChanged();
    }

    private class ViewHoler {
        public ListView listView;
        public TextView timeView;

        public ViewHoler(ListView listView, TextView timeView) {
            this.listView = listView;
            this.timeView = timeView;
        }
    }

    /**
     * Captures the month's list at bind time; the map holds the same list object, so removals here
     * are seen by the child adapter.
     */
    private class OnChildItemLongClickListener implements AdapterView.OnItemLongClickListener {

        private String month;
        private List<SpecialDay> specialDays;

        public OnChildItemLongClickListener(String month) {
            this.month = month;
            this.specialDays = monthSpecialDaysMap.get(month);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // 判断是否点击的头部条目
            if (position - 1 < 0) {
                return false;
            }
            new ZPAlertDialog(getContext()).setLevel(1).setTitle2(R.string.warn)
                    .setMessage(R.string.event_list_affirm_delete).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // position is final so the dialog callback can use it after the long press has
                    // returned; the same header offset applies.
                    SpecialDay specialDay = specialDays.get(position - 1);
                    // The day is flagged deleted and saved before it is removed from the in-memory
                    // list.
                    specialDay.setIsDelete(true);
                    EventHelper.updateSpecialDay(getContext(), specialDay);
                    specialDays.remove(position - 1);
                    // An emptied month is dropped from both the map and months, so no empty group
                    // is drawn; months.remove gets a String, so it removes by value, not by index.
                    if (specialDays.size() > 0) {
                        monthSpecialDaysMap.put(month, specialDays);
                    } else {
                        monthSpecialDaysMap.remove(month);
                        months.remove(month);
                    }
                    notifyDataSetChanged();
                }
            }).setNegativeButton(R.string.cancel, null).show();
            return true;
        }
    }

    private class OnChildItemClickListener implements AdapterView.OnItemClickListener {

        private String month;
        private List<SpecialDay> specialDays;

        public OnChildItemClickListener(String month) {
            this.month = month;
            this.specialDays = monthSpecialDaysMap.get(month);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the first day gives position 1 and itemIndex 0; tapping the header gives -1
            // and is ignored.
            int itemIndex = position - 1;
            if (itemIndex < 0) {
                return;
            }
            // Kept on the outer adapter so the result handler can find the same slot again.
            clickMonth = month;
            clickPosition = itemIndex;

            SpecialDay specialDay = specialDays.get(itemIndex);
            Intent intent = new Intent(getContext(), AddEventSpecialDayActivity.class);
            intent.putExtra("special_day", specialDay);
            // Started from the hosting activity so that its onActivityResult receives
            // Codes.REQUEST_EDIT.
            getActivity().startActivityForResult(intent, Codes.REQUEST_EDIT);
        }
    }

    /**
     * Draws one row per day of a single month, and uses the reference time in calendar to decide
     * whether each reminder is still ahead.
     */
    public static class EventSpecialDayChildListAdapter extends AbstractDedicatedAdapter {

        /**
         * Reference time, fixed when the adapter is built unless the three-argument constructor
         * passes one in.
         */
        private Calendar calendar = Calendar.getInstance();
        private List<SpecialDay> specialDays;
        /**
         * Resolved once in the constructor and reused for every row.
         */
        private int timeNormalColor, timeOverTimeColor;

        public EventSpecialDayChildListAdapter(Context context, List<SpecialDay> specialDays) {
            super(context);
            this.specialDays = specialDays;
            Resources resources = context.getResources();
            timeNormalColor = resources.getColor(R.color.event_list_item_special_day_time_normal);
            timeOverTimeColor = resources.getColor(R.color.event_list_item_special_day_time_overtime);
        }

        public EventSpecialDayChildListAdapter(Context context, List<SpecialDay> specialDays, Calendar calendar) {
            this(context, specialDays);
            this.calendar = calendar;
        }

        @Override
        public int getCount() {
            return specialDays.size();
        }

        @Override
        public Object getItem(int position) {
            return specialDays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iconView;
            TextView contentView, potionView, dateView, timeView;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_event_list_special_day, null);
                iconView = (ImageView) convertView.findViewById(R.id.item_event_list_special_day_icon);
                contentView = (TextView) convertView.findViewById(R.id.item_event_list_special_day_content);
                potionView = (TextView) convertView.findViewById(R.id.item_event_list_special_day_option);
                dateView = (TextView) convertView.findViewById(R.id.item_event_list_special_day_date);
                timeView = (TextView) convertView.findViewById(R.id.item_event_list_special_day_time);
                convertView.setTag(new ViewHolder(iconView, contentView, potionView, dateView, timeView));
            } else {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                iconView = holder.iconView;
                contentView = holder.contentView;
                potionView = holder.potionView;
                dateView = holder.dateView;
                timeView = holder.timeView;
            }
            SpecialDay specialDay = specialDays.get(position);
            String content = specialDay.getContent();
            // 类型：1 生日，2 节日，3 纪念日
            switch (specialDay.getType()) {
                case 1:
                    contentView.setText(content);
                    // A fixed suffix is appended to birthday text unless the text already ends
                    // with it, so it is never doubled.
                    if (!content.endsWith("\u751f\u65e5")) {
                        contentView.append("\u751f\u65e5");
                    }
                    break;
                case 2:
                case 3:
                    contentView.setText(content);
                    break;
            }
            // The options line joins the ahead time and the repeat rule with a single space.
            potionView.setText(specialDay.getAheadTime().toString() + " " + specialDay.getRepeat().toString());
            // A reminder time after the live clock picks the _normal icon and timeOverTimeColor;
            // otherwise the row gets the _complete icon and timeNormalColor. The remind time is
            // computed from calendar's time, while the comparison uses the current clock.
            if (specialDay.computeRemindMillis(calendar.getTimeInMillis()) > System.currentTimeMillis()) {
                switch (specialDay.getType()) {
                    case 1:
                        iconView.setImageResource(R.mipmap.icon_item_birthday_normal);
                        break;
                    case 2:
                        iconView.setImageResource(R.mipmap.icon_item_festival_normal);
                        break;
                    case 3:
                        iconView.setImageResource(R.mipmap.icon_item_memorial_normal);
                        break;
                }
                dateView.setTextColor(timeOverTimeColor);
                timeView.setTextColor(timeOverTimeColor);
            } else {
                switch (specialDay.getType()) {
                    case 1:
                        iconView.setImageResource(R.mipmap.icon_item_birthday_complete);
                        break;
                    case 2:
                        iconView.setImageResource(R.mipmap.icon_item_festival_complete);
                        break;
                    case 3:
                        iconView.setImageResource(R.mipmap.icon_item_memorial_complete);
                        break;
                }
                dateView.setTextColor(timeNormalColor);
                timeView.setTextColor(timeNormalColor);
            }
            // The shown date leaves out the ahead time; for example, a day at 7 March 09:05 reads
            // 03.07 and 09:05.
            Date date = specialDay.computeRemindTimeWithoutAheadTime(calendar.getTimeInMillis());
            dateView.setText(DateUtil.format(date, "MM.dd"));
            timeView.setText(DateUtil.format(date, "HH:mm"));
            return convertView;
        }

        private class ViewHolder {
            ImageView iconView;
            TextView contentView, potionView, dateView, timeView;

            public ViewHolder(ImageView iconView, TextView contentView,
                              TextView potionView, TextView dateView, TextView timeView) {
                this.iconView = iconView;
                this.contentView = contentView;
                this.potionView = potionView;
                this.dateView = dateView;
                this.timeView = timeView;
            }
        }

        /**
         * Swaps the backing list without notifying; call notifyDataSetChanged afterwards.
         */
        public void setSpecialDays(List<SpecialDay> specialDays) {
            this.specialDays = specialDays;
        }
    }
}
