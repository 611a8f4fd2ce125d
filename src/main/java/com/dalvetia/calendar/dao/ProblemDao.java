/*
 * Keeps a local SQLite table of help problems (id, title, url) in step with a list handed in, and
 * reads it back. synch upserts rows by id, selectProblems and selectProblem read them, and the
 * static init seeds one row through a database handle it is given. Every method runs under one
 * static lock, and each instance method opens and closes its own database handle.
 */
package com.dalvetia.calendar.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.calendar.bean.response.Problem;

import java.util.ArrayList;
import java.util.List;

public class ProblemDao extends AbstractDao {
    /**
     * Static, so all ProblemDao instances serialise on this one object; the empty array serves
     * only as a monitor.
     */
    private static final Byte[] locks = new Byte[0];

    public ProblemDao(Context context) {
        super(context);
    }

    /**
     * Looks each problem up by id. An existing row is rewritten only when its title or url
     * differs, and a missing one is inserted. Rows whose ids are absent from the list are left in
     * place.
     */
    public void synch(List<Problem> problems) {
        synchronized (locks) {
            SQLiteDatabase dbw = dbo.getWritableDatabase();
            for (Problem problem : problems) {
                Cursor cursor = dbw.rawQuery("select * from problem where id=?", new String[]{problem.getId() + ""});
                if (cursor.moveToFirst()) {
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String url = cursor.getString(cursor.getColumnIndex("url"));
                    if (!title.equals(problem.getTitle()) || !url.equals(problem.getUrl())) {
                        dbw.execSQL("update problem set title=?, url=? where id=?", new Object[]{problem.getTitle(), problem.getUrl(), problem.getId()});
                    }
                } else {
                    dbw.execSQL("insert into problem values (?,?,?)", new Object[]{problem.getId(), problem.getTitle(), problem.getUrl()});
                }
                cursor.close();
            }
            dbw.close();
        }
    }

    public List<Problem> selectProblems() {
        synchronized (locks) {
            List<Problem> problems = new ArrayList<>();
            SQLiteDatabase dbr = dbo.getReadableDatabase();
            // Ordering by id gives a stable list, for example ids 1, 2, 5 in that order whatever
            // order they were inserted.
            Cursor cursor = dbr.rawQuery("select * from problem order by id", new String[]{});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                problems.add(new Problem(id, title, url));
            }
            cursor.close();
            dbr.close();
            return problems;
        }
    }

    public Problem selectProblem(int id) {
        synchronized (locks) {
            // Stays null when no row has this id, and that null is what the caller gets back.
            Problem problem = null;
            SQLiteDatabase dbr = dbo.getReadableDatabase();
            Cursor cursor = dbr.rawQuery("select * from problem where id=?", new String[]{id + ""});
            if (cursor.moveToFirst()) {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                problem = new Problem(id, title, url);
            }
            cursor.close();
            dbr.close();
            return problem;
        }
    }

    /**
     * Writes into the handle passed in and never opens or closes it, so the caller owns that
     * database. The insert binds values by position, so they must follow the table's column order:
     * id, title, url.
     */
    public static void init(SQLiteDatabase dbw) {
        synchronized (locks) {
            List<Problem> problems = new ArrayList<>();
            problems.add(new Problem(1, "为什么提醒或闹钟不触发，插件不更新？", "https://docs.example/doc/problem-faq"));
            for (Problem problem : problems) {
                dbw.execSQL("insert into problem values (?,?,?)", new Object[]{problem.getId(), problem.getTitle(), problem.getUrl()});
            }
        }
    }
}
