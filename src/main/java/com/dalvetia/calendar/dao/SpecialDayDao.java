/*
 * Stores SpecialDay reminders in the special_day SQLite table and reads them back through the dbo
 * helper that comes from AbstractDao. Writes flatten a SpecialDay, with its AheadTime and Repeat,
 * into thirteen columns, and every read turns each cursor row back into an object through
 * getSpecialDay. Each public method except getSpecialDay is synchronized on the instance and opens
 * and closes its own database handle, so calls on one instance run one at a time. httpSynch probes
 * for an id first and then hands off to update or insert.
 */
package com.dalvetia.calendar.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.AheadTime;
import com.dalvetia.calendar.bean.event.Repeat;
import com.dalvetia.calendar.bean.event.SpecialDay;

import java.util.ArrayList;
import java.util.List;

public class SpecialDayDao extends AbstractDao {

    public SpecialDayDao(Context context) {
        super(context);
    }

    /**
     * Positional insert: no column list is named, so the thirteen values must follow the
     * special_day column order exactly, and a new table column needs a value in the matching slot
     * here. The reminder time is stored as epoch milliseconds taken from the Calendate, and the
     * two boolean flags go last.
     */
    public synchronized void insert(SpecialDay specialDay) {
        AheadTime aheadTime = specialDay.getAheadTime();
        Repeat repeat = specialDay.getRepeat();
        SQLiteDatabase db = dbo.getWritableDatabase();
        db.execSQL("insert into special_day values (?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]
                {
                        specialDay.getId(),
                        specialDay.getType(),
                        specialDay.getContent(),
                        specialDay.getPhone(),
                        specialDay.getCalendate().getTimeInMillis(),
                        specialDay.getStatus(),
                        aheadTime.getMilliseconds(),
                        aheadTime.getType(),
                        repeat.getType(),
                        repeat.getInterval(),
                        repeat.getCustomIntervalsString(),
                        specialDay.isUpload(),
                        specialDay.isDelete()
                });
        db.close();
    }

    /**
     * Returns one page of live reminders, newest remind_time first. A row qualifies when is_delete
     * is 0 and either its remind_time is still later than now plus its ahead_time, or its
     * repeat_type differs from the bound literal, so entries of another repeat type stay listed
     * after their time has passed. limitBegin is the offset and limit the page size, in SQLite's
     * "limit offset, count" form; for example limit 20 with limitBegin 40 yields rows 41 to 60.
     */
    public synchronized List<SpecialDay> select(int limit, int limitBegin) {
        List<SpecialDay> list = new ArrayList<>();
        SQLiteDatabase db = dbo.getReadableDatabase();
        // The current time is pasted into the SQL text when the query is built, so it is fixed for
        // this call; only the repeat type is a bound argument.
        Cursor cursor = db.rawQuery("select * from special_day where is_delete=0 and (remind_time>" +
                        "ahead_time+" + System.currentTimeMillis() + " or repeat_type<>?) order by remind_time desc limit " + limitBegin + ", " + limit
                , new String[]
                        {
                                "不重复"
                        });
        while (cursor.moveToNext()) {
            list.add(getSpecialDay(cursor));
        }
        cursor.close();
        db.close();

        return list;
    }

    /**
     * Same paging and order as select(int, int) but without the time and repeat filter, so
     * reminders whose time has passed are included; only rows with is_delete other than 0 are left
     * out.
     */
    public synchronized List<SpecialDay> selectWithEnd(int limit, int limitBegin) {
        List<SpecialDay> list = new ArrayList<>();
        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from special_day where is_delete=0 order by remind_time desc limit " + limitBegin + ", " + limit
                , new String[]
                        {

                        });
        while (cursor.moveToNext()) {
            list.add(getSpecialDay(cursor));
        }
        cursor.close();
        db.close();

        return list;
    }

    /**
     * Overwrites every column except id on the row with a matching id, which is bound last for the
     * where clause. An unknown id changes no row and raises no error, which is why httpSynch
     * checks for the id before choosing this or insert.
     */
    public synchronized void update(SpecialDay specialDay) {
        AheadTime aheadTime = specialDay.getAheadTime();
        Repeat repeat = specialDay.getRepeat();
        SQLiteDatabase db = dbo.getWritableDatabase();

        db.execSQL("update special_day set type=?, content=?, phone=?, remind_time=?, remind_time_status=?, ahead_time=?, ahead_time_type=?, " +
                "repeat_type=?, repeat_interval=?, repeat_custom_intervals=?, is_upload=?, is_delete=? where id=?", new Object[]
                {
                        specialDay.getType(),
                        specialDay.getContent(),
                        specialDay.getPhone(),
                        specialDay.getCalendate().getTimeInMillis(),
                        specialDay.getStatus(),
                        aheadTime.getMilliseconds(),
                        aheadTime.getType(),
                        repeat.getType(),
                        repeat.getInterval(),
                        repeat.getCustomIntervalsString(),
                        specialDay.isUpload(),
                        specialDay.isDelete(),
                        specialDay.getId(),
                });
        db.close();
    }

    /**
     * Substring search on content: the key is wrapped in % on both sides and bound, so an empty
     * key matches every non-deleted row with non-null content, and any % or _ inside the key still
     * act as LIKE wildcards.
     */
    public synchronized List<SpecialDay> selectFuzzy(String key) {
        List<SpecialDay> list = new ArrayList<>();
        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from special_day where is_delete=0 and content like ? order by remind_time desc"
                , new String[]
                        {
                                "%" + key + "%"
                        });
        while (cursor.moveToNext()) {
            list.add(getSpecialDay(cursor));
        }
        cursor.close();
        db.close();

        return list;
    }

    /**
     * Collects every row whose is_upload flag is 0; unlike the other reads there is no is_delete
     * filter, so soft-deleted rows are returned too.
     */
    public synchronized List<SpecialDay> selectNotUpload() {
        List<SpecialDay> list = new ArrayList<>();
        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from special_day where is_upload=0", new String[]
                {

                });
        while (cursor.moveToNext()) {
            list.add(getSpecialDay(cursor));
        }
        cursor.close();
        db.close();

        return list;
    }

    /**
     * Upserts one SpecialDay by id: the select 1 probe decides between update and insert. Both
     * callees are synchronized on this same instance, so calling them here re-enters the lock
     * already held instead of blocking.
     */
    public synchronized void httpSynch(SpecialDay specialDay) {
        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery("select 1 from special_day where id=?"
                , new String[]
                        {
                                specialDay.getId()
                        });
        if (cursor.moveToFirst()) {
            update(specialDay);
        } else {
            insert(specialDay);
        }
        cursor.close();
        db.close();
    }

    /**
     * Unpaged form of select(int, int): the same filter and order, returning every matching row.
     */
    public synchronized List<SpecialDay> select() {
        List<SpecialDay> list = new ArrayList<>();
        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from special_day where is_delete=0 and (remind_time>" +
                        "ahead_time+" + System.currentTimeMillis() + " or repeat_type<>?) order by remind_time desc"
                , new String[]
                        {
                                "不重复"
                        });
        while (cursor.moveToNext()) {
            list.add(getSpecialDay(cursor));
        }
        cursor.close();
        db.close();

        return list;
    }

    /**
     * Unpaged form of selectWithEnd(int, int): every non-deleted row, newest remind_time first.
     */
    public synchronized List<SpecialDay> selectWithEnd() {
        List<SpecialDay> list = new ArrayList<>();
        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from special_day where is_delete=0 order by remind_time desc"
                , new String[]
                        {

                        });
        while (cursor.moveToNext()) {
            list.add(getSpecialDay(cursor));
        }
        cursor.close();
        db.close();

        return list;
    }

    /**
     * Two-stage filter for the window from start to end. The SQL step keeps non-deleted rows that
     * either have a repeat type other than the bound literal or have remind_time at least start
     * plus ahead_time. Each candidate is then kept only if SpecialDay.computeIfInTime(start, end)
     * accepts it, so that method makes the final decision, for repeating entries as well.
     */
    public synchronized List<SpecialDay> selectByTime(long start, long end) {
        List<SpecialDay> list = new ArrayList<>();
        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from special_day where is_delete=0 and (remind_time>=" +
                "ahead_time+" + start + " or repeat_type<>?) order by remind_time desc"
                , new String[]
                        {
                                "不重复"
                        });
        while (cursor.moveToNext()) {
            // The object added to the list is built again from the same row, so it is a separate
            // instance from the one that was tested, with equal field values.
            if (getSpecialDay(cursor).computeIfInTime(start, end)) {
                list.add(getSpecialDay(cursor));
            }
        }
        cursor.close();
        db.close();

        return list;
    }

    /**
     * Maps the cursor's current row to a SpecialDay by looking columns up by name, so column order
     * does not matter here as it does in insert. It does not move the cursor, so callers advance
     * it. A flag is true only when its stored value is exactly 1.
     */
    public SpecialDay getSpecialDay(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("id"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        String phone = cursor.getString(cursor.getColumnIndex("phone"));
        // remind_time holds epoch milliseconds, as written by insert and update from
        // Calendate.getTimeInMillis.
        Calendate calendate = new Calendate(cursor.getLong(cursor.getColumnIndex("remind_time")));
        int status = cursor.getInt(cursor.getColumnIndex("remind_time_status"));
        long aheadTimeMilliseconds = cursor.getLong(cursor.getColumnIndex("ahead_time"));
        int aheadTimeType = cursor.getInt(cursor.getColumnIndex("ahead_time_type"));
        String repeatType = cursor.getString(cursor.getColumnIndex("repeat_type"));
        int repeatInterval = cursor.getInt(cursor.getColumnIndex("repeat_interval"));
        String repeatCustomIntervals = cursor.getString(cursor.getColumnIndex("repeat_custom_intervals"));
        int isUploadInt = cursor.getInt(cursor.getColumnIndex("is_upload"));
        boolean isUpload = isUploadInt == 1;

        int isDeleteInt = cursor.getInt(cursor.getColumnIndex("is_delete"));
        boolean isDelete = isDeleteInt == 1;

        // The constructor takes arguments in a different order from the columns: both flags come
        // first, and AheadTime takes its type before its milliseconds.
        SpecialDay specialDay = new SpecialDay(id,
                isUpload,
                isDelete,
                type,
                content,
                phone,
                calendate,
                status,
                new AheadTime(aheadTimeType, aheadTimeMilliseconds),
                new Repeat(repeatType, repeatInterval, repeatCustomIntervals));

        return specialDay;
    }

    /**
     * Deletes every row, including those not yet marked uploaded; the table itself remains.
     */
    public synchronized void clear() {
        SQLiteDatabase db = dbo.getWritableDatabase();
        db.execSQL("delete from special_day");
        db.close();
    }
}
