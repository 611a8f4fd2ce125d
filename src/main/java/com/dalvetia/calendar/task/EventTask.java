/*
 * Synchronizes the user's locally stored calendar records (notes, reminds, alarms, backlogs,
 * special days, diaries and collections) with a server through signed HTTP POSTs. synchEvent reads
 * every pending record of all seven kinds and sends them in one insert request. When the server
 * accepts it, synchEvent marks those records uploaded and calls getEvent. getEvent fetches the
 * user's records and writes them locally on an AsyncTask through the save helpers, storing a count
 * and a timestamp in Preferences. The per-kind upload methods send a single kind and report
 * nothing to the app, while the full sync reports its outcome through MyApplication's notify
 * methods.
 */
package com.dalvetia.calendar.task;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.AheadTime;
import com.dalvetia.calendar.bean.event.Alarm;
import com.dalvetia.calendar.bean.event.Backlog;
import com.dalvetia.calendar.bean.event.BacklogItem;
import com.dalvetia.calendar.bean.event.Collection;
import com.dalvetia.calendar.bean.event.Diary;
import com.dalvetia.calendar.bean.event.Note;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.Repeat;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.bean.event.ZPRingtone;
import com.dalvetia.calendar.dao.AlarmDao;
import com.dalvetia.calendar.dao.BacklogDao;
import com.dalvetia.calendar.dao.CollectionDao;
import com.dalvetia.calendar.dao.DiaryDao;
import com.dalvetia.calendar.dao.NoteDao;
import com.dalvetia.calendar.dao.RemindDao;
import com.dalvetia.calendar.dao.SpecialDayDao;
import com.dalvetia.calendar.utils.DateUtil;
import com.dalvetia.calendar.utils.JsonKit;
import com.dalvetia.calendar.utils.helpers.AlarmClockHelper;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.values.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static routines: it has no fields, and each call builds its own DAOs and its
 * own AsyncHttpClient, so calls share nothing but the database and the preferences.
 */
public class EventTask {

    // Uploads all pending events, then downloads the server's events on success.
    public static void synchEvent(Context context) {
        // Every public entry point starts with this lookup; with no stored user id the sync is
        // skipped silently, so a screen waiting on notifyEventReceive or notifyEventReceiveError
        // hears nothing in that case.
        String userId = PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", null);
        if (userId == null) {
            return;
        }
        // These DAO instances are captured by the response handler and later handed to getEvent,
        // so the same objects mark the uploaded records and store the downloaded ones.
        NoteDao noteDao = new NoteDao(context);
        RemindDao remindDao = new RemindDao(context);
        AlarmDao alarmDao = new AlarmDao(context);
        BacklogDao backlogDao = new BacklogDao(context);
        SpecialDayDao specialDayDao = new SpecialDayDao(context);
        DiaryDao diaryDao = new DiaryDao(context);
        CollectionDao collectionDao = new CollectionDao(context);
        // Snapshot of the pending records at call time; the success handler marks exactly these
        // objects, so anything that becomes pending after this read is left for the next sync.
        final List<Note> notes = noteDao.selectNotUpload();
        final List<Remind> reminds = remindDao.selectNotUpload();
        final List<Alarm> alarms = alarmDao.selectNotUpload();
        final List<Backlog> backlogs = backlogDao.selectNotUpload();
        final List<SpecialDay> specialDays = specialDayDao.selectNotUpload();
        final List<Diary> diaries = diaryDao.selectNotUpload();
        final List<Collection> collections = collectionDao.selectNotUpload();
        // Each record becomes a flat string map via toParams; a kind with no pending records still
        // gets its key in the request, built from an empty list.
        List<Map<String, String>> params_notes = new ArrayList<>();
        for (Note note : notes) {
            params_notes.add(note.toParams());
        }
        List<Map<String, String>> params_reminds = new ArrayList<>();
        for (Remind remind : reminds) {
            params_reminds.add(remind.toParams());
        }
        List<Map<String, String>> params_alarms = new ArrayList<>();
        for (Alarm alarm : alarms) {
            params_alarms.add(alarm.toParams());
        }
        List<Map<String, String>> params_backlogs = new ArrayList<>();
        for (Backlog backlog : backlogs) {
            params_backlogs.add(backlog.toParams());
        }
        List<Map<String, String>> params_specialDays = new ArrayList<>();
        for (SpecialDay specialDay : specialDays) {
            params_specialDays.add(specialDay.toParams());
        }
        List<Map<String, String>> params_diaries = new ArrayList<>();
        for (Diary diary : diaries) {
            params_diaries.add(diary.toParams());
        }
        List<Map<String, String>> params_collections = new ArrayList<>();
        for (Collection collection : collections) {
            params_collections.add(collection.toParams());
        }
        // The server reads these exact keys, including the spellings "diarys" and "special_days",
        // which the per-kind uploads repeat; the user id travels as "user_id_pk" here but as
        // "user_id" in getEvent.
        Map<String, String> map = new HashMap<>();
        map.put("notes", JsonKit.collectionToJson(params_notes).toString());
        map.put("reminds", JsonKit.collectionToJson(params_reminds).toString());
        map.put("alarms", JsonKit.collectionToJson(params_alarms).toString());
        map.put("backlogs", JsonKit.collectionToJson(params_backlogs).toString());
        map.put("special_days", JsonKit.collectionToJson(params_specialDays).toString());
        map.put("diarys", JsonKit.collectionToJson(params_diaries).toString());
        map.put("collections", JsonKit.collectionToJson(params_collections).toString());
        map.put("user_id_pk", userId);
        HttpHelper.setParamDeviceInfo(context, map);
        map.put("action", "insert");
        // The sign step runs after every other field is in the map, so keep it last; a field put
        // after it is not part of the map it receives.
        HttpHelper.setParamSign(context, Urls.EVENT, map);
        AsyncHttpClient client = new AsyncHttpClient();
        // post is asynchronous: synchEvent returns at once, and the handler methods below run
        // later when the response arrives.
        client.post(Urls.EVENT, new RequestParams(map), new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // An HTTP success still carries an application code, and only 0 counts; any
                    // other code reports the server's msg, leaves every record pending and skips
                    // the download. A missing code throws and lands in the catch below.
                    int code = response.getInt("code");
                    if (code != 0) {
                        MyApplication.sharedApplication().notifyEventReceiveError(response.getString("msg"));
                        return;
                    }
                    // The upload was accepted, so each record sent is flagged and written back
                    // through its DAO, one update per record across all seven kinds, before the
                    // download starts.
                    for (Note note : notes) {
                        note.setIsUpload(true);
                        noteDao.update(note);
                    }
                    for (Remind remind : reminds) {
                        remind.setIsUpload(true);
                        remindDao.update(remind);
                    }
                    for (Alarm alarm : alarms) {
                        alarm.setIsUpload(true);
                        alarmDao.update(alarm);
                    }
                    for (Backlog backlog : backlogs) {
                        backlog.setIsUpload(true);
                        backlogDao.update(backlog);
                    }
                    for (SpecialDay specialDay : specialDays) {
                        specialDay.setIsUpload(true);
                        specialDayDao.update(specialDay);
                    }
                    for (Diary diary : diaries) {
                        diary.setIsUpload(true);
                        diaryDao.update(diary);
                    }
                    for (Collection collection : collections) {
                        collection.setIsUpload(true);
                        collectionDao.update(collection);
                    }
                    // The download runs only after an accepted upload; a rejected or failed upload
                    // never reaches getEvent.
                    getEvent(context, noteDao, remindDao, alarmDao, backlogDao, specialDayDao, diaryDao, collectionDao);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyApplication.sharedApplication().notifyEventReceiveError(R.string.event_error);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyApplication.sharedApplication().notifyEventReceiveError(R.string.server_error);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                MyApplication.sharedApplication().notifyEventReceiveError(R.string.internet_error);
            }
        });
    }

    /**
     * Downloads the user's records and stores them locally; it expects the DAOs created by
     * synchEvent and is reached only from its success path.
     */
    private static void getEvent(final Context context, final NoteDao noteDao, final RemindDao remindDao,
            final AlarmDao alarmDao, final BacklogDao backlogDao, final SpecialDayDao specialDayDao,
            final DiaryDao diaryDao, final CollectionDao collectionDao) {
        Map<String, String> map = new HashMap<>();
        // The user id is read from preferences again rather than passed in from synchEvent.
        map.put("user_id", PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", null));
        map.put("action", "get");
        // As in the upload, signing comes after the other fields.
        HttpHelper.setParamSign(context, Urls.EVENT, map);
        final AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.EVENT, new RequestParams(map), new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                try {
                    // Same contract as the upload: only code 0 goes on, anything else reports the
                    // server's msg.
                    int code = response.getInt("code");
                    if (code != 0) {
                        MyApplication.sharedApplication().notifyEventReceiveError(response.getString("msg"));
                        return;
                    }
                    // Parsing and database writes move off the main thread; doInBackground does
                    // the saves, and onPostExecute, which AsyncTask runs on the main thread,
                    // delivers the notification. The response is captured as a final variable for
                    // that reason.
                    new AsyncTask<Void, Void, Boolean>(){

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            try {
                                // count adds up the array lengths. With 3 notes, 2 reminds, 1
                                // alarm and the other arrays empty, cloud_data becomes 6. The
                                // saves run in this fixed order, and each helper stores its
                                // records one by one. A missing key or malformed entry throws,
                                // everything stored before that point stays stored, and neither
                                // cloud value is updated.
                                int count = 0;
                                count = count + saveNote(response.getJSONArray("note"), noteDao);
                                count = count + saveRemind(response.getJSONArray("remind"), remindDao, context);
                                count = count + saveAlarm(response.getJSONArray("alarm"), alarmDao, context);
                                count = count + saveBacklog(response.getJSONArray("backlog"), backlogDao);
                                count = count + saveSpecialDay(response.getJSONArray("special_day"), specialDayDao);
                                count = count + saveDiary(response.getJSONArray("diary"), diaryDao);
                                count = count + saveCollection(response.getJSONArray("collection"), collectionDao);
                                // Local wall-clock time at minute precision; it and the count are
                                // written only after all seven saves finish.
                                String time = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm");
                                Preferences.put(context, "cloud_data", count);
                                Preferences.put(context, "cloud_time", time);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Turns a parse failure into false, which onPostExecute reports as
                                // event_error.
                                return false;
                            }
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            // result is never null here because doInBackground returns only true
                            // or false.
                            if (result) {
                                MyApplication.sharedApplication().notifyEventReceive();
                            } else {
                                MyApplication.sharedApplication().notifyEventReceiveError(R.string.event_error);
                            }
                        }

                    }.execute();
                } catch (JSONException e) {
                    // Reached when code is missing, or msg is missing after a non-zero code; no
                    // background task is started.
                    e.printStackTrace();
                    MyApplication.sharedApplication().notifyEventReceiveError(R.string.event_error);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MyApplication.sharedApplication().notifyEventReceiveError(R.string.server_error);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                MyApplication.sharedApplication().notifyEventReceiveError(R.string.internet_error);
            }
        });
    }

    /**
     * Sends only the pending notes to Urls.NOTE. It uses the same fields, key and signing order as
     * the notes part of synchEvent, but does no download and sends no notification. Only onSuccess
     * is overridden, so a failed request leaves the notes pending with nothing reported.
     */
    public static void uploadNote(Context context) {
        String userId = PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", null);
        if (userId == null) {
            return;
        }
        final NoteDao noteDao = new NoteDao(context);
        // Snapshot of pending notes; the same objects are flagged on success, so notes added after
        // this read wait for the next upload.
        final List<Note> notes = noteDao.selectNotUpload();
        List<Map<String, String>> params_notes = new ArrayList<>();
        for (Note note : notes) {
            params_notes.add(note.toParams());
        }
        Map<String, String> map = new HashMap<>();
        map.put("notes", JsonKit.collectionToJson(params_notes).toString());
        map.put("user_id_pk", userId);
        HttpHelper.setParamDeviceInfo(context, map);
        map.put("action", "insert");
        HttpHelper.setParamSign(context, Urls.NOTE, map);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.NOTE, new RequestParams(map), new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only code exactly 0 marks the notes; any other code leaves them pending for
                    // a later attempt.
                    if (response.getInt("code") == 0) {
                        for (Note note : notes) {
                            note.setIsUpload(true);
                            noteDao.update(note);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, and the notes stay pending.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Single-kind upload of the pending reminds to Urls.REMIND under the "reminds" key, with no
     * download and no notification; failures are not reported.
     */
    public static void uploadRemind(Context context) {
        String userId = PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", null);
        if (userId == null) {
            return;
        }
        final RemindDao remindDao = new RemindDao(context);
        final List<Remind> reminds = remindDao.selectNotUpload();
        List<Map<String, String>> params_reminds = new ArrayList<>();
        for (Remind remind : reminds) {
            params_reminds.add(remind.toParams());
        }
        Map<String, String> map = new HashMap<>();
        map.put("reminds", JsonKit.collectionToJson(params_reminds).toString());
        map.put("user_id_pk", userId);
        HttpHelper.setParamDeviceInfo(context, map);
        map.put("action", "insert");
        HttpHelper.setParamSign(context, Urls.REMIND, map);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.REMIND, new RequestParams(map), new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // As in uploadNote, only code 0 flags the snapshot taken before the request.
                    if (response.getInt("code") == 0) {
                        for (Remind remind : reminds) {
                            remind.setIsUpload(true);
                            remindDao.update(remind);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Single-kind upload of the pending alarms to Urls.ALARM under the "alarms" key; on failure or
     * a non-zero code the alarms stay pending and nothing is reported.
     */
    public static void uploadAlarm(Context context) {
        String userId = PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", null);
        if (userId == null) {
            return;
        }
        final AlarmDao alarmDao = new AlarmDao(context);
        final List<Alarm> alarms = alarmDao.selectNotUpload();
        List<Map<String, String>> params_alarms = new ArrayList<>();
        for (Alarm alarm : alarms) {
            params_alarms.add(alarm.toParams());
        }
        Map<String, String> map = new HashMap<>();
        map.put("alarms", JsonKit.collectionToJson(params_alarms).toString());
        map.put("user_id_pk", userId);
        HttpHelper.setParamDeviceInfo(context, map);
        map.put("action", "insert");
        HttpHelper.setParamSign(context, Urls.ALARM, map);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.ALARM, new RequestParams(map), new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 0) {
                        for (Alarm alarm : alarms) {
                            alarm.setIsUpload(true);
                            alarmDao.update(alarm);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Single-kind upload of the pending backlogs to Urls.BACKLOG under the "backlogs" key; it
     * handles success, failure and codes as uploadNote does.
     */
    public static void uploadBacklog(Context context) {
        String userId = PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", null);
        if (userId == null) {
            return;
        }
        final BacklogDao backlogDao = new BacklogDao(context);
        final List<Backlog> backlogs = backlogDao.selectNotUpload();
        List<Map<String, String>> params_backlogs = new ArrayList<>();
        for (Backlog backlog : backlogs) {
            params_backlogs.add(backlog.toParams());
        }
        Map<String, String> map = new HashMap<>();
        map.put("backlogs", JsonKit.collectionToJson(params_backlogs).toString());
        map.put("user_id_pk", userId);
        HttpHelper.setParamDeviceInfo(context, map);
        map.put("action", "insert");
        HttpHelper.setParamSign(context, Urls.BACKLOG, map);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.BACKLOG, new RequestParams(map), new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 0) {
                        for (Backlog backlog : backlogs) {
                            backlog.setIsUpload(true);
                            backlogDao.update(backlog);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Single-kind upload of the pending special days to Urls.SPECIAL_DAY, keyed "special_days" to
     * match synchEvent; it marks them only on code 0.
     */
    public static void uploadSpecialDay(Context context) {
        String userId = PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", null);
        if (userId == null) {
            return;
        }
        final SpecialDayDao specialDayDao = new SpecialDayDao(context);
        final List<SpecialDay> specialDays = specialDayDao.selectNotUpload();
        List<Map<String, String>> params_specialDays = new ArrayList<>();
        for (SpecialDay specialDay : specialDays) {
            params_specialDays.add(specialDay.toParams());
        }
        Map<String, String> map = new HashMap<>();
        map.put("special_days", JsonKit.collectionToJson(params_specialDays).toString());
        map.put("user_id_pk", userId);
        HttpHelper.setParamDeviceInfo(context, map);
        map.put("action", "insert");
        HttpHelper.setParamSign(context, Urls.SPECIAL_DAY, map);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.SPECIAL_DAY, new RequestParams(map), new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 0) {
                        for (SpecialDay specialDay : specialDays) {
                            specialDay.setIsUpload(true);
                            specialDayDao.update(specialDay);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Single-kind upload of the pending diaries to Urls.DIARY under the "diarys" key that
     * synchEvent also uses; it marks them only on code 0.
     */
    public static void uploadDiary(Context context) {
        String userId = PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", null);
        if (userId == null) {
            return;
        }
        final DiaryDao diaryDao = new DiaryDao(context);
        final List<Diary> diaries = diaryDao.selectNotUpload();
        List<Map<String, String>> params_diaries = new ArrayList<>();
        for (Diary diary : diaries) {
            params_diaries.add(diary.toParams());
        }
        Map<String, String> map = new HashMap<>();
        map.put("diarys", JsonKit.collectionToJson(params_diaries).toString());
        map.put("user_id_pk", userId);
        HttpHelper.setParamDeviceInfo(context, map);
        map.put("action", "insert");
        HttpHelper.setParamSign(context, Urls.DIARY, map);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.DIARY, new RequestParams(map), new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 0) {
                        for (Diary diary : diaries) {
                            diary.setIsUpload(true);
                            diaryDao.update(diary);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Single-kind upload of the pending collections to Urls.COLLECTION under the "collections"
     * key; it marks them only on code 0, and a failure is silent.
     */
    public static void uploadCollection(Context context) {
        String userId = PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", null);
        if (userId == null) {
            return;
        }
        final CollectionDao collectionDao = new CollectionDao(context);
        final List<Collection> collections = collectionDao.selectNotUpload();
        List<Map<String, String>> params_collections = new ArrayList<>();
        for (Collection collection : collections) {
            params_collections.add(collection.toParams());
        }
        Map<String, String> map = new HashMap<>();
        map.put("collections", JsonKit.collectionToJson(params_collections).toString());
        map.put("user_id_pk", userId);
        HttpHelper.setParamDeviceInfo(context, map);
        map.put("action", "insert");
        HttpHelper.setParamSign(context, Urls.COLLECTION, map);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.COLLECTION, new RequestParams(map), new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 0) {
                        for (Collection collection : collections) {
                            collection.setIsUpload(true);
                            collectionDao.update(collection);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a Note from each array element and hands it to the DAO's httpSynch. It returns the
     * array length, so the count is the number of notes received, not how many rows changed. Any
     * missing key throws out of the loop, and the elements before it are already stored.
     */
    private static int saveNote(JSONArray responses, NoteDao dao) throws JSONException {
        int size = responses.length();
        for (int i = 0; i < size; i++) {
            JSONObject response = responses.getJSONObject(i);
            String id = response.getString("id");
            String title = response.getString("title");
            String content = response.getString("content");
            // Date(long) takes milliseconds since the epoch, so create_time must arrive in
            // milliseconds; a value in seconds would give a date in January 1970.
            Date createTime = new Date(response.getLong("create_time"));
            // Only exactly 1 means true; 0, 2 or any other number give false.
            boolean isEnd = response.getInt("is_end") == 1;
            // The two literal flags after the id are the same (true, false) pair in every save
            // helper here.
            Note note = new Note(id, true, false, createTime, isEnd, title, content);
            dao.httpSynch(note);
        }
        return size;
    }

    /**
     * Like saveNote, it stores each remind, and then also passes it to AlarmClockHelper.setRemind.
     * The helper receives every received remind whatever its remindTimeStatus; any filtering is up
     * to it.
     */
    private static int saveRemind(JSONArray responses, RemindDao dao, Context context) throws JSONException {
        int size = responses.length();
        for (int i = 0; i < size; i++) {
            JSONObject response = responses.getJSONObject(i);
            String id = response.getString("id");
            String content = response.getString("content");
            // remind_time is handed to Calendate as a raw long, in the same way the other helpers
            // build their dates.
            Calendate remindTime = new Calendate(response.getLong("remind_time"));
            int remindTimeStatus = response.getInt("remind_time_status");
            long aheadTime = response.getLong("ahead_time");
            int aheadTimeType = response.getInt("ahead_time_type");
            String repeatType = response.getString("repeat_type");
            int repeatInterval = response.getInt("repeat_interval");
            String repeatCustomIntervals = response.getString("repeat_custom_intervals");
            // AheadTime takes the type first and the amount second, the reverse of the order in
            // which they are read above.
            Remind remind = new Remind(id, true, false, content, remindTime, remindTimeStatus,
                    new AheadTime(aheadTimeType, aheadTime),
                    new Repeat(repeatType, repeatInterval, repeatCustomIntervals));
            dao.httpSynch(remind);
            AlarmClockHelper.setRemind(context, remind);
        }
        return size;
    }

    /**
     * Stores each alarm and then passes it to AlarmClockHelper.setAlarm. Alarms with is_on 0 are
     * passed too, so deciding whether to arm them is left to that helper.
     */
    private static int saveAlarm(JSONArray responses, AlarmDao dao, Context context) throws JSONException {
        int size = responses.length();
        for (int i = 0; i < size; i++) {
            JSONObject response = responses.getJSONObject(i);
            String id = response.getString("id");
            String label = response.getString("label");
            // The hour and minute arrive under the underscore-prefixed keys _hour and _minute.
            int hour = response.getInt("_hour");
            int minute = response.getInt("_minute");
            String repeatType = response.getString("repeat_type");
            int repeatInterval = response.getInt("repeat_interval");
            String repeatCustomIntervals = response.getString("repeat_custom_intervals");
            int zpRingtoneType = response.getInt("ringtone_type");
            int zpRingtonePosition = response.getInt("ringtone_position");
            boolean isOn = response.getInt("is_on") == 1;
            boolean isIgnoreHoliday = response.getInt("ignore_holiday") == 1;
            // ZPRingtone is built with the context, which is why this helper takes one; the type
            // and position numbers are passed through unchanged.
            Alarm alarm = new Alarm(id, true, false, label, hour, minute,
                    new Repeat(repeatType, repeatInterval, repeatCustomIntervals),
                    new ZPRingtone(context, zpRingtoneType, zpRingtonePosition),
                    isOn, isIgnoreHoliday);
            dao.httpSynch(alarm);
            AlarmClockHelper.setAlarm(context, alarm);
        }
        return size;
    }

    /**
     * Rebuilds each backlog together with its nested item list. The return value counts backlogs,
     * not items: 2 backlogs holding 5 items in total add 2 to cloud_data.
     */
    private static int saveBacklog(JSONArray responses, BacklogDao dao) throws JSONException {
        int size = responses.length();
        for (int i = 0; i < size; i++) {
            JSONObject response = responses.getJSONObject(i);
            String id = response.getString("id");
            Date createTime = new Date(response.getLong("create_time"));
            List<BacklogItem> items = new ArrayList<>();
            JSONArray itemResponses = response.getJSONArray("items");
            // Items are appended in array order, and position is stored as read, so the list order
            // and the position values are not forced to agree.
            for (int j = 0; j < itemResponses.length(); j++) {
                JSONObject itemResponse = itemResponses.getJSONObject(j);
                String text = itemResponse.getString("_text");
                // The server's is_complete becomes isFinish, and is_editing is restored as well;
                // for both, only the value 1 means true.
                boolean isFinish = itemResponse.getInt("is_complete") == 1;
                boolean isEditing = itemResponse.getInt("is_editing") == 1;
                int position = itemResponse.getInt("position");
                items.add(new BacklogItem(text, isFinish, isEditing, position));
            }
            // The backlog is built and stored in one step, after its whole item array has parsed;
            // a bad item throws before this backlog is written.
            dao.httpSynch(new Backlog(id, true, false, createTime, items));
        }
        return size;
    }

    /**
     * Reads the same time, ahead and repeat fields as saveRemind, plus type and phone; this helper
     * only stores each special day and passes nothing to AlarmClockHelper.
     */
    private static int saveSpecialDay(JSONArray responses, SpecialDayDao dao) throws JSONException {
        int size = responses.length();
        for (int i = 0; i < size; i++) {
            JSONObject response = responses.getJSONObject(i);
            String id = response.getString("id");
            int type = response.getInt("type");
            String content = response.getString("content");
            String phone = response.getString("phone");
            Calendate remindTime = new Calendate(response.getLong("remind_time"));
            int remindTimeStatus = response.getInt("remind_time_status");
            long aheadTime = response.getLong("ahead_time");
            int aheadTimeType = response.getInt("ahead_time_type");
            String repeatType = response.getString("repeat_type");
            int repeatInterval = response.getInt("repeat_interval");
            String repeatCustomIntervals = response.getString("repeat_custom_intervals");
            SpecialDay specialDay = new SpecialDay(id, true, false, type, content, phone, remindTime, remindTimeStatus,
                    new AheadTime(aheadTimeType, aheadTime),
                    new Repeat(repeatType, repeatInterval, repeatCustomIntervals));
            dao.httpSynch(specialDay);
        }
        return size;
    }

    /**
     * Stores each diary through httpSynch; the entry time comes from the "datetime" key, and
     * datetime_status and mood are kept as raw ints.
     */
    private static int saveDiary(JSONArray responses, DiaryDao dao) throws JSONException {
        int size = responses.length();
        for (int i = 0; i < size; i++) {
            JSONObject response = responses.getJSONObject(i);
            String id = response.getString("id");
            String title = response.getString("title");
            String content = response.getString("content");
            Calendate dateTime = new Calendate(response.getLong("datetime"));
            int datetimeStatus = response.getInt("datetime_status");
            String location = response.getString("location");
            int mood = response.getInt("mood");
            Diary diary = new Diary(id, true, false, title, content, dateTime, datetimeStatus, location, mood);
            dao.httpSynch(diary);
        }
        return size;
    }

    /**
     * Unlike the other save helpers, this one stores each collection with dao.insert instead of
     * httpSynch; it still returns the array length for the count.
     */
    private static int saveCollection(JSONArray responses, CollectionDao dao) throws JSONException {
        int size = responses.length();
        for (int i = 0; i < size; i++) {
            JSONObject response = responses.getJSONObject(i);
            String id = response.getString("id");
            String newsId = response.getString("news_id");
            String title = response.getString("title");
            String url = response.getString("url");
            String imageUrl = response.getString("image_url");
            String type = response.getString("type");
            // create_time is read as epoch milliseconds, as in saveNote.
            Date createTime = new Date(response.getLong("create_time"));
            Collection collection = new Collection(id, true, false,
                    newsId, title, url, imageUrl, type, createTime);
            dao.insert(collection);
        }
        return size;
    }

}
