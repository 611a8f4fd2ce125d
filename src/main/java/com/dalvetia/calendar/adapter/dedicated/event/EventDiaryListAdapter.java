/*
 * Groups diaries into month sections, each outer row holding a nested ListView with a month header
 * and a child adapter over that month's diaries. addDiaries builds the month map and the ordered
 * months list; getView hands the child adapter and listeners the same list objects held in the
 * map, so removals made by the listeners or by notifyDataSetChanged(Diary) appear on the next
 * refresh. A tap stores clickMonth and clickPosition and opens the diary view, and
 * notifyDataSetChanged(Diary) uses those values to update that entry when the result returns. A
 * confirmed long press deletes a diary.
 */
package com.dalvetia.calendar.adapter.dedicated.event;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.EventSingleListActivity;
import com.dalvetia.calendar.activity.ShowEventDiaryActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.Diary;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class EventDiaryListAdapter extends AbstractDedicatedAdapter<EventSingleListActivity> {

    /**
     * Maps a year-and-month key, taken from the solar date of each diary's Calendate, to that
     * month's diaries; these lists are shared with child adapters and listeners.
     */
    private TreeMap<String, List<Diary>> monthDiariesMap = new TreeMap<>();

    /**
     * Outer row order, appended when a month is first seen, so it follows input order rather than
     * the TreeMap's sorted keys.
     */
    private List<String> months = new ArrayList<>();

    /**
     * Month and in-month index of the last tapped diary, written by OnChildItemClickListener and
     * read by notifyDataSetChanged(Diary).
     */
    private String clickMonth;

    private int clickPosition;


    public EventDiaryListAdapter(EventSingleListActivity host, List<Diary> diaryList) {
        super(host);
        addDiaries(diaryList);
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
     * Each bind builds a new child adapter and listeners for this position's month, because a
     * recycled row may have shown another month. Passing this adapter and the month lets the child
     * adapter read the list straight from the map.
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
            // The header is added only at first inflation, since a recycled row already has one;
            // it takes child position 0.
            listView.addHeaderView(headerView);
            convertView.setTag(new ViewHoler(listView, timeView));
        } else {
            ViewHoler holer =(ViewHoler)convertView.getTag();
            listView = holer.listView;
            timeView = holer.timeView;
        }
        String month = months.get(position);
        listView.setAdapter(new EventDiaryChildListAdapter(getContext(), EventDiaryListAdapter.this, month));
        listView.setOnItemClickListener(new OnChildItemClickListener(month));
        listView.setOnItemLongClickListener(new OnChildItemLongClickListener(month));
        timeView.setText(month);
        return convertView;
    }

    /**
     * Adds to existing month groups, and a month not yet seen becomes the last row. Example:
     * diaries in months A, B, A give rows A then B, with two diaries under A.
     */
    public void addDiaries(List<Diary> diaryList) {
        for (Diary diary: diaryList) {
            String month = diary.getCalendate().formatSolar("yyyy年MM月");
            List<Diary> diaries = monthDiariesMap.get(month);
            if (diaries == null) {
                diaries = new ArrayList<>();
                diaries.add(diary);
                monthDiariesMap.put(month, diaries);
                months.add(month);
            } else {
                diaries.add(diary);
            }
        }
    }

    /**
     * Call with the diary returned after the last tap. The old entry at clickPosition is removed.
     * A deleted diary stays out, and its month row goes once the list is empty; otherwise the
     * returned diary takes the same index.
     */
    public void notifyDataSetChanged(Diary diary) {
        List<Diary> diaries = monthDiariesMap.get(clickMonth);
        diaries.remove(clickPosition);
        if (diary.isDelete()) {
            if (diaries.size() > 0) {
                monthDiariesMap.put(clickMonth, diaries);
            } else {
                monthDiariesMap.remove(clickMonth);
                months.remove(clickMonth);
            }
        } else {
            diaries.add(clickPosition, diary);
            monthDiariesMap.put(clickMonth, diaries);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the month's list taken from the map at bind time; nested ListView positions count the
     * header as 0.
     */
    private class OnChildItemClickListener implements AdapterView.OnItemClickListener {

        private String month;

        private List<Diary> diaries;

        public OnChildItemClickListener(String month) {
            this.month = month;
            this.diaries = monthDiariesMap.get(month);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Shifts past the header; tapping the header yields -1 and does nothing.
            position -= 1;
            if (position < 0) {
                return;
            }

            clickMonth = month;
            clickPosition = position;
            Diary diary = diaries.get(position);
            Intent intent = new Intent(getContext(), ShowEventDiaryActivity.class);
            intent.putExtra("diary", diary);
            // Request code REQUEST_EDIT identifies this launch when the host activity receives the
            // result.
            getActivity().startActivityForResult(intent, Codes.REQUEST_EDIT);
        }

    }

    /**
     * After the user confirms in a dialog, removes a diary both from storage and from its month
     * group.
     */
    private class OnChildItemLongClickListener implements AdapterView.OnItemLongClickListener {

        private String month;

        private List<Diary> diaries;

        public OnChildItemLongClickListener(String month) {
            this.month = month;
            this.diaries = monthDiariesMap.get(month);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // A long press on the header returns false and is not consumed; true below consumes
            // the long press so no click follows it.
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
                            // The diary is flagged deleted and saved through EventHelper before it
                            // leaves the shared list; a month whose list becomes empty loses its
                            // row.
                            Diary diary = diaries.get(position - 1);
                            diary.setIsDelete(true);
                            EventHelper.updateDiary(getContext(), diary);
                            diaries.remove(position - 1);
                            if (diaries.size() > 0) {
                                monthDiariesMap.put(month, diaries);
                            } else {
                                monthDiariesMap.remove(month);
                                months.remove(month);
                            }
                            notifyDataSetChanged();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
            return true;
        }

    }

    /**
     * Renders one month's diaries with date, mood, text preview and location. Rows are recycled
     * through ViewHolder, so each field that can vary is set again on every bind.
     */
    public static class EventDiaryChildListAdapter extends AbstractDedicatedAdapter {

        private List<Diary> diaries;

        /**
         * Reads the month's list from the host's map, so it is the same object the host's
         * listeners modify.
         */
        public EventDiaryChildListAdapter(Context context, EventDiaryListAdapter host, String month) {
            super(context);
            this.diaries = host.monthDiariesMap.get(month);
        }

        public EventDiaryChildListAdapter(Context context, List<Diary> diaries) {
            super(context);
            this.diaries = diaries;
        }

        @Override
        public int getCount() {
            return diaries.size();
        }

        @Override
        public Object getItem(int position) {
            return diaries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView timeView, moodTextView, contentView, locationTextView;
            View moodLayout;
            ImageView moodIconView, locationIconView;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_event_list_diary, null);
                timeView = (TextView) convertView.findViewById(R.id.item_event_diary_list_time);
                moodLayout = convertView.findViewById(R.id.item_event_diary_list_mood);
                moodIconView = (ImageView) convertView.findViewById(R.id.item_event_diary_list_mood_icon);
                moodTextView = (TextView) convertView.findViewById(R.id.item_event_diary_list_mood_text);
                contentView = (TextView) convertView.findViewById(R.id.item_event_diary_list_content);
                locationIconView = (ImageView) convertView.findViewById(R.id.item_event_diary_list_location_icon);
                locationTextView = (TextView) convertView.findViewById(R.id.item_event_diary_list_location_text);
                convertView.setTag(new ViewHolder(timeView, moodLayout, moodIconView, moodTextView, contentView, locationIconView, locationTextView));
            } else {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                timeView = holder.timeView;
                moodLayout = holder.moodLayout;
                moodIconView = holder.moodIconView;
                moodTextView = holder.moodTextView;
                contentView = holder.contentView;
                locationIconView = holder.locationIconView;
                locationTextView = holder.locationTextView;
            }
            // Skin injection runs on every bind, so recycled rows get it as well as newly inflated
            // ones.
            SkinManager.getInstance().injectSkin(convertView);

            Diary diary = diaries.get(position);
            Calendate calendate = diary.getCalendate();
            // status 1: solar date, otherwise lunar date
            if (diary.getStatus() == 1) {
                // The pattern yields year.month.day followed by the weekday name.
                timeView.setText(calendate.formatSolar("yyyy.MM.dd EEEE"));
            } else {
                // Lunar form: getiYear, the literal 年, then lunar month and lunar day with no
                // separator, then the weekday name taken from the solar date.
                String text = calendate.getiYear() + "年" +
                        calendate.getlMonth() + calendate.getlDate() + " " +
                        calendate.formatSolar("EEEE");
                timeView.setText(text);
            }

            // mood 0 means no mood recorded
            switch (diary.getMood()) {
                case 0:
                    moodLayout.setVisibility(View.GONE);
                    break;
                // Cases 1 to 5 make the layout visible again, because a recycled row may have
                // hidden it for mood 0. Values outside 0 to 5 match no case, so the previous
                // bind's layout, icon and text stay as they were.
                case 1:
                    moodLayout.setVisibility(View.VISIBLE);
                    moodIconView.setImageResource(R.mipmap.icon_mood_normal);
                    moodTextView.setText(R.string.mood_normal);
                    break;
                case 2:
                    moodLayout.setVisibility(View.VISIBLE);
                    moodIconView.setImageResource(R.mipmap.icon_mood_happy);
                    moodTextView.setText(R.string.mood_happy);
                    break;
                case 3:
                    moodLayout.setVisibility(View.VISIBLE);
                    moodIconView.setImageResource(R.mipmap.icon_mood_angry);
                    moodTextView.setText(R.string.mood_angry);
                    break;
                case 4:
                    moodLayout.setVisibility(View.VISIBLE);
                    moodIconView.setImageResource(R.mipmap.icon_mood_sadness);
                    moodTextView.setText(R.string.mood_sadness);
                    break;
                case 5:
                    moodLayout.setVisibility(View.VISIBLE);
                    moodIconView.setImageResource(R.mipmap.icon_mood_fear);
                    moodTextView.setText(R.string.mood_fear);
                    break;
            }

            // The lazy pattern replaces each img tag, up to its first '>', with a fixed
            // placeholder before HTML parsing, so images show as text. Example: "a<img src=x>b<img
            // src=y>" becomes a, placeholder, b, placeholder, while a greedy pattern would swallow
            // the b. By default '.' does not match line breaks, so a tag split across lines is
            // left for Html.fromHtml.
            String imgRegex = "<img.*?>";
            contentView.setText(Html.fromHtml(diary.getContent().replaceAll(imgRegex, "[图片]")));
            String location = diary.getLocation();

            // TextUtils.isEmpty treats both null and "" as empty and hides icon and text; the
            // other branch shows both again for recycled rows.
            if (TextUtils.isEmpty(location)) {
                locationIconView.setVisibility(View.GONE);
                locationTextView.setVisibility(View.GONE);
            } else {
                locationIconView.setVisibility(View.VISIBLE);
                locationTextView.setVisibility(View.VISIBLE);
                locationTextView.setText(location);
            }

            return convertView;
        }

        /**
         * Only swaps the list reference; notifyDataSetChanged is needed to redraw.
         */
        public void setDiaries(List<Diary> diaries) {
            this.diaries = diaries;
        }

        /**
         * Caches the seven views found at inflation so a recycled row skips the findViewById
         * calls.
         */
        private class ViewHolder {
            TextView timeView, moodTextView, contentView, locationTextView;
            View moodLayout;
            ImageView moodIconView, locationIconView;

            public ViewHolder(TextView timeView, View moodLayout, ImageView moodIconView, TextView moodTextView, TextView contentView, ImageView locationIconView, TextView locationTextView) {
                this.timeView = timeView;
                this.moodLayout = moodLayout;
                this.moodIconView = moodIconView;
                this.moodTextView = moodTextView;
                this.contentView = contentView;
                this.locationIconView = locationIconView;
                this.locationTextView = locationTextView;
            }
        }

    }

    /**
     * Caches the nested ListView and the header's TextView so recycled rows reuse them without
     * another lookup.
     */
    private class ViewHoler{
        public ListView listView;
        public TextView timeView;

        public ViewHoler(ListView listView, TextView timeView){
            this.listView =listView;
            this.timeView =timeView;
        }
    }

}
