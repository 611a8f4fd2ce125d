/*
 * Stores saved Collection entries (news id, title, url, image url, type, create time) in the
 * collection table. insert skips any url already present, reads hide rows flagged deleted except
 * selectNotUpload, which returns every row not yet uploaded, and update only changes the upload
 * and delete flags. Paging and title search both list newest first.
 */
package com.dalvetia.calendar.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.calendar.bean.event.Collection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CollectionDao extends AbstractDao {

    public CollectionDao(Context context) {
        super(context);
    }

    /**
     * Deduplicates by url rather than id, and the check ignores is_delete, so a url whose row is
     * only flagged deleted is not inserted again; that row keeps its flags.
     */
    public synchronized void insert(Collection collection) {
        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select 1 from collection where url=?",
                new String[]{collection.getUrl()}
        );
        if (!cursor.moveToFirst()) {
            // Positional values must follow the table's column order, which differs from the
            // Collection constructor order used in getCollection.
            db.execSQL(
                    "insert into collection values (?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                            collection.getId(),
                            collection.getNewsId(),
                            collection.getTitle(),
                            collection.getUrl(),
                            collection.getImageUrl(),
                            collection.getType(),
                            collection.getCreateTime().getTime(),
                            collection.isUpload(),
                            collection.isDelete()
                    }
            );
        }

        cursor.close();
        db.close();
    }

    /**
     * Uses limit offset, size: e.g. size 10 and offset 20 return the 21st to 30th newest
     * non-deleted collections.
     */
    public synchronized List<Collection> select(int size, int offset) {
        List<Collection> collections = new ArrayList<>();

        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from collection where is_delete=0 order by create_time desc limit " + offset + ", " + size,
                new String[0]
        );
        while (cursor.moveToNext()) {
            Collection collection = getCollection(cursor);
            collections.add(collection);
        }

        cursor.close();
        db.close();

        return collections;
    }

    /**
     * Only the two flags change; title, url and the other fields stay as inserted, and a delete is
     * recorded as is_delete set rather than by removing the row.
     */
    public synchronized void update(Collection collection) {
        SQLiteDatabase db = dbo.getWritableDatabase();
        db.execSQL(
                "update collection set is_upload=?, is_delete=? where id=?",
                new Object[]{
                        collection.isUpload(),
                        collection.isDelete(),
                        collection.getId()
                }
        );
        db.close();
    }

    /**
     * title is matched anywhere as %title%; % and _ inside it act as wildcards, and an empty
     * string matches every non-null title.
     */
    public synchronized List<Collection> selectFuzzy(String title) {
        List<Collection> collections = new ArrayList<>();
        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from collection where is_delete=0 and title like ? order by create_time desc",
                new String[]{"%" + title + "%"}
        );
        while (cursor.moveToNext()) {
            Collection collection = getCollection(cursor);
            collections.add(collection);
        }
        cursor.close();
        db.close();

        return collections;
    }

    /**
     * No is_delete filter, so collections flagged deleted but not uploaded are included.
     */
    public synchronized List<Collection> selectNotUpload() {
        List<Collection> collections = new ArrayList<>();
        SQLiteDatabase db = dbo.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from collection where is_upload=0",
                new String[0]
        );
        while (cursor.moveToNext()) {
            Collection collection = getCollection(cursor);
            collections.add(collection);
        }
        cursor.close();
        db.close();

        return collections;
    }

    /**
     * Maps columns by name; create_time goes back from stored milliseconds to a Date, and a flag
     * reads true only when stored as 1.
     */
    private Collection getCollection(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("id"));
        String newsId = cursor.getString(cursor.getColumnIndex("news_id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        Date createTime = new Date(cursor.getLong(cursor.getColumnIndex("create_time")));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        boolean isUpload = cursor.getInt(cursor.getColumnIndex("is_upload")) == 1;
        boolean isDelete = cursor.getInt(cursor.getColumnIndex("is_delete")) == 1;
        return new Collection(id, isUpload, isDelete, newsId, title, url, imageUrl, type, createTime);
    }

    /**
     * Removes every row outright, flagged or not.
     */
    public synchronized void clear() {
        SQLiteDatabase db = dbo.getWritableDatabase();
        db.execSQL(
                "delete from collection"
        );
        db.close();
    }

}
