/*
 * Lists the device ringtones of one RingtoneManager type as single-choice rows and plays the one
 * the user picks. Titles are read once from the manager's cursor in the constructor, so a list
 * position is also the cursor position that play later passes to getRingtone. The chosen index
 * lives in the shared ZPRingtone object, which getZpRingtone fills with the matching title.
 */
package com.dalvetia.calendar.adapter.dedicated;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.RingtoneActivity;
import com.dalvetia.calendar.bean.event.ZPRingtone;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class RingtoneAdapter extends AbstractDedicatedAdapter<RingtoneActivity> {

    private ZPRingtone zpRingtone;
    /**
     * The ringtone last started by play, kept so that stop can end it before another one starts.
     */
    private Ringtone ringtone;
    private List<String> titles;

    public RingtoneAdapter(RingtoneActivity activity, ZPRingtone zpRingtone) {
        super(activity);
        this.zpRingtone = zpRingtone;
        this.titles = new ArrayList<>();

        RingtoneManager ringtoneManager = new RingtoneManager(activity);
        ringtoneManager.setType(zpRingtone.type);
        Cursor cursor = ringtoneManager.getCursor();
        // Titles are collected in cursor order, keeping list positions aligned with the manager's
        // ringtone positions.
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
        }
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleView;
        CheckBox checkBox;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_single_choose_list, null);
            titleView = (TextView) convertView.findViewById(R.id.item_single_choose_list_title);
            checkBox = (CheckBox) convertView.findViewById(R.id.item_single_choose_list_checkbox);
            SkinManager.getInstance().injectSkin(checkBox);
            convertView.setTag(new ViewHolder(titleView, checkBox));
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            titleView = viewHolder.titleView;
            checkBox = viewHolder.checkBox;
        }

        titleView.setText(titles.get(position));

        // The row matching the ZPRingtone's stored position is checked; a position outside the
        // list checks no row.
        if(position == zpRingtone.position) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        return convertView;
    }

    public void setSelectIndex(int selectIndex) {
        // The list is refreshed only when the selection changes, but the sound is replayed on
        // every call, including a repeated tap on the same row.
        if(zpRingtone.position != selectIndex) {
            zpRingtone.position = selectIndex;
            notifyDataSetChanged();
        }
        play(selectIndex);
    }

    public ZPRingtone getZpRingtone() {
        // The stored position must be a valid index, since it is used directly to look up the
        // title.
        zpRingtone.title = titles.get(zpRingtone.position);
        return zpRingtone;
    }

    private void play(int position) {
        // Any sound still playing is stopped first, so the previous ringtone does not keep playing
        // under the new one.
        stop();

        // A negative position only stops playback.
        if(position >= 0) {
            RingtoneManager ringtoneManager = new RingtoneManager(getActivity());
            ringtoneManager.setType(zpRingtone.type);
            // the cursor has to be loaded before getRingtone can resolve a position
            ringtoneManager.getCursor();
            ringtone = ringtoneManager.getRingtone(position);
            if (ringtone != null) {
                ringtone.play();
            }
        }
    }

    public void stop() {
        if(ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
    }

    private class ViewHolder {
        public TextView titleView;
        public CheckBox checkBox;

        public ViewHolder(TextView titleView, CheckBox checkBox) {
            this.titleView = titleView;
            this.checkBox = checkBox;
        }
    }
}
