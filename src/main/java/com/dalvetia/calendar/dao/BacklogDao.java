/*
 * Persists Backlog objects across two tables: one backlog row holding id, create_time and the
 * upload and delete flags, and backlog_item rows that share that id and carry each item's text,
 * state and position. Every read builds the Backlog from its row with getBacklog, which leaves the
 * items null, then runs a second query per backlog to load its items ordered by position and
 * attaches them with setBacklogItems. The select methods differ in their filter: deleted or not,
 * paged, time range, text match, and whether backlogs whose items are all complete are dropped.
 */
package com.dalvetia.calendar.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.calendar.bean.event.Backlog;
import com.dalvetia.calendar.bean.event.BacklogItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BacklogDao extends AbstractDao {

    public BacklogDao(Context context) {
        super(context);
    }

    /**
     * Writes the backlog row first and then one backlog_item row per item, all keyed by the
     * backlog's id; both inserts rely on the tables' declared column order. An empty item list
     * leaves just the backlog row.
     */
    public synchronized void insert(Backlog backlog) {
        List<BacklogItem> backlogItems = backlog.getBacklogItems();

        SQLiteDatabase db = dbo.getWritableDatabase();
        db.execSQL(
                "insert into backlog values (?,?,?,?)",
                new Object[]{
                        backlog.getId(),
                        backlog.getCreateTime().getTime(),
                        backlog.isUpload(),
                        backlog.isDelete()
                }
        );
        for (BacklogItem backlogItem : backlogItems) {
            db.execSQL(
                    "insert into backlog_item values (?,?,?,?,?)",
                    new Object[]{
                            backlog.getId(),
                            backlogItem.getText(),
                            backlogItem.isComplete(),
                            backlogItem.isEditing(),
                            backlogItem.getPosition()
                    }
            );
        }
        db.close();
    }

    /**
     * Lists non-deleted backlogs newest first, loading each one's items before deciding whether to
     * keep it.
     */
    public synchronized List<Backlog> select() {
        List<Backlog> backlogs = new ArrayList<>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from backlog where is_delete=0 order by create_time desc",
                new String[0]
        );
        while (cursor.moveToNext()) {
            final Backlog backlog = getBacklog(cursor);

            final List<BacklogItem> backlogItems = new ArrayList<>();
            Cursor cursor2 = db.rawQuery(
                    "select * from backlog_item where id=? order by position",
                    new String[]{backlog.getId()}
            );
            while (cursor2.moveToNext()) {
                BacklogItem backlogItem = getBacklogItem(cursor2);
                backlogItems.add(backlogItem);
            }
            backlog.setBacklogItems(backlogItems);

            // Keeps only backlogs with unfinished work: with 3 items of which 2 are complete, 2 <
            // 3 keeps it; with all 3 complete, 3 < 3 drops it.
            if (backlog.getCompletes() < backlogItems.size()) {
                backlogs.add(backlog);
            }
            cursor2.close();
        }

        cursor.close();
        db.close();

        return backlogs;
    }

    /**
     * Pages through non-deleted backlogs newest first; SQLite's limit offset, size form skips
     * offset rows and returns up to size, so size 20 and offset 40 yields the 41st to 60th. Unlike
     * select, fully completed backlogs are kept.
     */
    public synchronized List<Backlog> selectWithEnd(int size, int offset) {
        List<Backlog> backlogs = new ArrayList<>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from backlog where is_delete=0 order by create_time desc limit " + offset + ", " + size,
                new String[0]
        );
        while (cursor.moveToNext()) {
            Backlog backlog = getBacklog(cursor);

            List<BacklogItem> backlogItems = new ArrayList<>();
            Cursor cursor2 = db.rawQuery(
                    "select * from backlog_item where id=? order by position",
                    new String[]{backlog.getId()}
            );
            while (cursor2.moveToNext()) {
                BacklogItem backlogItem = getBacklogItem(cursor2);
                backlogItems.add(backlogItem);
            }
            backlog.setBacklogItems(backlogItems);
            backlogs.add(backlog);
            cursor2.close();
        }

        cursor.close();
        db.close();

        return backlogs;
    }

    /**
     * Overwrites the backlog row, then replaces its items wholesale: every backlog_item row for
     * the id is deleted and the current list reinserted, so removed or reordered items take effect
     * and the list must hold all items, not just changed ones.
     */
    public synchronized void update(Backlog backlog) {
        List<BacklogItem> backlogItems = backlog.getBacklogItems();

        SQLiteDatabase db = dbo.getWritableDatabase();
        db.execSQL(
                "update backlog set create_time=?, is_upload=?, is_delete=? where id=?",
                new Object[]{
                        backlog.getCreateTime().getTime(),
                        backlog.isUpload(),
                        backlog.isDelete(),
                        backlog.getId()
                }
        );
        // Deleting before reinserting keeps items from being duplicated on each save.
        db.execSQL(
                "delete from backlog_item where id=?",
                new Object[]{backlog.getId()}
        );
        for (BacklogItem backlogItem : backlogItems) {
            db.execSQL(
                    "insert into backlog_item values (?,?,?,?,?)",
                    new Object[]{
                            backlog.getId(),
                            backlogItem.getText(),
                            backlogItem.isComplete(),
                            backlogItem.isEditing(),
                            backlogItem.getPosition()
                    }
            );
        }
        db.close();
    }

    /**
     * Finds backlogs with at least one item whose text contains text; because the like test sits
     * in the where clause on a joined column, a backlog with no items never matches despite the
     * left join.
     */
    public synchronized List<Backlog> selectFuzzy(String text) {
        List<Backlog> backlogs = new ArrayList<>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        // distinct collapses the one joined row per matching item, so a backlog with two matching
        // items is listed once.
        Cursor cursor = db.rawQuery(
                "select distinct backlog.* from backlog left join backlog_item on backlog.id=backlog_item.id where backlog.is_delete=0 and backlog_item._text like ? order by create_time desc",
                new String[]{"%" + text + "%"}
        );

        while (cursor.moveToNext()) {
            Backlog backlog = getBacklog(cursor);

            List<BacklogItem> backlogItems = new ArrayList<>();
            // Reloads all of the backlog's items, not just the ones that matched.
            Cursor cursor2 = db.rawQuery(
                    "select * from backlog_item where id=? order by position",
                    new String[]{backlog.getId()}
            );
            while (cursor2.moveToNext()) {
                BacklogItem backlogItem = getBacklogItem(cursor2);
                backlogItems.add(backlogItem);
            }
            backlog.setBacklogItems(backlogItems);

            backlogs.add(backlog);
            cursor2.close();
        }

        cursor.close();
        db.close();

        return backlogs;
    }

    /**
     * Has no is_delete filter, so backlogs flagged deleted but not yet uploaded are included, each
     * with its items.
     */
    public synchronized List<Backlog> selectNotUpload() {
        List<Backlog> backlogs = new ArrayList<>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from backlog where is_upload=0",
                new String[0]
        );
        while (cursor.moveToNext()) {
            Backlog backlog = getBacklog(cursor);

            List<BacklogItem> backlogItems = new ArrayList<>();
            Cursor cursor2 = db.rawQuery(
                    "select * from backlog_item where id=? order by position",
                    new String[]{backlog.getId()}
            );
            while (cursor2.moveToNext()) {
                BacklogItem backlogItem = getBacklogItem(cursor2);
                backlogItems.add(backlogItem);
            }
            backlog.setBacklogItems(backlogItems);
            backlogs.add(backlog);
            cursor2.close();
        }

        cursor.close();
        db.close();

        return backlogs;
    }

    /**
     * Upsert keyed by id: update when the backlog row exists, insert otherwise; since update
     * rewrites the items, a synced backlog ends with exactly the given items either way. The
     * nested synchronized calls reenter this object's monitor.
     */
    public synchronized void httpSynch(Backlog backlog) {
        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select 1 from backlog where id=?",
                new String[]{backlog.getId()}
        );

        if (cursor.moveToFirst()) {
            update(backlog);
        } else {
            insert(backlog);
        }

        cursor.close();
        db.close();
    }

    /**
     * Every non-deleted backlog newest first, including ones whose items are all complete; the
     * unpaged counterpart of selectWithEnd(size, offset).
     */
    public synchronized List<Backlog> selectWithEnd() {
        List<Backlog> backlogs = new ArrayList<>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from backlog where is_delete=0 order by create_time desc",
                new String[0]
        );
        while (cursor.moveToNext()) {
            Backlog backlog = getBacklog(cursor);

            List<BacklogItem> backlogItems = new ArrayList<>();
            Cursor cursor2 = db.rawQuery(
                    "select * from backlog_item where id=? order by position",
                    new String[]{backlog.getId()}
            );
            while (cursor2.moveToNext()) {
                BacklogItem backlogItem = getBacklogItem(cursor2);
                backlogItems.add(backlogItem);
            }
            backlog.setBacklogItems(backlogItems);
            backlogs.add(backlog);
            cursor2.close();
        }

        cursor.close();
        db.close();

        return backlogs;
    }

    /**
     * The range is half-open on create_time, which holds milliseconds from Date.getTime: a start
     * of midnight and an end of the next midnight covers one day with no overlap between days.
     * Completed backlogs are kept.
     */
    public synchronized List<Backlog> selectWithEndByTime(long startTime, long endTime) {
        List<Backlog> backlogs = new ArrayList<>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from backlog where is_delete=0 and create_time>=" + startTime + " and create_time<" + endTime + " order by create_time desc",
                new String[0]
        );

        while (cursor.moveToNext()) {
            Backlog backlog = getBacklog(cursor);

            List<BacklogItem> backlogItems = new ArrayList<>();
            Cursor cursor2 = db.rawQuery(
                    "select * from backlog_item where id=? order by position",
                    new String[]{backlog.getId()}
            );
            while (cursor2.moveToNext()) {
                BacklogItem backlogItem = getBacklogItem(cursor2);
                backlogItems.add(backlogItem);
            }
            backlog.setBacklogItems(backlogItems);
            backlogs.add(backlog);
            cursor2.close();
        }

        cursor.close();
        db.close();

        return backlogs;
    }

    /**
     * Same range and order as selectWithEndByTime but drops backlogs whose items are all complete,
     * as select does.
     */
    public synchronized List<Backlog> selectByTime(long startTime, long endTime) {
        List<Backlog> backlogs = new ArrayList<>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from backlog where is_delete=0 and create_time>=" + startTime + " and create_time<" + endTime + " order by create_time desc",
                new String[0]
        );
        while (cursor.moveToNext()) {
            Backlog backlog = getBacklog(cursor);

            List<BacklogItem> backlogItems = new ArrayList<>();
            Cursor cursor2 = db.rawQuery(
                    "select * from backlog_item where id=? order by position",
                    new String[]{backlog.getId()}
            );
            while (cursor2.moveToNext()) {
                BacklogItem backlogItem = getBacklogItem(cursor2);
                backlogItems.add(backlogItem);
            }
            backlog.setBacklogItems(backlogItems);

            if (backlog.getCompletes() < backlogItems.size()) {
                backlogs.add(backlog);
            }
            cursor2.close();
        }

        cursor.close();
        db.close();

        return backlogs;
    }

    /**
     * Builds the backlog with a null item list; every caller in this class sets the items
     * afterwards, and create_time is turned back into a Date from its stored milliseconds.
     */
    public Backlog getBacklog(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("id"));
        Date createTime = new Date(cursor.getLong(cursor.getColumnIndex("create_time")));
        boolean isUpload = cursor.getInt(cursor.getColumnIndex("is_upload")) == 1;
        boolean isDelete = cursor.getInt(cursor.getColumnIndex("is_delete")) == 1;
        return new Backlog(id, isUpload, isDelete, createTime, null);
    }

    /**
     * Ignores the id column; the caller already knows which backlog the items belong to. Flags
     * stored as anything but 1 read as false.
     */
    public BacklogItem getBacklogItem(Cursor cursor) {
        String text = cursor.getString(cursor.getColumnIndex("_text"));
        boolean isComplete = cursor.getInt(cursor.getColumnIndex("is_complete")) == 1;
        boolean isEditing = cursor.getInt(cursor.getColumnIndex("is_editing")) == 1;
        int position = cursor.getInt(cursor.getColumnIndex("position"));
        return new BacklogItem(text, isComplete, isEditing, position);
    }

    /**
     * Empties both tables, so no orphan item rows are left behind.
     */
    public synchronized void clear() {
        SQLiteDatabase db = dbo.getWritableDatabase();
        db.execSQL(
                "delete from backlog"
        );
        db.execSQL(
                "delete from backlog_item"
        );
        db.close();
    }

}
