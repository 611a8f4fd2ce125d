/*
 * Stores calendar reminders in a SQLite table and reads them back in several filtered, paged or
 * searched views. A reminder is soft-deleted through its is_delete flag, and is_upload marks
 * whether it has been sent to a server. httpSynch chooses between insert and update by id, and
 * getRemind turns each cursor row back into a Remind for every query. All methods except getRemind
 * are synchronized on the DAO instance, and each one opens and closes its own database handle.
 */
package com.dalvetia.calendar.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.AheadTime;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.Repeat;

import java.util.ArrayList;
import java.util.List;

public class RemindDao extends AbstractDao {

    public RemindDao(Context context) {
        super(context);
    }

    /**
     * Values are bound by position, so their order must match the table's column order exactly:
     * id, content, remind_time, remind_time_status, ahead_time, ahead_time_type, repeat_type,
     * repeat_interval, repeat_custom_intervals, is_upload, is_delete. The lead time is stored in
     * milliseconds, and the custom intervals are stored as the string Repeat builds.
     */
    public synchronized void insert(Remind remind) {
        AheadTime aheadTime = remind.getAheadTime();
        Repeat repeat = remind.getRepeat();
        SQLiteDatabase dbw = dbo.getWritableDatabase();
        dbw.execSQL("insert into remind values (?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{
                        remind.getId(),
                        remind.getContent(),
                        remind.getCalendate().getTimeInMillis(),
                        remind.getStatus(),
                        aheadTime.getMilliseconds(),
                        aheadTime.getType(),
                        repeat.getType(),
                        repeat.getInterval(),
                        repeat.getCustomIntervalsString(),
                        remind.isUpload(),
                        remind.isDelete()
                });
        dbw.close();
    }

    /**
     * SQLite's "limit a, b" skips a rows and returns b, so offset must come first. For example,
     * offset 20 and limit 10 return the 21st to 30th rows, newest remind_time first. The time test
     * reads as remind_time minus ahead_time being later than now. A one-off reminder due in 10
     * minutes with a 15-minute lead is therefore already dropped.
     */
    public synchronized List<Remind> select(int limit, int offset) {
        List<Remind> reminds = new ArrayList<>();
        SQLiteDatabase dbr = dbo.getReadableDatabase();
        // Keeps reminds still ahead of now, plus every repeating one ("不重复" = no repeat)
        Cursor cursor = dbr.rawQuery("select * from remind where is_delete=0 and (remind_time>ahead_time+" + System.currentTimeMillis() + " or repeat_type<>?) order by remind_time desc limit " + offset + ", " + limit, new String[]{"不重复"});
        while (cursor.moveToNext()) {
            reminds.add(getRemind(cursor));
        }
        cursor.close();
        dbr.close();
        return reminds;
    }

    /**
     * Same paging as select, but with no time or repeat test, so past one-off reminders are
     * included. Only soft-deleted rows are left out.
     */
    public synchronized List<Remind> selectWithEnd(int limit, int offset) {
        List<Remind> reminds = new ArrayList<>();
        SQLiteDatabase dbr = dbo.getReadableDatabase();
        Cursor cursor = dbr.rawQuery("select * from remind where is_delete=0 order by remind_time desc limit " + offset + ", " + limit, new String[]{});
        while (cursor.moveToNext()) {
            reminds.add(getRemind(cursor));
        }
        cursor.close();
        dbr.close();
        return reminds;
    }

    /**
     * Overwrites every column of the row with the same id. No row changes if that id is absent.
     */
    public synchronized void update(Remind remind) {
        AheadTime aheadTime = remind.getAheadTime();
        Repeat repeat = remind.getRepeat();
        SQLiteDatabase dbw = dbo.getWritableDatabase();
        dbw.execSQL("update remind set content=?, remind_time=?, remind_time_status=?, ahead_time=?, ahead_time_type=?, repeat_type=?, repeat_interval=?, repeat_custom_intervals=?, is_upload=?, is_delete=? where id=?",
                new Object[]{
                        remind.getContent(),
                        remind.getCalendate().getTimeInMillis(),
                        remind.getStatus(),
                        aheadTime.getMilliseconds(),
                        aheadTime.getType(),
                        repeat.getType(),
                        repeat.getInterval(),
                        repeat.getCustomIntervalsString(),
                        remind.isUpload(),
                        remind.isDelete(),
                        remind.getId()
                });
        dbw.close();
    }

    /**
     * The term is wrapped in % on both sides, so it matches anywhere in the content. Any % or _
     * inside the term keeps its LIKE meaning.
     */
    public synchronized List<Remind> selectFuzzy(String content) {
        List<Remind> reminds = new ArrayList<>();
        SQLiteDatabase dbr = dbo.getReadableDatabase();
        Cursor cursor = dbr.rawQuery("select * from remind where is_delete=0 and content like ? order by remind_time desc", new String[]{"%" + content + "%"});
        while (cursor.moveToNext()) {
            reminds.add(getRemind(cursor));
        }
        cursor.close();
        dbr.close();
        return reminds;
    }

    /**
     * Unpaged form of selectWithEnd(int, int).
     */
    public synchronized List<Remind> selectWithEnd() {
        List<Remind> reminds = new ArrayList<>();
        SQLiteDatabase dbr = dbo.getReadableDatabase();
        Cursor cursor = dbr.rawQuery("select * from remind where is_delete=0 order by remind_time desc", new String[]{});
        while (cursor.moveToNext()) {
            reminds.add(getRemind(cursor));
        }
        cursor.close();
        dbr.close();
        return reminds;
    }

    /**
     * Unpaged form of select(int, int), with the same rule for past one-off reminders.
     */
    public synchronized List<Remind> select() {
        List<Remind> reminds = new ArrayList<>();
        SQLiteDatabase dbr = dbo.getReadableDatabase();
        Cursor cursor = dbr.rawQuery("select * from remind where is_delete=0 and (remind_time>ahead_time+" + System.currentTimeMillis() + " or repeat_type<>?) order by remind_time desc", new String[]{"不重复"});
        while (cursor.moveToNext()) {
            reminds.add(getRemind(cursor));
        }
        cursor.close();
        dbr.close();
        return reminds;
    }

    /**
     * There is no is_delete test, so soft-deleted rows that have not yet been uploaded are
     * returned as well.
     */
    public synchronized List<Remind> selectNotUpload() {
        List<Remind> reminds = new ArrayList<>();
        SQLiteDatabase dbr = dbo.getReadableDatabase();
        Cursor cursor = dbr.rawQuery("select * from remind where is_upload=0", new String[]{});
        while (cursor.moveToNext()) {
            reminds.add(getRemind(cursor));
        }
        cursor.close();
        dbr.close();
        return reminds;
    }

    /**
     * Runs a row-existence check by id, then writes through update or insert. Those calls can take
     * this instance's monitor again because Java monitors are reentrant.
     */
    public synchronized void httpSynch(Remind remind) {
        SQLiteDatabase dbr = dbo.getReadableDatabase();
        Cursor cursor = dbr.rawQuery("select 1 from remind where id=?", new String[]{remind.getId()});
        if (cursor.moveToFirst()) {
            update(remind);
        } else {
            insert(remind);
        }
        cursor.close();
        dbr.close();
    }

    /**
     * SQL first keeps rows whose remind_time minus ahead_time is at or after sTime, plus every
     * repeating row. computeIfInTime then makes the final in-range decision in Java against both
     * bounds.
     */
    public synchronized List<Remind> selectByTime(long sTime, long eTime) {
        List<Remind> reminds = new ArrayList<>();
        SQLiteDatabase dbr = dbo.getReadableDatabase();
        Cursor cursor = dbr.rawQuery("select * from remind where is_delete=0 and (remind_time>=ahead_time+" + sTime + " or repeat_type<>?) order by remind_time desc", new String[]{"不重复"});
        while (cursor.moveToNext()) {
            Remind remind = getRemind(cursor);
            if (remind.computeIfInTime(sTime, eTime)) {
                reminds.add(getRemind(cursor));
            }
        }
        cursor.close();
        dbr.close();
        return reminds;
    }

    /**
     * Reads the cursor's current row without moving it, so callers drive the iteration. Only a
     * stored 1 counts as true for is_upload and is_delete.
     */
    public Remind getRemind(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("id"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        Calendate calendate = new Calendate(cursor.getLong(cursor.getColumnIndex("remind_time")));
        int status = cursor.getInt(cursor.getColumnIndex("remind_time_status"));
        long aheadMilliseconds = cursor.getLong(cursor.getColumnIndex("ahead_time"));
        int aheadType = cursor.getInt(cursor.getColumnIndex("ahead_time_type"));
        String repeatType = cursor.getString(cursor.getColumnIndex("repeat_type"));
        int repeatInterval = cursor.getInt(cursor.getColumnIndex("repeat_interval"));
        String repeatIntervals = cursor.getString(cursor.getColumnIndex("repeat_custom_intervals"));
        boolean upload = cursor.getInt(cursor.getColumnIndex("is_upload")) == 1;
        boolean delete = cursor.getInt(cursor.getColumnIndex("is_delete")) == 1;
        return new Remind(id, upload, delete, content, calendate, status, new AheadTime(aheadType, aheadMilliseconds), new Repeat(repeatType, repeatInterval, repeatIntervals));
    }

    /**
     * A hard delete of every row, soft-deleted or not, unlike the flag-based deletion used
     * elsewhere.
     */
    public synchronized void clear() {
        SQLiteDatabase dbw = dbo.getWritableDatabase();
        dbw.execSQL("delete from remind");
        dbw.close();
    }

}
