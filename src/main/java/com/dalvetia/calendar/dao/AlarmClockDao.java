/*
 * Gives each event id a stable integer request code kept in the alarm_clock table; the first
 * lookup for an id creates its row, and later lookups return the code stored there.
 */
package com.dalvetia.calendar.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AlarmClockDao extends AbstractDao {

    public AlarmClockDao(Context context) {
        super(context);
    }

    /**
     * Synchronized on this DAO so two callers of the same instance cannot both miss the row and
     * insert twice for one id; the returned code is read from request_code either way.
     */
    public synchronized int selectRequestCode(String id) {
        int requestCode;

        SQLiteDatabase db = dbo.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "select request_code from alarm_clock where event_id=?",
                new String[]{id});
        if (cursor.moveToFirst()) {
            requestCode = cursor.getInt(cursor.getColumnIndex("request_code"));
        } else {
            // No request code yet: insert a row so the database assigns one, then read it back
            db.execSQL(
                    "insert into alarm_clock (event_id) values (?)",
                    new Object[]{id});
            Cursor cursor2 = db.rawQuery(
                    "select request_code from alarm_clock where event_id=?",
                    new String[]{id});
            cursor2.moveToFirst();
            requestCode = cursor2.getInt(cursor.getColumnIndex("request_code"));
            cursor2.close();
        }

        cursor.close();
        db.close();

        return requestCode;
    }

}
