package com.dalvetia.calendar;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvetia.calendar.activity.AddEventActivity;
import com.dalvetia.calendar.activity.AddEventAlarmActivity;
import com.dalvetia.calendar.activity.AddEventBacklogActivity;
import com.dalvetia.calendar.activity.AddEventDiaryActivity;
import com.dalvetia.calendar.activity.AddEventNoteActivity;
import com.dalvetia.calendar.activity.AddEventRemindActivity;
import com.dalvetia.calendar.activity.AddEventSpecialDayActivity;
import com.dalvetia.calendar.activity.EventAlarmListActivity;
import com.dalvetia.calendar.activity.ImageBrowserActivity;
import com.dalvetia.calendar.activity.ImageChooseActivity;
import com.dalvetia.calendar.activity.VoiceRemindActivity;
import com.dalvetia.calendar.activity.RingtoneActivity;
import com.dalvetia.calendar.activity.ShowEventDiaryActivity;
import com.dalvetia.calendar.activity.ShowEventNoteActivity;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.Alarm;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.Repeat;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.dao.DBO;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Urls;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import zwp.library.widget.ZPComplexEditText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding, editing, showing and deleting each kind of event from the main screen's add button (J8-J16). */
public class EventEditorTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's media store: three alarm tones and one photo. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean audio = uri.getPath().contains("audio");
            String[] columns = projection != null ? projection : new String[]{"_id", "title", "orientation", "date_modified"};
            MatrixCursor c = new MatrixCursor(columns);
            for (int id = 1; id <= (audio ? 3 : 1); id++) {
                if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(String.valueOf(id))) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        row[i] = columns[i].equals("_id") ? id : columns[i].startsWith("title") ? "闹铃" + id : "0";
                    }
                    c.addRow(row);
                }
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void device() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Runs the main looper, letting its clock move on (animations, timers), until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The main screen's add button, the chooser's item key, then the screen the main screen opens for it. */
    private <T extends Activity> T openEditor(int key) throws Exception {
        MainCalendarActivity main = Robolectric.buildActivity(MainCalendarActivity.class).setup().get();
        main.findViewById(R.id.actionbar_rightimagebutton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        AddEventActivity add = start(chooser);
        final ViewGroup grid = (ViewGroup) ((ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> grid.getChildCount() == 6);
        grid.findViewWithTag(key).performClick();
        await(add::isFinishing);
        shadowOf(main).receiveResult(chooser, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        return start(shadowOf(main).getNextStartedActivity());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Turns a wheel of the shown sheet or screen to an item, as a finished drag does. */
    private static void spin(OnWheelScrollListener owner, View root, int wheelId, int index) {
        WheelView wheel = (WheelView) root.findViewById(wheelId);
        wheel.setCurrentItem(index);
        owner.onScrollingFinished(wheel);
    }

    private static PopupWindow sheet() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Presses the confirm button of the latest alert dialog. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm_button).performClick();
    }

    /** One row of a table as "column=value" pairs, or null. */
    private String row(String table, String id) {
        try (Cursor c = new DBO(app).getReadableDatabase().rawQuery("select * from " + table + " where id = ?", new String[]{id})) {
            if (!c.moveToFirst()) {
                return null;
            }
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                b.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(';');
            }
            return b.toString();
        }
    }

    private ShadowAlarmManager.ScheduledAlarm alarmOf(String action) {
        AlarmManager am = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void noteAddShowEditDelete() throws Exception {
        AddEventNoteActivity editor = openEditor(0);
        type(editor, R.id.add_event_note_title, "周会");
        click(editor, R.id.actionbar_edit_done);
        // a title without content is refused
        assertEquals(app.getString(R.string.note_content_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        type(editor, R.id.add_event_note_content, "带上周报");
        click(editor, R.id.actionbar_edit_done);
        assertTrue(editor.isFinishing());
        assertEquals(1, shadowOf(editor).getResultCode());
        com.dalvetia.calendar.bean.event.Note note = shadowOf(editor).getResultIntent().getParcelableExtra("note");
        assertTrue(row("note", note.getId()).contains("title=周会;content=带上周报;"));

        Intent show = new Intent(app, ShowEventNoteActivity.class).putExtra("note", note);
        ShowEventNoteActivity viewer = start(show);
        assertEquals("周会", text(viewer, R.id.show_event_note_title));
        assertEquals("带上周报", text(viewer, R.id.show_event_note_content));
        click(viewer, R.id.actionbar_show_event_edit);
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        AddEventNoteActivity editor2 = start(edit);
        assertEquals("带上周报", text(editor2, R.id.add_event_note_content));
        type(editor2, R.id.add_event_note_content, "带上月报");
        click(editor2, R.id.actionbar_edit_done);
        shadowOf(viewer).receiveResult(edit, 1, shadowOf(editor2).getResultIntent());
        assertTrue(viewer.isFinishing());
        assertTrue(row("note", note.getId()).contains("content=带上月报;"));

        viewer = start(show);
        click(viewer, R.id.actionbar_rightimagebutton);
        confirm();
        assertEquals(1, shadowOf(viewer).getResultCode());
        assertTrue(row("note", note.getId()).contains("is_delete=1"));
    }

    @Test
    public void remindKeepsItsLunarDateAndRepeat() throws Exception {
        AddEventRemindActivity editor = openEditor(1);
        type(editor, R.id.add_event_remind_content, "拜年");
        click(editor, R.id.add_event_time_button);
        OnWheelScrollListener dateSheet = (OnWheelScrollListener) sheet();
        View v = sheet().getContentView();
        v.findViewById(R.id.sheet_datetime_select_segment_button_lunar).performClick();
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        spin(dateSheet, v, R.id.sheet_datetime_select_lyear, nextYear - 1901);
        spin(dateSheet, v, R.id.sheet_datetime_select_lmonth, 0);
        spin(dateSheet, v, R.id.sheet_datetime_select_ldate, 0);
        spin(dateSheet, v, R.id.sheet_datetime_select_hour, 8);
        v.findViewById(R.id.sheet_done_button).performClick();
        assertEquals(app.getString(R.string.lunar), text(editor, R.id.add_event_time_title));
        assertTrue(text(editor, R.id.add_event_time_date).startsWith(nextYear + "年正月初一"));

        click(editor, R.id.add_event_repeat_button);
        spin((OnWheelScrollListener) sheet(), sheet().getContentView(), R.id.sheet_repeat_select_type, 1);
        sheet().getContentView().findViewById(R.id.sheet_done_button).performClick();
        click(editor, R.id.actionbar_edit_done);
        assertEquals(2, shadowOf(editor).getResultCode());
        Remind remind = shadowOf(editor).getResultIntent().getParcelableExtra("remind");
        assertTrue(row("remind", remind.getId()).contains("remind_time_status=0;"));
        assertTrue(row("remind", remind.getId()).contains("repeat_type=" + Repeat.TYPE_1 + ";"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmOf("com.dalvetia.calendar.action.REMIND_ALERT");
        assertNotNull(alarm);

        // back from the database into the editor: lunar date and yearly repeat as chosen
        Remind stored = new com.dalvetia.calendar.dao.RemindDao(app).selectFuzzy("拜年").get(0);
        Calendate date = stored.getCalendate();
        assertEquals(nextYear, date.getiYear());
        assertEquals("正月初一", date.getlMonth() + date.getlDate());
        assertEquals(8, date.getCalendar().get(Calendar.HOUR_OF_DAY));
        AddEventRemindActivity editor2 = start(new Intent(app, AddEventRemindActivity.class).putExtra("remind", stored));
        assertEquals(app.getString(R.string.lunar), text(editor2, R.id.add_event_time_title));
        assertEquals(Repeat.TYPE_1, text(editor2, R.id.add_event_repeat_title));
        type(editor2, R.id.add_event_remind_content, "拜大年");
        click(editor2, R.id.actionbar_edit_done);
        assertTrue(row("remind", remind.getId()).contains("content=拜大年;"));

        // deleted as the lists delete it: the alarm goes too
        stored.setIsDelete(true);
        EventHelper.updateRemind(app, stored);
        assertTrue(row("remind", remind.getId()).contains("is_delete=1"));
        assertNull(alarmOf("com.dalvetia.calendar.action.REMIND_ALERT"));
    }

    @Test
    public void weeklyAlarmRingsOnTheChosenWeekdayWithTheChosenRingtone() throws Exception {
        AddEventAlarmActivity editor = openEditor(2);
        spin(editor, editor.getWindow().getDecorView(), R.id.add_event_alarm_select_hour, 23);
        spin(editor, editor.getWindow().getDecorView(), R.id.add_event_alarm_select_minute, 59);
        // weekly, on the weekday after tomorrow: its time today has not passed yet, but today is not that day
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 2);
        int weekday = later.get(Calendar.DAY_OF_WEEK);
        click(editor, R.id.add_event_repeat_button);
        OnWheelScrollListener repeatSheet = (OnWheelScrollListener) sheet();
        View v = sheet().getContentView();
        spin(repeatSheet, v, R.id.sheet_repeat_select_type, 1);
        int index = 0;
        while (Repeat.WEEKS[index] != weekday) {
            index++;
        }
        spin(repeatSheet, v, R.id.sheet_repeat_select_interval, index);
        v.findViewById(R.id.sheet_done_button).performClick();

        click(editor, R.id.add_event_ringtone_button);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        RingtoneActivity ringtones = start(pick);
        ListView list = (ListView) ringtones.findViewById(R.id.ringtone_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        ringtones.finish();
        shadowOf(editor).receiveResult(pick, 0, shadowOf(ringtones).getResultIntent());
        String ringtone = text(editor, R.id.add_event_ringtone_title);
        assertEquals(list.getAdapter().getItem(1), ringtone);

        click(editor, R.id.actionbar_edit_done);
        assertEquals(3, shadowOf(editor).getResultCode());
        Alarm alarm = shadowOf(editor).getResultIntent().getParcelableExtra("alarm");
        assertTrue(row("alarm", alarm.getId()).contains("_hour=23;_minute=59;repeat_type=" + Repeat.TYPE_3
                + ";repeat_interval=" + weekday + ";"));
        assertTrue(row("alarm", alarm.getId()).contains("ringtone_position=1;"));
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(alarm.computeAlarmMillis());
        assertEquals(weekday, ring.get(Calendar.DAY_OF_WEEK));
        assertEquals(23, ring.get(Calendar.HOUR_OF_DAY));
        ShadowAlarmManager.ScheduledAlarm set = alarmOf("com.dalvetia.calendar.action.ALARM_ALERT");
        long delay = set.triggerAtTime - android.os.SystemClock.elapsedRealtime();
        assertTrue(Math.abs(delay - (ring.getTimeInMillis() - System.currentTimeMillis())) < 60000);

        // with an alarm saved, the chooser opens the alarm list
        assertTrue(openEditor(2) instanceof EventAlarmListActivity);

        AddEventAlarmActivity editor2 = start(new Intent(app, AddEventAlarmActivity.class).putExtra("alarm", alarm));
        assertEquals(ringtone, text(editor2, R.id.add_event_ringtone_title));
        click(editor2, R.id.add_event_toggle_button);
        click(editor2, R.id.actionbar_edit_done);
        assertTrue(row("alarm", alarm.getId()).contains("is_on=1;"));
        assertTrue(row("alarm", alarm.getId()).endsWith("ignore_holiday=1;"));

        // switched off, then deleted, as the alarm list does it
        alarm = shadowOf(editor2).getResultIntent().getParcelableExtra("alarm");
        alarm.setOn(false);
        EventHelper.updateAlarm(app, alarm);
        assertNull(alarmOf("com.dalvetia.calendar.action.ALARM_ALERT"));
        alarm.setIsDelete(true);
        EventHelper.updateAlarm(app, alarm);
        assertTrue(row("alarm", alarm.getId()).contains("is_delete=1"));
    }

    private static View backlogRow(Activity editor, int position) {
        ListView list = (ListView) editor.findViewById(R.id.add_event_backlog_list);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    @Test
    public void backlogAddCompleteEmpty() throws Exception {
        AddEventBacklogActivity editor = openEditor(3);
        click(editor, R.id.actionbar_edit_done);
        assertEquals(app.getString(R.string.enter_backlog_content_hint), ShadowToast.getTextOfLatestToast());
        EditText first = (EditText) backlogRow(editor, 0).findViewById(R.id.item_add_backlog_list_edit);
        first.setText("买菜");
        first.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ((EditText) backlogRow(editor, 1).findViewById(R.id.item_add_backlog_list_edit)).setText("洗衣");
        click(editor, R.id.actionbar_edit_done);
        assertEquals(4, shadowOf(editor).getResultCode());
        com.dalvetia.calendar.bean.event.Backlog backlog = shadowOf(editor).getResultIntent().getParcelableExtra("backlog");
        assertTrue(row("backlog", backlog.getId()).contains("is_delete=0"));
        assertEquals(2, new com.dalvetia.calendar.dao.BacklogDao(app).select().get(0).getBacklogItems().size());

        AddEventBacklogActivity editor2 = start(new Intent(app, AddEventBacklogActivity.class).putExtra("backlog", backlog));
        backlogRow(editor2, 0).findViewById(R.id.item_add_backlog_list_checkbox).performClick();
        click(editor2, R.id.actionbar_edit_done);
        backlog = new com.dalvetia.calendar.dao.BacklogDao(app).selectWithEnd().get(0);
        assertTrue(backlog.getBacklogItems().get(0).isComplete());
        assertFalse(backlog.getBacklogItems().get(1).isComplete());

        // every item removed, then back: the unsaved change is offered for saving, which deletes it
        AddEventBacklogActivity editor3 = start(new Intent(app, AddEventBacklogActivity.class).putExtra("backlog", backlog));
        backlogRow(editor3, 0).findViewById(R.id.item_add_backlog_list_closebutton).performClick();
        backlogRow(editor3, 0).findViewById(R.id.item_add_backlog_list_closebutton).performClick();
        editor3.onBackPressed();
        assertFalse(editor3.isFinishing());
        confirm();
        assertTrue(editor3.isFinishing());
        assertTrue(row("backlog", backlog.getId()).contains("is_delete=1"));
    }

    @Test
    public void specialDayAddEditDelete() throws Exception {
        AddEventSpecialDayActivity editor = openEditor(4);
        editor.getZPActionBar().findViewById(R.id.actionbar_segment_edit_memorial).performClick();
        assertEquals(app.getString(R.string.memorial), text(editor, R.id.add_event_label_title));
        type(editor, R.id.add_event_label_content, "结婚纪念日");
        click(editor, R.id.add_event_time_button);
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        spin((OnWheelScrollListener) sheet(), sheet().getContentView(), R.id.sheet_datetime_select_year, nextYear - 1901);
        sheet().getContentView().findViewById(R.id.sheet_done_button).performClick();
        click(editor, R.id.actionbar_edit_done);
        assertEquals(12, shadowOf(editor).getResultCode());
        SpecialDay day = shadowOf(editor).getResultIntent().getParcelableExtra("special_day");
        assertTrue(row("special_day", day.getId()).contains("type=3;content=结婚纪念日;"));
        assertNotNull(alarmOf("com.dalvetia.calendar.action.SPECIAL_DAY_ALERT"));

        AddEventSpecialDayActivity editor2 = start(new Intent(app, AddEventSpecialDayActivity.class).putExtra("special_day", day));
        assertEquals("结婚纪念日", text(editor2, R.id.add_event_label_content));
        editor2.getZPActionBar().findViewById(R.id.actionbar_segment_edit_birthday).performClick();
        type(editor2, R.id.add_event_label_content, "小明");
        type(editor2, R.id.add_event_label_content2, "13800000000");
        click(editor2, R.id.actionbar_edit_done);
        assertTrue(row("special_day", day.getId()).contains("type=1;content=小明;phone=13800000000;"));

        day = shadowOf(editor2).getResultIntent().getParcelableExtra("special_day");
        day.setIsDelete(true);
        EventHelper.updateSpecialDay(app, day);
        assertTrue(row("special_day", day.getId()).contains("is_delete=1"));
        assertNull(alarmOf("com.dalvetia.calendar.action.SPECIAL_DAY_ALERT"));
    }

    @Test
    public void diaryAddShowEditDelete() throws Exception {
        AddEventDiaryActivity editor = openEditor(5);
        click(editor, R.id.actionbar_edit_done);
        assertEquals(app.getString(R.string.diary_content_not_null), ShadowToast.getTextOfLatestToast());
        type(editor, R.id.add_event_diary_content, "今天去爬山");
        click(editor, R.id.add_event_diary_mood_btn);
        GridView moods = (GridView) sheet().getContentView().findViewById(R.id.popup_mood_grid);
        moods.performItemClick(null, 1, 1);
        click(editor, R.id.actionbar_edit_done);
        assertEquals(13, shadowOf(editor).getResultCode());
        com.dalvetia.calendar.bean.event.Diary diary = shadowOf(editor).getResultIntent().getParcelableExtra("diary");
        assertTrue(row("diary", diary.getId()).contains("content=今天去爬山;"));
        assertTrue(row("diary", diary.getId()).contains("mood=2;"));

        Intent show = new Intent(app, ShowEventDiaryActivity.class).putExtra("diary", diary);
        ShowEventDiaryActivity viewer = start(show);
        assertEquals("今天去爬山", text(viewer, R.id.show_event_diary_content));
        assertEquals(app.getString(R.string.mood_happy), text(viewer, R.id.show_event_diary_mood_text));
        click(viewer, R.id.actionbar_show_event_edit);
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        AddEventDiaryActivity editor2 = start(edit);
        type(editor2, R.id.add_event_diary_content, "今天去爬香山");
        click(editor2, R.id.actionbar_edit_done);
        shadowOf(viewer).receiveResult(edit, 13, shadowOf(editor2).getResultIntent());
        assertTrue(viewer.isFinishing());
        assertTrue(row("diary", diary.getId()).contains("content=今天去爬香山;"));

        viewer = start(show);
        click(viewer, R.id.actionbar_rightimagebutton);
        confirm();
        assertEquals(13, shadowOf(viewer).getResultCode());
        assertTrue(row("diary", diary.getId()).contains("is_delete=1"));
    }

    @Test
    public void pictureUploadedInsertedShownBrowsedAndSaved() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(1200, 800, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"),
                () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        AddEventNoteActivity editor = start(new Intent(app, AddEventNoteActivity.class));
        click(editor, R.id.event_bar_image_btn);
        Intent choose = shadowOf(editor).getNextStartedActivity();
        ImageChooseActivity chooser = start(choose);
        GridView grid = (GridView) chooser.findViewById(R.id.image_choose_grid);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 0);
        assertEquals(9, shadowOf(chooser).getResultCode());
        shadowOf(editor).receiveResult(choose, 9, shadowOf(chooser).getResultIntent());
        final ZPComplexEditText content = (ZPComplexEditText) editor.findViewById(R.id.add_event_note_content);
        await(() -> content.getText2().toString().contains("<img"));
        String html = content.getText2().toString();
        String url = html.substring(html.indexOf("src=\"") + 5, html.indexOf("\"", html.indexOf("src=\"") + 5));
        assertTrue(url, url.startsWith(Urls.BCEBOS + "image/") && url.endsWith(".jpeg"));
        // the stand-in object store holds the upload under that key
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, get.getResponseCode());
        click(editor, R.id.actionbar_edit_done);
        com.dalvetia.calendar.bean.event.Note note = shadowOf(editor).getResultIntent().getParcelableExtra("note");
        assertTrue(row("note", note.getId()).contains(url));

        ShowEventNoteActivity viewer = start(new Intent(app, ShowEventNoteActivity.class).putExtra("note", note));
        final TextView shown = (TextView) viewer.findViewById(R.id.show_event_note_content);
        await(() -> ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class)[0].getDrawable() instanceof BitmapDrawable);
        assertEquals(url, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class)[0].getSource());
        long t = android.os.SystemClock.uptimeMillis();
        shown.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 2, 2, 0));
        shown.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent browse = shadowOf(viewer).getNextStartedActivity();
        assertEquals(url, browse.getStringArrayExtra("urls")[browse.getIntExtra("index", -1)]);

        final ImageBrowserActivity browser = start(browse);
        assertEquals("1/1", text(browser, R.id.image_browser_number));
        await(() -> browser.findViewById(R.id.item_image_browser_image).getTag() != null);
        click(browser, R.id.image_browser_save);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceTextIsAppendedToTheNote() throws Exception {
        System.setProperty("stub.speech.text", "记得买牛奶");
        try {
            AddEventNoteActivity editor = start(new Intent(app, AddEventNoteActivity.class));
            click(editor, R.id.event_bar_voice_btn);
            click(editor, R.id.event_bar_voice_record_btn);
            await(() -> text(editor, R.id.add_event_note_content).length() > 0);
            assertEquals("记得买牛奶，", text(editor, R.id.add_event_note_content));
        } finally {
            System.clearProperty("stub.speech.text");
        }
    }

    @Test
    public void voiceRemindParsesSpeechIntoARemind() throws Exception {
        System.setProperty("stub.speech.text", "明天 下午 3 点 提醒 我 开会");
        try {
            AddEventRemindActivity editor = start(new Intent(app, AddEventRemindActivity.class));
            click(editor, R.id.actionbar_edit_voice);
            Intent voice = shadowOf(editor).getNextStartedActivity();
            final VoiceRemindActivity listening = start(voice);
            await(listening::isFinishing);
            shadowOf(editor).receiveResult(voice, shadowOf(listening).getResultCode(), shadowOf(listening).getResultIntent());
            assertEquals("开会", text(editor, R.id.add_event_remind_content));
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            assertEquals(new Calendate(tomorrow).formatSolar("yyyy.MM.dd EEEE"), text(editor, R.id.add_event_time_date));
            assertEquals("15:00", text(editor, R.id.add_event_time_time));
            click(editor, R.id.actionbar_edit_done);
            Remind remind = shadowOf(editor).getResultIntent().getParcelableExtra("remind");
            assertTrue(row("remind", remind.getId()).contains("content=开会;"));
        } finally {
            System.clearProperty("stub.speech.text");
        }
    }
}
