/*
 * Keeps the holiday table, whose rows pair an integer id with a date string and a type number. The
 * static init seeds the table while DBO creates it, synch later merges a list into it by id, and
 * the two select methods read it back, either all rows or only type 2. All four methods lock the
 * same static object, so they exclude one another across every HolidayDao instance and the static
 * seed.
 */
package com.dalvetia.calendar.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.calendar.bean.response.Holiday;

import java.util.ArrayList;
import java.util.List;

public class HolidayDao extends AbstractDao {
    /**
     * The lock is static so that the static init and every instance share one monitor;
     * synchronized methods would lock only a single instance.
     */
    private static final Byte[] locks = {};

    public HolidayDao(Context context) {
        super(context);
    }

    /**
     * For each holiday, a row with the same id is updated only if its date or type differs, and a
     * new id is inserted. Rows missing from the list are kept. For example, id 72 stored as
     * 2016-02-06 with type 2 is left alone when the same values arrive, and is rewritten when type
     * 1 arrives.
     */
    public void synch(List<Holiday> list) {
        synchronized (locks) {
            SQLiteDatabase db = dbo.getWritableDatabase();
            for (Holiday holiday : list) {
                Cursor cursor = db.rawQuery("select * from holiday where id=?", 
                        new String[] {"" + holiday.getId()});
                if (cursor.moveToFirst()) {
                    String _date = cursor.getString(cursor.getColumnIndex("_date"));
                    int _type = cursor.getInt(cursor.getColumnIndex("_type"));
                    if (!_date.equals(holiday.getDate()) || _type != holiday.getType()) {
                        db.execSQL("update holiday set _date=?, _type=? where id=?",
                                new Object[]{holiday.getDate(), holiday.getType(), holiday.getId()});
                    }
                } else {
                    db.execSQL("insert into holiday values (?,?,?)",
                            new Object[]{holiday.getId(), holiday.getDate(), holiday.getType()});
                }
                // Each lookup cursor is closed inside the loop, so a long list never holds more
                // than one cursor open at a time.
                cursor.close();
            }
            db.close();
        }
    }

    public List<Holiday> selectHolidays() {
        synchronized (locks) {
            List<Holiday> list = new ArrayList<>();

            SQLiteDatabase db = dbo.getReadableDatabase();
            // There is no order by, so rows come back in whatever order SQLite returns them.
            Cursor cursor = db.rawQuery("select * from holiday", new String[]{});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String date = cursor.getString(cursor.getColumnIndex("_date"));
                int type = cursor.getInt(cursor.getColumnIndex("_type"));
                Holiday holiday = new Holiday(id, date, type);
                list.add(holiday);
            }
            cursor.close();
            db.close();

            return list;
        }
    }

    public List<Holiday> selectWorkdays() {
        synchronized (locks) {
            List<Holiday> list = new ArrayList<>();

            SQLiteDatabase db = dbo.getReadableDatabase();
            // Only type 2 rows are returned, sorted by id, so the seeded rows come out in date
            // order.
            Cursor cursor = db.rawQuery("select * from holiday where _type=2 order by id", new String[]{});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String date = cursor.getString(cursor.getColumnIndex("_date"));
                int type = cursor.getInt(cursor.getColumnIndex("_type"));
                Holiday holiday = new Holiday(id, date, type);
                list.add(holiday);
            }
            cursor.close();
            db.close();

            return list;
        }
    }

    /**
     * DBO.version1 calls this with the database it is creating, so this method neither opens nor
     * closes a handle. The 35 fixed rows carry ids 69 to 103, the same keys that synch matches on,
     * so a later synch updates these rows instead of adding copies.
     */
    public static void init(SQLiteDatabase db) {
        synchronized (locks) {
            List<Holiday> list = new ArrayList<>();
            list.add(new Holiday(69, "2016-01-01", 1));
            list.add(new Holiday(70, "2016-01-02", 1));
            list.add(new Holiday(71, "2016-01-03", 1));
            list.add(new Holiday(72, "2016-02-06", 2));
            list.add(new Holiday(73, "2016-02-07", 1));
            list.add(new Holiday(74, "2016-02-08", 1));
            list.add(new Holiday(75, "2016-02-09", 1));
            list.add(new Holiday(76, "2016-02-10", 1));
            list.add(new Holiday(77, "2016-02-11", 1));
            list.add(new Holiday(78, "2016-02-12", 1));
            list.add(new Holiday(79, "2016-02-13", 1));
            list.add(new Holiday(80, "2016-02-14", 2));
            list.add(new Holiday(81, "2016-04-02", 1));
            list.add(new Holiday(82, "2016-04-03", 1));
            list.add(new Holiday(83, "2016-04-04", 1));
            list.add(new Holiday(84, "2016-04-30", 1));
            list.add(new Holiday(85, "2016-05-01", 1));
            list.add(new Holiday(86, "2016-05-02", 1));
            list.add(new Holiday(87, "2016-06-09", 1));
            list.add(new Holiday(88, "2016-06-10", 1));
            list.add(new Holiday(89, "2016-06-11", 1));
            list.add(new Holiday(90, "2016-06-12", 2));
            list.add(new Holiday(91, "2016-09-15", 1));
            list.add(new Holiday(92, "2016-09-16", 1));
            list.add(new Holiday(93, "2016-09-17", 1));
            list.add(new Holiday(94, "2016-09-18", 2));
            list.add(new Holiday(95, "2016-10-01", 1));
            list.add(new Holiday(96, "2016-10-02", 1));
            list.add(new Holiday(97, "2016-10-03", 1));
            list.add(new Holiday(98, "2016-10-04", 1));
            list.add(new Holiday(99, "2016-10-05", 1));
            list.add(new Holiday(100, "2016-10-06", 1));
            list.add(new Holiday(101, "2016-10-07", 1));
            list.add(new Holiday(102, "2016-10-08", 2));
            list.add(new Holiday(103, "2016-10-09", 2));
            for (Holiday holiday : list) {
                db.execSQL("insert into holiday values (?,?,?)",
                        new Object[]{holiday.getId(), holiday.getDate(), holiday.getType()});
            }
        }
    }
}
