/*
 * Stores Alarm objects in the alarm table, flattening each alarm's Repeat and ZPRingtone into
 * columns and rebuilding them in getAlarm. Deletion is a flag: the list and search queries skip
 * rows with is_delete set, while selectNotUpload returns every row whose is_upload is 0 for
 * syncing. httpSynch chooses between update and insert by whether the id already exists, and clear
 * empties the table outright.
 */
package com.dalvetia.calendar.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.calendar.bean.event.Alarm;
import com.dalvetia.calendar.bean.event.Repeat;
import com.dalvetia.calendar.bean.event.ZPRingtone;

import java.util.ArrayList;
import java.util.List;

public class AlarmDao extends AbstractDao {

    public AlarmDao(Context context) {
        super(context);
    }

    /**
     * Values are bound by position with no column list, so this array must follow the table's
     * declared column order; booleans are bound as 1 or 0, which is what getAlarm compares
     * against.
     */
    public synchronized void insert(Alarm alarm) {
        Repeat repeat = alarm.getRepeat();
        ZPRingtone zpRingtone = alarm.getZpRingtone();

        SQLiteDatabase db = dbo.getWritableDatabase();
        db.execSQL(
                "insert into alarm values (" +
                        "?,?,?,?,?,?,?,?,?,?,?,?,?" +
                        ")",
                new Object[]{
                        alarm.getId(),
                        alarm.getLabel(),
                        alarm.getHour(),
                        alarm.getMinute(),
                        repeat.getType(),
                        repeat.getInterval(),
                        repeat.getCustomIntervalsString(),
                        zpRingtone.type,
                        zpRingtone.position,
                        alarm.isOn(),
                        alarm.isUpload(),
                        alarm.isDelete(),
                        alarm.isIgnoreHoliday()
                }
        );
        db.close();
    }

    /**
     * Returns only rows not flagged deleted, earliest time of day first: ordering by _hour then
     * _minute puts 7:05 before 7:30 before 8:00.
     */
    public synchronized List<Alarm> selectAll() {
        List<Alarm> alarms = new ArrayList<>();
        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from alarm where is_delete=0 order by _hour, _minute",
                new String[0]
        );

        while (cursor.moveToNext()) {
            Alarm alarm = getAlarm(cursor);
            alarms.add(alarm);
        }

        cursor.close();
        db.close();

        return alarms;
    }

    /**
     * Has no is_delete filter, so alarms flagged deleted but not yet uploaded are returned too.
     */
    public synchronized List<Alarm> selectNotUpload() {
        List<Alarm> alarms = new ArrayList<>();
        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from alarm where is_upload=0",
                new String[0]
        );

        while (cursor.moveToNext()) {
            Alarm alarm = getAlarm(cursor);
            alarms.add(alarm);
        }

        cursor.close();
        db.close();

        return alarms;
    }

    /**
     * The text is wrapped as %text%, so it matches anywhere in the label; % or _ inside text act
     * as wildcards, an empty string matches every non-null label, and a null text is concatenated
     * into the literal %null%.
     */
    public synchronized List<Alarm> selectFuzzy(String text) {
        List<Alarm> alarms = new ArrayList<>();
        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from alarm where is_delete=0 and label like ? order by _hour, _minute",
                new String[]{"%" + text + "%"}
        );

        while (cursor.moveToNext()) {
            Alarm alarm = getAlarm(cursor);
            alarms.add(alarm);
        }

        cursor.close();
        db.close();

        return alarms;
    }

    /**
     * Sets every column but id by name, so unlike insert the order of the values only has to match
     * the placeholders here, e.g. ignore_holiday comes before is_upload.
     */
    public synchronized void update(Alarm alarm) {
        Repeat repeat = alarm.getRepeat();
        ZPRingtone zpRingtone = alarm.getZpRingtone();

        SQLiteDatabase db = dbo.getWritableDatabase();
        db.execSQL(
                "update alarm set " +
                        "label=?, " +
                        "_hour=?, " +
                        "_minute=?, " +
                        "repeat_type=?, " +
                        "repeat_interval=?, " +
                        "repeat_custom_intervals=?, " +
                        "ringtone_type=?, " +
                        "ringtone_position=?, " +
                        "is_on=?, " +
                        "ignore_holiday=?, " +
                        "is_upload=?, " +
                        "is_delete=? " +
                        "where id=?",
                new Object[]{
                        alarm.getLabel(),
                        alarm.getHour(),
                        alarm.getMinute(),
                        repeat.getType(),
                        repeat.getInterval(),
                        repeat.getCustomIntervalsString(),
                        zpRingtone.type,
                        zpRingtone.position,
                        alarm.isOn(),
                        alarm.isIgnoreHoliday(),
                        alarm.isUpload(),
                        alarm.isDelete(),
                        alarm.getId()
                }
        );
        db.close();
    }

    /**
     * Upsert keyed by id: an existing row is overwritten with update, otherwise insert adds it.
     * The nested calls are synchronized on this same object, and Java monitors are reentrant, so
     * they don't block.
     */
    public synchronized void httpSynch(Alarm alarm) {
        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select 1 from alarm where id=?",
                new String[]{alarm.getId()}
        );

        if (cursor.moveToFirst()) {
            update(alarm);
        } else {
            insert(alarm);
        }

        cursor.close();
        db.close();
    }

    /**
     * Reads each column by name from the cursor's current row, so column order in the query
     * doesn't matter; any flag stored as something other than 1 becomes false. Does not move the
     * cursor; callers step it.
     */
    public Alarm getAlarm(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("id"));
        String label = cursor.getString(cursor.getColumnIndex("label"));
        int hour = cursor.getInt(cursor.getColumnIndex("_hour"));
        int minute = cursor.getInt(cursor.getColumnIndex("_minute"));
        String repeatType = cursor.getString(cursor.getColumnIndex("repeat_type"));
        int repeatInterval = cursor.getInt(cursor.getColumnIndex("repeat_interval"));
        String repeatCustomIntervals = cursor.getString(cursor.getColumnIndex("repeat_custom_intervals"));
        int ringtoneType = cursor.getInt(cursor.getColumnIndex("ringtone_type"));
        int ringtonePosition = cursor.getInt(cursor.getColumnIndex("ringtone_position"));
        boolean isOn = cursor.getInt(cursor.getColumnIndex("is_on")) == 1;
        boolean isIgnoreHoliday = cursor.getInt(cursor.getColumnIndex("ignore_holiday")) == 1;
        boolean isUpload = cursor.getInt(cursor.getColumnIndex("is_upload")) == 1;
        boolean isDelete = cursor.getInt(cursor.getColumnIndex("is_delete")) == 1;

        return new Alarm(
                id,
                isUpload,
                isDelete,
                label,
                hour,
                minute,
                new Repeat(repeatType, repeatInterval, repeatCustomIntervals),
                new ZPRingtone(getContext(), ringtoneType, ringtonePosition),
                isOn,
                isIgnoreHoliday
        );
    }

    /**
     * Physically deletes every row, including those only flagged deleted, so nothing remains for
     * selectNotUpload to return.
     */
    public synchronized void clear() {
        SQLiteDatabase db = dbo.getWritableDatabase();
        db.execSQL(
                "delete from alarm"
        );
        db.close();
    }

}
