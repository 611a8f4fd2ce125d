/*
 * Keeps a local SQLite table of downloadable skins in step with a list handed in. For each skin
 * that is new, changed, outdated or missing its stored file, it fetches the skin file over HTTP,
 * saves it, and writes the database row only after the download succeeds. When a listener is set,
 * boolMap tracks the outstanding downloads per package name, and complete() reports overall
 * success or failure once none is pending. synch, selectSkin and both download callbacks run under
 * one static lock.
 */
package com.dalvetia.calendar.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalvetia.calendar.bean.response.Skin;
import com.dalvetia.calendar.utils.StorageUtil;
import com.dalvetia.calendar.values.Urls;
import com.zhy.changeskin.SkinManager;
import com.zhy.changeskin.utils.PrefUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkinDao extends AbstractDao {
    /**
     * Static and shared by all SkinDao instances. It guards the skin table and boolMap, both in
     * synch and inside the asynchronous download callbacks.
     */
    private static final Byte[] locks = new Byte[0];

    /**
     * Keyed by package name: false means the download is pending and true means it finished. A
     * failed download's entry is removed. A new map is created at the start of each synch, but
     * only when a listener is set.
     */
    private Map<String, Boolean> boolMap;
    private OnSkinDownloadListener listener;

    public SkinDao(Context context) {
        super(context);
    }

    public OnSkinDownloadListener getListener() {
        return listener;
    }

    public void setListener(OnSkinDownloadListener listener) {
        this.listener = listener;
    }

    // Reports completion once no download is pending; an empty map means every download failed
    private void complete() {
        // Example with skins A and B, starting from {A:false, B:false}. If A succeeds, the map is
        // {A:true, B:false} and the method returns silently. If B then fails, the map is {A:true},
        // so completion is reported. If both fail, the map ends empty and the error is reported.
        Collection<Boolean> collection = boolMap.values();
        if (collection.size() == 0) {
            listener.onSkinDownloadError();
        } else {
            for (Boolean bool : collection) {
                if (bool == false) {
                    return;
                }
            }
            listener.onSkinDownloadComplete();
        }
    }

    /**
     * An existing row triggers a fresh download and update. A missing row triggers a download and
     * insert. Skins absent from the list are never removed.
     */
    public void synch(List<Skin> skins) {
        synchronized (locks) {
            if (listener != null) {
                boolMap = new HashMap<>();
            }
            SQLiteDatabase dbw = dbo.getWritableDatabase();
            for (Skin skin : skins) {
                Cursor cursor = dbw.rawQuery("select * from skin where id=?", new String[]{skin.getId() + ""});
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                    String color = cursor.getString(cursor.getColumnIndex("color"));
                    int version = cursor.getInt(cursor.getColumnIndex("version"));
                    // A download is needed when name, package or colour differs, when the remote
                    // version is higher, or when no file is stored under the skin's name. A lower
                    // remote version alone does not trigger one.
                    if (!name.equals(skin.getName()) || !packageName.equals(skin.getPackageName())
                            || !color.equals(skin.getColor()) || version < skin.getVersion()
                            || StorageUtil.getByte(getContext(), name) == null) {
                        updateSkinPlugin(getContext(), skin);
                    }
                } else {
                    insertSkinPlugin(getContext(), skin);
                }
                cursor.close();
            }
            dbw.close();
            // An empty map here means no download was queued, so completion is reported at once.
            // Otherwise completion is reported later from the download callbacks.
            if (listener != null && boolMap.isEmpty()) {
                listener.onSkinDownloadComplete();
            }
        }
    }

    public List<Skin> selectSkin() {
        synchronized (locks) {
            List<Skin> skins = new ArrayList<>();
            SQLiteDatabase dbr = dbo.getReadableDatabase();
            Cursor cursor = dbr.rawQuery("select * from skin order by id", new String[]{});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                int version = cursor.getInt(cursor.getColumnIndex("version"));
                skins.add(new Skin(id, name, packageName, color, version));
            }
            cursor.close();
            dbr.close();
            return skins;
        }
    }

    /**
     * The row is changed only after the file arrives and is saved. A failed download keeps the old
     * row, and the next synch tries again.
     */
    private void updateSkinPlugin(final Context context, final Skin skin) {
        if (listener != null) {
            boolMap.put(skin.getPackageName(), false);
        }
        // The request URL is the base skin address followed by the skin name, and the same name is
        // used as the storage key when saving the file.
        new AsyncHttpClient().get(context, Urls.SKIN_APK + skin.getName(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                synchronized (locks) {
                    StorageUtil.save(context, bytes, skin.getName());
                    SQLiteDatabase dbw = dbo.getWritableDatabase();
                    dbw.execSQL("update skin set name=?, package_name=?, color=?, version=? where id=?",
                            new Object[]{
                                    skin.getName(),
                                    skin.getPackageName(),
                                    skin.getColor(),
                                    skin.getVersion(),
                                    skin.getId()
                            });
                    dbw.close();
                    // When the saved package is the one currently selected in the skin
                    // preferences, the skin manager is initialised again after the new file is
                    // saved.
                    if (new PrefUtils(context).getPluginPkgName().equals(skin.getPackageName())) {
                        SkinManager.getInstance().init(context);
                    }
                    if (listener != null) {
                        boolMap.put(skin.getPackageName(), true);
                        complete();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                synchronized (locks) {
                    if (listener != null) {
                        // The failed entry is removed rather than set to true, so complete() does
                        // not wait for it. If every entry has been removed, complete() reports an
                        // error.
                        boolMap.remove(skin.getPackageName());
                        complete();
                    }
                }
            }
        });

    }

    /**
     * Mirrors updateSkinPlugin, but inserts a new row with values bound in column order: id, name,
     * package name, colour, version.
     */
    private void insertSkinPlugin(final Context context, final Skin skin) {
        if (listener != null) {
            boolMap.put(skin.getPackageName(), false);
        }
        new AsyncHttpClient().get(context, Urls.SKIN_APK + skin.getName(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                synchronized (locks) {
                    StorageUtil.save(context, bytes, skin.getName());
                    SQLiteDatabase dbw = dbo.getWritableDatabase();
                    dbw.execSQL("insert into skin values (?,?,?,?,?)",
                            new Object[]{
                                    skin.getId(),
                                    skin.getName(),
                                    skin.getPackageName(),
                                    skin.getColor(),
                                    skin.getVersion()
                            });
                    dbw.close();
                    if (new PrefUtils(context).getPluginPkgName().equals(skin.getPackageName())) {
                        SkinManager.getInstance().init(context);
                    }
                    if (listener != null) {
                        boolMap.put(skin.getPackageName(), true);
                        complete();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                synchronized (locks) {
                    if (listener != null) {
                        boolMap.remove(skin.getPackageName());
                        complete();
                    }
                }
            }
        });
    }

    /**
     * Called by complete(), and also by synch when nothing needed downloading. Completion is
     * reported even when some downloads failed, as long as at least one succeeded.
     */
    public interface OnSkinDownloadListener {

        void onSkinDownloadComplete();

        void onSkinDownloadError();

    }

}
