/*
 * Creates and migrates the app's SQLite schema through SQLiteOpenHelper, which calls onCreate when
 * the device has no database and onUpgrade when the stored version is lower than VERSION. The
 * schema is built in steps, version1 to version4, each adding tables or a column. onCreate runs
 * all of them in order, and onUpgrade runs only the steps after the stored version, so a fresh
 * install and an upgraded one end with the same tables. version1 also seeds the holiday, tool and
 * problem tables by calling the static init of each DAO class with the database being built.
 */
package com.dalvetia.calendar.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DBO数据库访问读写辅助类
 */
public class DBO extends SQLiteOpenHelper {
    /**
     * 数据库名称
     */
    private static final String NAME = "calendar.db";
    /**
     * 数据库版本
     */
    //如果需要升级这里一定要修改，否则升级方法不会被调用。
    public static final int VERSION = 4;

    /**
     * The helper opens the database lazily, so nothing is created or migrated until a DAO first
     * asks for a readable or writable database.
     */
    public DBO(Context context) {
        //回调参数传null，使用默认的游标工厂类
        super(context, NAME, null, VERSION);
    }

    /**
     * 创建数据库中的所有表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The steps run in this order because later steps build on what version1 creates; for
        // example, version2 alters the alarm table and would fail if that table did not exist yet.
        version1(db);
        version2(db);
        version3(db);
        version4(db);
    }

    //回调参数：oldVersion为旧版本，newVersion为新版本
    //升级流程：如果数据库已经被创建过，且再次运行新版本的app时，回调方法会被执行
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Case 1 has no break, so it falls into case 2. From version 1 the steps run 2, 3 and 4;
        // from 2 they run 3 and 4; from 3 only 4 runs. Any other old version, such as 4, runs
        // nothing, so each new step needs its own case and a call in every earlier chain.
        switch (oldVersion) {
            case 1:
                version2(db);
                //继续执行后续版本的升级
            case 2:
                version3(db);
                version4(db);
                break;
            case 3:
                version4(db);
                break;
            default:
                break;
        }
    }

    private void version1(SQLiteDatabase db) {
        db.execSQL("create table note (" +
                "id varchar(32) null," +
                "title varchar(255) null," +
                "content text null," +
                "create_time int8 null," +
                "is_end int null," +
                "is_upload int null," +
                "is_delete int null" +
                ")");
        db.execSQL("create table remind (" +
                "id varchar(32) null," +
                "content varchar(255) null," +
                "remind_time int8 null," +
                "remind_time_status int null," +
                "ahead_time int8 null," +
                "ahead_time_type int null," +
                "repeat_type varchar(5) null," +
                "repeat_interval int null," +
                "repeat_custom_intervals varchar(13) null," +
                "is_upload int null," +
                "is_delete int null" +
                ")");
        db.execSQL("create table alarm (" +
                "id varchar(32) null," +
                "label varchar(255) null," +
                "_hour int null," +
                "_minute int null," +
                "repeat_type int null," +
                "repeat_interval int null," +
                "repeat_custom_intervals varchar(13) null," +
                "ringtone_type int null," +
                "ringtone_position int null," +
                "is_on int null," +
                "is_upload int null," +
                "is_delete int null" +
                ")");
        db.execSQL("create table backlog (" +
                "id varchar(32) null," +
                "create_time int8 null," +
                "is_upload int null," +
                "is_delete int null" +
                ")");
        db.execSQL("create table backlog_item (" +
                "id varchar(32) null," +
                "_text varchar(255) null," +
                "is_complete int null," +
                "is_editing int null," +
                "position int null" +
                ")");
        // This is the only table with a key. SQLite assigns request_code on each insert, and
        // autoincrement stops it from reusing the numbers of deleted rows.
        db.execSQL("create table alarm_clock (" +
                "request_code integer primary key autoincrement," +
                "event_id varchar(32) null" +
                ")");
        db.execSQL("create table holiday (" +
                "id int null," +
                "_date varchar(10) null," +
                "_type int null" +
                ")");
        // Each seed call comes right after its table's create statement and uses the same db
        // handle. Its rows are therefore written inside the helper's onCreate transaction, not
        // through a new connection.
        HolidayDao.init(db);
        db.execSQL("create table tool (" +
                "id int null," +
                "title varchar(45) null," +
                "url varchar(255) null," +
                "js varchar(1024) null" +
                ")");
        ToolDao.init(db);
        db.execSQL("create table problem (" +
                "id int null," +
                "title varchar(45) null," +
                "url varchar(255) null" +
                ")");
        ProblemDao.init(db);
    }

    /**
     * Existing alarm rows take the default 0 for ignore_holiday, so reads of old rows get 0 rather
     * than NULL there.
     */
    private void version2(SQLiteDatabase db) {
        db.execSQL("alter table alarm add ignore_holiday int default 0");
    }

    /**
     * This step adds three tables and seeds none of them, so they start empty on both create and
     * upgrade.
     */
    private void version3(SQLiteDatabase db) {
        db.execSQL("create table special_day (" +
                "id varchar(32) null," +
                "type int null," +
                "content varchar(255) null," +
                "phone varchar(45) null," +
                "remind_time int8 null," +
                "remind_time_status int null," +
                "ahead_time int8 null," +
                "ahead_time_type int null," +
                "repeat_type varchar(5) null," +
                "repeat_interval int null," +
                "repeat_custom_intervals varchar(13) null," +
                "is_upload int null," +
                "is_delete int null" +
                ")");
        db.execSQL("create table diary (" +
                "id varchar(32) null," +
                "title varchar(255) null," +
                "content text null," +
                "datetime int8 null," +
                "datetime_status int null," +
                "location varchar(255) null," +
                "mood int null," +
                "is_upload int null," +
                "is_delete int null" +
                ")");
        db.execSQL("create table collection (" +
                "id varchar(32) null," +
                "news_id varchar(2) null," +
                "title varchar(45) null," +
                "url varchar(255) null," +
                "image_url varchar(255) null," +
                "type varchar(45) null," +
                "create_time int8 null," +
                "is_upload int null," +
                "is_delete int null" +
                ")");
    }

    /**
     * The skin table is created empty; no seed helper is called for it.
     */
    private void version4(SQLiteDatabase db) {
        db.execSQL("create table skin (" +
                "id int null," +
                "name varchar(45) null," +
                "package_name varchar(45) null," +
                "color varchar(9) null," +
                "version int null" +
                ")");
    }
}
