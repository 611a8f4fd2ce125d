/*
 * Reads and writes rows of the note table, turning each row into a Note through getNote. Every
 * method opens its own handle from the inherited dbo helper, runs one statement or query, and
 * closes the handle; the public methods are synchronized on the DAO instance. Two flags split the
 * listings. is_delete marks a soft-deleted row, which no listing returns. is_end marks a finished
 * note, which the plain select methods skip and the WithEnd methods include. selectNotUpload
 * ignores both flags, and httpSynch writes a server copy back by id.
 */
package com.dalvetia.calendar.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.calendar.bean.event.Note;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteDao extends AbstractDao {

    public NoteDao(Context context) {
        super(context);
    }

    public synchronized void insert(Note note) {
        SQLiteDatabase db = dbo.getWritableDatabase();
        // Values are bound in the table's column order from DBO.version1, with no column list.
        // createTime is stored as epoch milliseconds and the booleans as 1 or 0.
        db.execSQL("insert into note values (?,?,?,?,?,?,?)",
                new Object[]{note.getId(), note.getTitle(), note.getContent(),
                        note.getCreateTime().getTime(), note.isEnd(), note.isUpload(), note.isDelete()});
        db.close();
    }

    public synchronized List<Note> select(int count, int offset) {
        List<Note> list = new ArrayList<Note>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        // limit offset, count pages through the newest unfinished notes. Offset 0 with count 20
        // gives the first page, and offset 20 gives the second.
        Cursor cursor = db.rawQuery("select * from note where is_delete=0 and is_end=0 " + 
                "order by create_time desc limit " + offset + ", " + count, new String[] {});
        while (cursor.moveToNext()) {
            list.add(getNote(cursor));
        }
        cursor.close();
        db.close();

        return list;
    }

    public synchronized List<Note> selectWithEnd(int count, int offset) {
        List<Note> list = new ArrayList<Note>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        // This uses the same paging as select(int, int) but keeps finished notes, so the two sets
        // of pages differ whenever any note has is_end 1.
        Cursor cursor = db.rawQuery("select * from note where is_delete=0 " +
                "order by create_time desc limit " + offset + ", " + count, new String[] {});
        while (cursor.moveToNext()) {
            list.add(getNote(cursor));
        }
        cursor.close();
        db.close();

        return list;
    }

    public synchronized void update(Note note) {
        SQLiteDatabase db = dbo.getWritableDatabase();
        // Every column except id is overwritten, so the Note passed in must carry all current
        // values; any stale field replaces the stored one.
        db.execSQL("update note set title=?, content=?, create_time=?, is_end=?," +
                        "is_upload=?, is_delete=? where id=?",
                new Object[]{note.getTitle(), note.getContent(), note.getCreateTime().getTime(),
                        note.isEnd(), note.isUpload(), note.isDelete(), note.getId()});
        db.close();
    }

    public synchronized List<Note> selectFuzzy(String key) {
        List<Note> list = new ArrayList<Note>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        // Unlike select, the search keeps finished notes. The key is wrapped in % for a substring
        // match, and any % or _ inside it acts as a wildcard.
        Cursor cursor = db.rawQuery("select * from note where is_delete=0 and " +
                    "(title like ? or content like ?) order by create_time desc", 
                new String[] {"%" + key + "%", "%" + key + "%"});
        while (cursor.moveToNext()) {
            list.add(getNote(cursor));
        }
        cursor.close();
        db.close();

        return list;
    }

    public synchronized List<Note> selectNotUpload() {
        List<Note> list = new ArrayList<Note>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        // There is no is_delete filter, so soft-deleted notes with is_upload 0 are returned too.
        Cursor cursor = db.rawQuery("select * from note where is_upload=0", new String[] {});
        while (cursor.moveToNext()) {
            list.add(getNote(cursor));
        }
        cursor.close();
        db.close();

        return list;
    }

    public synchronized void httpSynch(Note note) {
        SQLiteDatabase db = dbo.getReadableDatabase();
        // A row with this id is updated in full and a missing one is inserted, so repeating the
        // same sync leaves one row. update and insert reenter the same monitor.
        Cursor cursor = db.rawQuery("select 1 from note where id=?", 
                new String[] {note.getId()});
        if (cursor.moveToFirst()) {
            update(note);
        } else {
            insert(note);
        }
        cursor.close();
        db.close();
    }

    public synchronized List<Note> selectWithEnd() {
        List<Note> list = new ArrayList<Note>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from note where is_delete=0 " +
                        "order by create_time desc", new String[] {});
        while (cursor.moveToNext()) {
            list.add(getNote(cursor));
        }
        cursor.close();
        db.close();
        
        return list;
    }

    public synchronized List<Note> select() {
        List<Note> list = new ArrayList<Note>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from note where is_delete=0 and is_end=0 " +
                "order by create_time desc", new String[] {});
        while (cursor.moveToNext()) {
            list.add(getNote(cursor));
        }
        cursor.close();
        db.close();
        
        return list;
    }

    public synchronized List<Note> selectWithEndByTime(long start, long end) {
        List<Note> list = new ArrayList<Note>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        // The range is half-open on create_time: start is included and end is not. With start at
        // midnight and end at the next midnight, a note created at exactly that next midnight
        // falls into the following day.
        Cursor cursor = db.rawQuery("select * from note where is_delete=0 " +
                        "and create_time>=" + start + " and create_time<" + end + " " +
                        "order by create_time desc", new String[] {});
        while (cursor.moveToNext()) {
            list.add(getNote(cursor));
        }
        cursor.close();
        db.close();
        
        return list;
    }

    public synchronized List<Note> selectByTime(long start, long end) {
        List<Note> list = new ArrayList<Note>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from note where is_delete=0 and is_end=0 " +
                        "and create_time>=" + start + " and create_time<" + end + " " +
                        "order by create_time desc", new String[] {});
        while (cursor.moveToNext()) {
            list.add(getNote(cursor));
        }
        cursor.close();
        db.close();
        
        return list;
    }

    /**
     * Columns are read by name. create_time milliseconds become a Date, and a flag is true only
     * when it holds exactly 1.
     */
    private Note getNote(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        long createTimeVal = cursor.getLong(cursor.getColumnIndex("create_time"));
        Date createTime = new Date(createTimeVal);
        boolean isEnd = cursor.getInt(cursor.getColumnIndex("is_end")) == 1;
        boolean isUpload = cursor.getInt(cursor.getColumnIndex("is_upload")) == 1;
        boolean isDelete = cursor.getInt(cursor.getColumnIndex("is_delete")) == 1;

        return new Note(id, isUpload, isDelete, createTime, isEnd, title, content);
    }

    /**
     * Deletes all notes, including those not yet uploaded.
     */
    public synchronized void clear() {
        SQLiteDatabase db = dbo.getWritableDatabase();
        db.execSQL("delete from note");
        db.close();
    }
}
