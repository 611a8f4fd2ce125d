/*
 * Keeps the tool table of web links, each an id, title, url and script string, in step with lists
 * supplied by callers, and looks tools up by title. init seeds a fixed set of rows into a database
 * handle it is given, while synch and selectTool open their own handles through dbo. All three
 * methods lock on the one static locks array, so work on the tool table runs one call at a time
 * across every ToolDao instance and the static init.
 */
package com.dalvetia.calendar.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.calendar.bean.response.Tool;

import java.util.ArrayList;
import java.util.List;

public class ToolDao extends AbstractDao {
    /**
     * Static so that the instance methods and the static init share one monitor; the zero-length
     * array serves only as a lock object and holds no data.
     */
    private static final Byte[] locks = new Byte[0];

    public ToolDao(Context context) {
        super(context);
    }

    /**
     * For each incoming Tool it looks up the id. An existing row is rewritten only when title, url
     * or js differ from the stored values, and a missing id is inserted. Rows whose ids are absent
     * from toolList stay in place, so this adds and updates but never removes. One writable handle
     * serves the whole loop and is closed after it.
     */
    public void synch(List<Tool> toolList) {
        synchronized (locks) {
            SQLiteDatabase db = dbo.getWritableDatabase();
            for (Tool tool : toolList) {
                Cursor cursor = db.rawQuery("select * from tool where id=?", new String[]
                        {
                                "" + tool.getId()
                        });
                if (cursor.moveToFirst()) {
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String url = cursor.getString(cursor.getColumnIndex("url"));
                    String js = cursor.getString(cursor.getColumnIndex("js"));
                    // A difference in any one of the three fields rewrites all three, while an
                    // unchanged tool causes no write at all.
                    if (!title.equals(tool.getTitle()) || !url.equals(tool.getUrl())
                            || !js.equals(tool.getJs())) {
                        db.execSQL("update tool set title=?, url=?, js=? where id=?", new Object[]
                                {
                                        tool.getTitle(),
                                        tool.getUrl(),
                                        tool.getJs(),
                                        tool.getId()});
                    }
                } else {
                    // Positional insert: the four values must follow the table's column order,
                    // taken here as id, title, url, js.
                    db.execSQL("insert into tool values (?,?,?,?)", new Object[]
                            {
                                    tool.getId(),
                                    tool.getTitle(),
                                    tool.getUrl(),
                                    tool.getJs()
                            });
                }
                cursor.close();
            }
            db.close();
        }
    }

    /**
     * Returns the first row whose title equals the argument exactly, or null if there is none. The
     * result reuses the title passed in rather than reading it back. With no order by, SQLite
     * decides which row comes first when several share a title.
     */
    public Tool selectTool(final String title) {
        synchronized (locks) {
            Tool tool = null;
            SQLiteDatabase db = dbo.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from tool where title=?", new String[]{title});
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String js = cursor.getString(cursor.getColumnIndex("js"));
                tool = new Tool(id, title, url, js);
            }
            cursor.close();
            db.close();
            return tool;
        }
    }

    /**
     * Seeds the table with twelve built-in tools using the handle it is given, and leaves that
     * handle open for the caller. Unlike synch, it inserts without checking whether an id already
     * exists.
     */
    public static void init(SQLiteDatabase db) {
        synchronized (locks) {
            List<Tool> toolList = new ArrayList<>();
            // Each Tool is built as (id, title, url, script). A non-empty script is a javascript:
            // string that hides page elements found by id or class when they are present, and an
            // empty string means the tool has no script.
            toolList.add(new Tool(1, "查违章", "http://light.weiche.me/#&index", "javascript:var tags;" +
                    "tags=document.getElementsByClassName('a-footer');" +
                    "if(tags!=null)tags[0].style.display='none';"));
            toolList.add(new Tool(2, "查快递", "http://m.kuaidi100.com/", "javascript:var tag;" +
                    "tag=document.getElementById('div-gpt-ad-1466152788892-0');" +
                    "if(tag!=null)tag.style.display='none';"));
            toolList.add(new Tool(3, "查火车", "http://touch.train.qunar.com/?from=touchindex", ""));
            toolList.add(new Tool(4, "查航班", "http://touch.qunar.com/h5/flight/", ""));

            // This script does its removals only when jQuery is defined on the page.
            toolList.add(new Tool(5, "查公交", "http://mbus.mapbar.com/", "javascript:var tag;" +
                    "if(typeof jQuery!='undefined'){" +
                    "tag=$('a[href*=duomai]');" +
                    "if(tag!=null)tag.remove();" +
                    "tag=$('iframe[src*=baidu]');" +
                    "if(tag!=null)tag.remove();" +
                    "tag=$('div[id*=_]');" +
                    "if(tag!=null)tag.remove();" +
                    "};"));
            toolList.add(new Tool(6, "日期计算", "http://bjtime.cn/riqi.asp", "javascript:var tag;" +
                    "tag=document.getElementById('aswift_0_expand');" +
                    "if(tag!=null)tag.style.display='none';"));

            toolList.add(new Tool(7, "八字算命", "http://m.buyiju.com/bazi/", ""));
            toolList.add(new Tool(8, "姓名测试", "http://m.buyiju.com/cm/", ""));
            toolList.add(new Tool(9, "八卦占卜", "http://m.buyiju.com/suangua/", ""));
            toolList.add(new Tool(10, "号码吉凶", "http://m.buyiju.com/shouji/", ""));
            toolList.add(new Tool(11, "星座命理", "http://m.buyiju.com/sm/xz.php", ""));

            // Id 100 sits apart from 1 to 11, so ids need not be contiguous; synch matches rows by
            // id, so later updates to these tools must reuse the same numbers.
            toolList.add(new Tool(100, "互动百科", "http://www.baike.com/gwiki/",
                    "javascript:var tag;" +
                            "tag=document.getElementById('hd_ad_doc_72');" +
                            "if(tag!=null)tag.style.display='none';" +
                            "tag=document.getElementById('hd_ad_doc_73');" +
                            "if(tag!=null)tag.style.display='none';" +
                            "tag=document.getElementById('hd_ad_doc_74');" +
                            "if(tag!=null)tag.style.display='none';" +
                            "tag=document.getElementById('hd_ad_doc_75');" +
                            "if(tag!=null)tag.style.display='none';" +
                            "tag=document.getElementById('hd_ad_doc_76');" +
                            "if(tag!=null)tag.style.display='none';" +
                            "tag=document.getElementById('hd_ad_doc_77');" +
                            "if(tag!=null)tag.style.display='none';" +
                            "tag=document.getElementById('hd_ad_doc_78');" +
                            "if(tag!=null)tag.style.display='none';" +
                            "tag=document.getElementById('ad-xnsc-a');" +
                            "if(tag!=null)tag.style.display='none';"
            ));
            // Rows are inserted one at a time in list order, with no transaction around them.
            for (Tool tool : toolList) {
                db.execSQL("insert into tool values (?,?,?,?)", new Object[]
                        {
                                tool.getId(),
                                tool.getTitle(),
                                tool.getUrl(),
                                tool.getJs()
                        });
            }
        }
    }
}
