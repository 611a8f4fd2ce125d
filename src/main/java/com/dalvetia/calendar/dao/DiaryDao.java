/*
 * Reads and writes rows of the diary table, turning each row into a Diary through getDiary. Every
 * method opens its own handle from the inherited dbo helper, runs one statement or query, and
 * closes the handle; the public methods are synchronized on the DAO instance. Soft deletion uses
 * the is_delete flag: the listing queries skip flagged rows, while selectNotUpload returns every
 * row with is_upload 0, deleted or not. httpSynch writes a server copy back, matched by id.
 */
package com.dalvetia.calendar.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.Diary;

import java.util.ArrayList;
import java.util.List;

public class DiaryDao extends AbstractDao {

    public DiaryDao(Context context) {
        super(context);
    }

    public synchronized void insert(Diary diary) {
        SQLiteDatabase db = dbo.getWritableDatabase();
        // Values are bound in the table's column order from DBO.version3, so the insert needs no
        // column list. Booleans are bound as 1 or 0, which getDiary reads back.
        db.execSQL("insert into diary values (?,?,?,?,?,?,?,?,?)",
                new Object[] {diary.getId(), diary.getTitle(), diary.getContent(),
                        diary.getCalendate().getTimeInMillis(), diary.getStatus(),
                        diary.getLocation(), diary.getMood(), diary.isUpload(),
                        diary.isDelete()});
        db.close();
    }

    public synchronized List<Diary> select(int count, int offset) {
        List<Diary> list = new ArrayList<Diary>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        // SQLite reads "limit a, b" as offset a, then count b. With count 10 and offset 20 this
        // returns the 21st to 30th newest diaries.
        Cursor cursor = db.rawQuery("select * from diary where is_delete=0 " +
                "order by datetime desc limit " + offset + ", " + count, new String[] {});
        while (cursor.moveToNext()) {
            list.add(getDiary(cursor));
        }
        cursor.close();
        db.close();

        return list;
    }

    public synchronized void update(Diary diary) {
        SQLiteDatabase db = dbo.getWritableDatabase();
        db.execSQL("update diary set title=?, content=?, datetime=?, datetime_status=?, " +
                        "location=?, mood=?, is_upload=?, is_delete=? where id=?",
                new Object[] {diary.getTitle(), diary.getContent(),
                        diary.getCalendate().getTimeInMillis(), diary.getStatus(),
                        diary.getLocation(), diary.getMood(), diary.isUpload(), diary.isDelete(),
                        diary.getId()});
        db.close();
    }

    public synchronized List<Diary> selectFuzzy(String key) {
        List<Diary> list = new ArrayList<Diary>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        // The key is wrapped in % for a substring match in either field. Any % or _ inside the key
        // also acts as a wildcard, and an empty key matches every row whose title or content is
        // not null.
        Cursor cursor = db.rawQuery("select * from diary where is_delete=0 " +
                "and (title like ? or content like ?) order by datetime desc", 
                new String[] {"%" + key + "%", "%" + key + "%"});
        while (cursor.moveToNext()) {
            list.add(getDiary(cursor));
        }
        cursor.close();
        db.close();

        return list;
    }

    public synchronized List<Diary> selectNotUpload() {
        List<Diary> list = new ArrayList<Diary>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from diary where is_upload=0", new String[] {});
        while (cursor.moveToNext()) {
            list.add(getDiary(cursor));
        }
        cursor.close();
        db.close();

        return list;
    }

    public synchronized void httpSynch(Diary diary) {
        SQLiteDatabase db = dbo.getReadableDatabase();
        // An existing id updates the whole row and a new id is inserted, so syncing the same diary
        // twice leaves one row. update and insert take the same lock again, which Java allows
        // because the monitor is reentrant.
        Cursor cursor = db.rawQuery("select 1 from diary where id=?", 
                new String[] {diary.getId()});
        if (cursor.moveToFirst()) {
            update(diary);
        } else {
            insert(diary);
        }
        cursor.close();
        db.close();
    }

    public synchronized List<Diary> select() {
        List<Diary> list = new ArrayList<Diary>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from diary where is_delete=0 " +
                        "order by datetime desc", new String[] {});
        while (cursor.moveToNext()) {
            list.add(getDiary(cursor));
        }
        cursor.close();
        db.close();
        
        return list;
    }

    public synchronized List<Diary> selectByTime(long start, long end) {
        List<Diary> list = new ArrayList<Diary>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        // The range is half-open: a diary at exactly end is left out, so adjacent ranges such as
        // consecutive days never return it twice.
        Cursor cursor = db.rawQuery("select * from diary where is_delete=0 " +
                        "and (datetime>=" + start + " and datetime<" + end + ") " +
                        "order by datetime desc", new String[] {});
        while (cursor.moveToNext()) {
            list.add(getDiary(cursor));
        }
        cursor.close();
        db.close();
        
        return list;
    }

    /**
     * Columns are looked up by name, so the mapping does not depend on column order. A flag is
     * true only when it is stored as exactly 1.
     */
    private Diary getDiary(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        long datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
        Calendate calendate = new Calendate(datetime);
        int calendate_status = cursor.getInt(cursor.getColumnIndex("datetime_status"));
        String location = cursor.getString(cursor.getColumnIndex("location"));
        int mood = cursor.getInt(cursor.getColumnIndex("mood"));
        boolean isUpload = cursor.getInt(cursor.getColumnIndex("is_upload")) == 1;
        boolean isDelete = cursor.getInt(cursor.getColumnIndex("is_delete")) == 1;

        return new Diary(id, isUpload, isDelete, title, content, calendate, calendate_status,
                location, mood);
    }

    /**
     * Removes every row, including rows not yet uploaded.
     */
    public synchronized void clear() {
        SQLiteDatabase db = dbo.getWritableDatabase();
        db.execSQL("delete from diary");
        db.close();
    }
}
