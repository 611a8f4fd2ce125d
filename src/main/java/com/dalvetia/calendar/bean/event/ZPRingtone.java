/*
 * Picks a ringtone by RingtoneManager type and list position and resolves its title from the
 * device's ringtone list. The Context constructor loads the type and position that saveDefault
 * stored in the default shared preferences. If nothing is saved or the position is past the end of
 * the list, it falls back to the default alarm ringtone through initDefault. The type-and-position
 * Context constructor checks the position the same way, while the two-int and Parcel constructors
 * only store values without any lookup.
 */
package com.dalvetia.calendar.bean.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.dalvetia.calendar.values.Preferences;

public class ZPRingtone implements Parcelable {

    /**
     * Default when no choice has been saved; a negative type or position counts as unset.
     */
    public static final int CLEAR = -1;
    public static final String KEY = "ZPRingtone";
    public int type;
    public int position;
    public String title;

    public ZPRingtone(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        type = sp.getInt("ringtong_type", CLEAR);
        position = sp.getInt("ringtong_position", CLEAR);
        if (type >= 0 && position >= 0) {
            RingtoneManager manager = new RingtoneManager(context);
            manager.setType(type);
            Cursor cursor = manager.getCursor();
            // A saved position past the last row of the current list falls back to the default
            // alarm tone.
            if (position > cursor.getCount() - 1) {
                initDefault(context);
            } else {
                Ringtone ringtone = manager.getRingtone(position);
                // title stays null when no Ringtone comes back.
                if (ringtone != null)
                    title = ringtone.getTitle(context);
            }
            // The cursor is closed on both branches, after the count and ringtone have been read.
            cursor.close();
        } else {
            initDefault(context);
        }
    }

    public ZPRingtone(Context context, int type, int position) {
        this.type = type;
        this.position = position;
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(type);
        Cursor cursor = manager.getCursor();
        if (position > cursor.getCount() - 1) {
            initDefault(context);
        } else {
            Ringtone ringtone = manager.getRingtone(position);
            if (ringtone != null)
                title = ringtone.getTitle(context);
        }
        cursor.close();
    }

    /**
     * Does not query RingtoneManager, so title stays null.
     */
    public ZPRingtone(int type, int position) {
        this.type = type;
        this.position = position;
    }

    protected ZPRingtone(Parcel in) {
        type = in.readInt();
        position = in.readInt();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(position);
        dest.writeString(title);
    }

    private void initDefault(Context context) {
        // Always resets type to alarm, replacing whatever type was saved or passed in.
        type = RingtoneManager.TYPE_ALARM;
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(type);
        // 先加载铃声列表，才能查询位置
        Cursor cursor = manager.getCursor();
        position = manager.getRingtonePosition(uri);
        Ringtone ringtone = manager.getRingtone(position);
        if (ringtone != null)
            title = ringtone.getTitle(context);
        cursor.close();

    }

    /**
     * Writes under the same two keys the Context constructor reads, so the next instance built
     * from a Context picks up this choice.
     */
    public void saveDefault(Context context) {
        Preferences.put(context, "ringtong_type", type);
        Preferences.put(context, "ringtong_position", position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZPRingtone> CREATOR = new Creator<ZPRingtone>() {
        @Override
        public ZPRingtone createFromParcel(Parcel in) {
            return new ZPRingtone(in);
        }

        @Override
        public ZPRingtone[] newArray(int size) {
            return new ZPRingtone[size];
        }
    };
}
