/*
 * Groups backlogs into month sections for an outer list, where each row holds a nested ListView
 * with a month header and a child adapter of that month's backlogs. addBacklogs fills a map from
 * month key to backlog list, plus a months list that sets row order. getView builds the child
 * adapter and click listeners from the same list objects held in the map, so changes made by the
 * listeners or by notifyDataSetChanged(Backlog) appear on the next refresh. A tap records
 * clickMonth and clickPosition before opening the editor, and notifyDataSetChanged(Backlog) relies
 * on both when the edited result comes back.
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
import com.dalvetia.calendar.activity.AddEventBacklogActivity;
import com.dalvetia.calendar.activity.EventTabListActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.event.Backlog;
import com.dalvetia.calendar.bean.event.BacklogItem;
import com.dalvetia.calendar.utils.DateUtil;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class EventBacklogListAdapter extends AbstractDedicatedAdapter<EventTabListActivity> {

    /**
     * Maps each year-and-month key to the backlogs created in that month; these lists are the same
     * objects the child adapters and listeners read and modify.
     */
    private TreeMap<String, List<Backlog>> monthBacklogsMap = new TreeMap<>();

    /**
     * Row order of the outer list. Keys are appended when first seen, so groups follow input order
     * rather than the TreeMap's sorted order.
     */
    private List<String> months = new ArrayList<>();

    /**
     * Month and in-month index of the last tapped backlog, written by OnChildItemClickListener and
     * read by notifyDataSetChanged(Backlog).
     */
    private String clickMonth;

    private int clickPosition;

    /**
     * Decides which backlogs are kept after an edit: true keeps any backlog that has items, false
     * keeps only unfinished ones.
     */
    private boolean isShowComplete;


    public EventBacklogListAdapter(EventTabListActivity host, List<Backlog> backlogList) {
        super(host);
        addBacklogs(backlogList);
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

    /**
     * Each bind attaches a new child adapter and new listeners for this position's month, because
     * a recycled row may have shown a different month before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListView listView;
        TextView timeView;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_event_list, null);
            listView = (ListView) convertView.findViewById(R.id.item_event_list);
            View headerView = View.inflate(getContext(), R.layout.item_event_list_time, null);
            timeView =(TextView) headerView.findViewById(R.id.item_event_list_time);
            // The header is added only when the row is first inflated, since adding it on reuse
            // would stack another header each bind. It takes child position 0, which the listeners
            // subtract.
            listView.addHeaderView(headerView);
            convertView.setTag(new ViewHoler(listView, timeView));
        } else {
            ViewHoler holer =(ViewHoler)convertView.getTag();
            listView = holer.listView;
            timeView = holer.timeView;
        }
        String month = months.get(position);
        List<Backlog> backlogs = monthBacklogsMap.get(month);
        listView.setAdapter(new EventBacklogsChildListAdapter(getContext(), backlogs));
        listView.setOnItemClickListener(new OnChildItemClickListener(month));
        listView.setOnItemLongClickListener(new OnChildItemLongClickListener(month));
        timeView.setText(month);
        return convertView;
    }

    /**
     * Appends to existing month lists, so a later call adds into groups already shown, and a month
     * not seen before becomes the last row. Example: creation times in months A, B, A give rows A
     * then B, with two backlogs under A.
     */
    public void addBacklogs(List<Backlog> backlogList) {
        for (Backlog backlog: backlogList) {
            String month = DateUtil.format(backlog.getCreateTime(), "yyyy年MM月");
            List<Backlog> backlogs = monthBacklogsMap.get(month);
            if (backlogs == null) {
                backlogs = new ArrayList<>();
                backlogs.add(backlog);
                monthBacklogsMap.put(month, backlogs);
                months.add(month);
            } else {
                backlogs.add(backlog);
            }
        }
    }

    /**
     * Call with the edited backlog after the editor returns; it needs clickMonth and clickPosition
     * from the last tap. The old entry is removed and the edited one goes back at the same index
     * only if it passes the isShowComplete filter. Example: with isShowComplete false, a backlog
     * with 3 items and 3 completes is not put back, and if it was the month's only entry the month
     * row is dropped.
     */
    public void notifyDataSetChanged(Backlog backlog) {
        List<Backlog> backlogs = monthBacklogsMap.get(clickMonth);
        backlogs.remove(clickPosition);
        // The two conditions test opposite values of isShowComplete, so at most one reinsertion
        // happens.
        if (isShowComplete && backlog.getBacklogItems().size() > 0) {
            backlogs.add(clickPosition, backlog);
        }
        if (!isShowComplete && backlog.getCompletes() < backlog.getBacklogItems().size()) {
            backlogs.add(clickPosition, backlog);
        }
        if (backlogs.size() > 0) {
            monthBacklogsMap.put(clickMonth, backlogs);
        } else {
            monthBacklogsMap.remove(clickMonth);
            months.remove(clickMonth);
        }
        notifyDataSetChanged();
    }

    public void setIsShowComplete(boolean isShowComplete) {
        this.isShowComplete = isShowComplete;
    }

    /**
     * Keeps the month's list taken from the map at bind time; positions reported by the nested
     * ListView count the header as 0.
     */
    private class OnChildItemClickListener implements AdapterView.OnItemClickListener {

        private String month;

        private List<Backlog> backlogs;

        public OnChildItemClickListener(String month) {
            this.month = month;
            this.backlogs = monthBacklogsMap.get(month);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Shifts past the header; a tap on the header gives -1 and is ignored.
            position -= 1;
            if (position < 0) {
                return;
            }

            clickMonth = month;
            clickPosition = position;
            Backlog backlog = backlogs.get(position);
            Intent intent = new Intent(getContext(), AddEventBacklogActivity.class);
            intent.putExtra("backlog", backlog);
            // Request code REQUEST_EDIT identifies this launch when the host activity receives the
            // result.
            getActivity().startActivityForResult(intent, Codes.REQUEST_EDIT);
        }

    }

    private class OnChildItemLongClickListener implements AdapterView.OnItemLongClickListener {

        private String month;

        private List<Backlog> backlogs;

        public OnChildItemLongClickListener(String month) {
            this.month = month;
            this.backlogs = monthBacklogsMap.get(month);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Returning false leaves a long press on the header unhandled; returning true below
            // consumes the long press so no click follows it.
            if (position - 1 < 0) {
                return false;
            }

            new ZPAlertDialog(getContext())
                    .setLevel(1)
                    .setTitle2(R.string.warn)
                    .setMessage(R.string.event_list_affirm_delete)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // position - 1 skips the header again. The backlog is flagged deleted
                            // and saved through EventHelper before it leaves the shared list, and
                            // the month row is dropped once its list is empty.
                            Backlog backlog = backlogs.get(position - 1);
                            backlog.setIsDelete(true);
                            EventHelper.updateBacklog(getContext(), backlog);
                            backlogs.remove(position - 1);
                            if (backlogs.size() > 0) {
                                monthBacklogsMap.put(month, backlogs);
                            } else {
                                monthBacklogsMap.remove(month);
                                months.remove(month);
                            }
                            notifyDataSetChanged();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
            return true;
        }

    }

    /**
     * Renders one month's backlogs; colors are read once per instance, and the outer getView
     * creates a new instance on every bind.
     */
    public static class EventBacklogsChildListAdapter extends AbstractDedicatedAdapter {

        private List<Backlog> backlogs;

        private int textNormalColor;

        private int textCompleteColor;

        private int countNormalColor;

        private int countCompleteColor;

        public EventBacklogsChildListAdapter(Context context, List<Backlog> backlogs) {
            super(context);
            this.backlogs = backlogs;
            Resources resources = context.getResources();
            textNormalColor = resources.getColor(R.color.event_list_item_title);
            textCompleteColor = resources.getColor(R.color.event_list_item_backlog_text_complete);
            countNormalColor = resources.getColor(R.color.event_list_item_backlog_count_normal);
            countCompleteColor = resources.getColor(R.color.event_list_item_backlog_count_complete);
        }

        @Override
        public int getCount() {
            return backlogs.size();
        }

        @Override
        public Object getItem(int position) {
            return backlogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iconView;
            TextView titleView, countView;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_event_list_backlog, null);
                iconView = (ImageView) convertView.findViewById(R.id.item_event_list_backlog_icon);
                titleView = (TextView) convertView.findViewById(R.id.item_event_list_backlog_title);
                countView = (TextView) convertView.findViewById(R.id.item_event_list_backlog_count);
                convertView.setTag(new ViewHolder(iconView, titleView, countView));
            } else {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                iconView = holder.iconView;
                titleView = holder.titleView;
                countView = holder.countView;
            }
            Backlog backlog = backlogs.get(position);
            List<BacklogItem> backlogItems = backlog.getBacklogItems();
            int completes = backlog.getCompletes();
            int count = backlogItems.size();
            String countText = completes + "/" + count;

            // Example: 2/5 gets the normal icon and short brief, 5/5 the complete icon and full
            // brief. A backlog with no items gives 0/0, which is not below the count, so it is
            // styled as complete.
            if (completes < count) {
                iconView.setImageResource(R.mipmap.icon_item_backlog_normal);
                titleView.setText(backlog.getBrief());
                titleView.setTextColor(textNormalColor);
                countView.setTextColor(countNormalColor);
            } else {
                iconView.setImageResource(R.mipmap.icon_item_backlog_complete);
                titleView.setText(backlog.getAllBrief());
                titleView.setTextColor(textCompleteColor);
                countView.setTextColor(countCompleteColor);
            }
            countView.setText(countText);
            return convertView;
        }

        /**
         * Only swaps the list reference; notifyDataSetChanged must be called for the rows to
         * redraw.
         */
        public void setBacklogs(List<Backlog> backlogs) {
            this.backlogs = backlogs;
        }

        private class ViewHolder {
            public ImageView iconView;
            public TextView titleView, countView;

            public ViewHolder(ImageView iconView, TextView titleView, TextView countView) {
                this.iconView = iconView;
                this.titleView = titleView;
                this.countView = countView;
            }
        }

    }

    /**
     * Caches the nested ListView and the header's TextView so a recycled row reuses both without
     * another lookup.
     */
    private class ViewHoler {
        public ListView listView;
        public TextView timeView;

        public ViewHoler(ListView listView, TextView timeView) {
            this.listView =listView;
            this.timeView =timeView;
        }
    }
}
