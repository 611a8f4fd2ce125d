/*
 * Drives the event editors in Robolectric as a user would, reaching each through the main screen's
 * chooser or by opening a saved event, then checks the stored row, the alarm scheduled for it and
 * what the viewers show. Media, registered at the media store authority before each test, supplies
 * three ringtones and one photo. openEditor chains main screen, chooser result and editor; done
 * presses Done and hands back the saved parcel; spin and sheet turn the wheels of popup sheets;
 * has matches text in a row. Unlike AppTest.waitFor, await moves the looper's clock on so delayed
 * work runs.
 */
package com.dalvetia.calendar;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.dalvetia.calendar.activity.RingtoneActivity;
import com.dalvetia.calendar.activity.ShowEventDiaryActivity;
import com.dalvetia.calendar.activity.ShowEventNoteActivity;
import com.dalvetia.calendar.activity.VoiceRemindActivity;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.Alarm;
import com.dalvetia.calendar.bean.event.Backlog;
import com.dalvetia.calendar.bean.event.Diary;
import com.dalvetia.calendar.bean.event.Note;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.Repeat;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.dao.BacklogDao;
import com.dalvetia.calendar.dao.DBO;
import com.dalvetia.calendar.dao.RemindDao;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.utils.helpers.VoiceHelper;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.values.Urls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import zwp.library.widget.ZPComplexEditText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding, editing, showing and deleting each kind of event from the main screen's add button. */
public class EventEditorTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's media store: three built-in alarm tones and one photo. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Row count by path: an audio URI under /internal gives 3 rows, any other audio URI
            // none, and every other URI 1 row; so /internal/audio/media gives 3,
            // /external/audio/media 0 and /external/images/media 1.
            int rows = uri.getPath().contains("audio") ? uri.getPath().startsWith("/internal") ? 3 : 0 : 1;
            // Without a projection the cursor gets _id, title and orientation columns.
            String[] columns = projection != null ? projection : new String[]{"_id", "title", "orientation"};
            MatrixCursor c = new MatrixCursor(columns);
            for (int id = 1; id <= rows; id++) {
                // A path ending in media lists every row; one ending in a number lists only the
                // row with that id, so .../media/2 under internal audio gives row 2, and any other
                // ending gives an empty cursor.
                if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(String.valueOf(id))) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        // _id gets the row number, a column whose name starts with title gets 闹铃
                        // followed by that number, and every other column "0"; row 2 is thus the
                        // 闹铃2 the alarm test expects.
                        row[i] = columns[i].equals("_id") ? id : columns[i].startsWith("title") ? "闹铃" + id : "0";
                    }
                    c.addRow(row);
                }
            }
            return c;
        }

        /**
         * Returning true lets the provider be set up; the other operations change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void device() {
        // Queries to the media store authority now reach Media, and the permissions are granted to
        // the application before any activity is built.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void silence() {
        // The speech text set by the voice test must not carry over into later tests.
        System.clearProperty("stub.speech.text");
    }

    /** Runs the main looper, its clock moving on (animations, timers), until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Each round sleeps 10 ms so other threads can answer, then idles the main looper with its
        // clock moved on 50 ms; after 10 s it fails.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        // The activity class comes from the intent's component; T is whatever the caller assigns
        // to, so a mismatch only shows as a ClassCastException at that assignment.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The main screen's add button, the chooser's item key, then the screen the main screen opens for it. */
    private <T extends Activity> T openEditor(int key) throws Exception {
        MainCalendarActivity main = Robolectric.buildActivity(MainCalendarActivity.class).setup().get();
        // A new main screen on each call; its add button starts the chooser, AddEventActivity.
        main.findViewById(R.id.actionbar_rightimagebutton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        AddEventActivity add = start(chooser);
        final ViewGroup grid = (ViewGroup) ((ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking waits until all six items are in the grid; the keys used here are 0 note, 1
        // remind, 2 alarm, 3 backlog, 4 special day and 5 diary.
        await(() -> grid.getChildCount() == 6);
        grid.findViewWithTag(key).performClick();
        await(add::isFinishing);
        // The chooser's result is delivered to the main screen by hand, which then starts the
        // screen for that key: the editor, or the alarm list once an alarm is saved.
        shadowOf(main).receiveResult(chooser, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        return start(shadowOf(main).getNextStartedActivity());
    }

    private <T extends Activity> T open(Class<T> type, String key, Parcelable event) {
        return Robolectric.buildActivity(type, new Intent(app, type).putExtra(key, event)).setup().get();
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

    /** Presses Done and returns the saved event the editor gives back with its result code. */
    private static <T extends Parcelable> T done(Activity editor, int resultCode, String key) {
        click(editor, R.id.actionbar_edit_done);
        // Each kind returns its own code: 1 note, 2 remind, 3 alarm, 4 backlog, 12 special day, 13
        // diary; the parcel is null when the extra is missing.
        assertEquals(resultCode, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent().getParcelableExtra(key);
    }

    /** Turns a wheel of the screen or of the shown sheet to an item, as a finished drag does. */
    private static void spin(Object owner, int wheelId, int index) {
        // An activity owner searches its own window; any other owner makes the latest popup sheet
        // be searched, so it must be that sheet. setCurrentItem alone does not reach the owner, so
        // onScrollingFinished is called directly and the owner must implement
        // OnWheelScrollListener.
        View root = owner instanceof Activity ? ((Activity) owner).getWindow().getDecorView() : sheet().getContentView();
        WheelView wheel = (WheelView) root.findViewById(wheelId);
        wheel.setCurrentItem(index);
        ((OnWheelScrollListener) owner).onScrollingFinished(wheel);
    }

    private static PopupWindow sheet() {
        // The popup most recently shown in the application, whichever screen opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void sheetDone() {
        sheet().getContentView().findViewById(R.id.sheet_done_button).performClick();
    }

    /** Presses the confirm button of the latest alert dialog. */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button).performClick();
    }

    /** Asserts that the row of a table with this id holds the "column=value;" text. */
    private void has(String table, String id, String part) {
        // The row becomes column=value; pairs in column order and part must occur in that text, so
        // several pairs match only if their columns are adjacent: title=周会;content=带上周报; needs
        // content right after title. With no row for the id the text is empty and the assertion
        // fails.
        try (Cursor c = new DBO(app).getReadableDatabase().rawQuery("select * from " + table + " where id = ?", new String[]{id})) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) {
                b.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(';');
            }
            assertTrue(b.toString(), b.toString().contains(part));
        }
    }

    private ShadowAlarmManager.ScheduledAlarm alarmOf(String kind) {
        // For kind REMIND the action is com.dalvetia.calendar.action.REMIND_ALERT; null means no
        // alarm is scheduled for it.
        return alarmFor("com.dalvetia.calendar.action." + kind + "_ALERT");
    }

    @Test
    public void noteAddShowEditDelete() throws Exception {
        AddEventNoteActivity editor = openEditor(0);
        type(editor, R.id.add_event_note_title, "周会");
        // Key 0 opens the note editor; Done with only a title must show the toast and leave it
        // open.
        click(editor, R.id.actionbar_edit_done);
        // a title without content is refused
        assertEquals(app.getString(R.string.note_content_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        type(editor, R.id.add_event_note_content, "带上周报");
        Note note = done(editor, 1, "note");
        has("note", note.getId(), "title=周会;content=带上周报;");

        ShowEventNoteActivity viewer = open(ShowEventNoteActivity.class, "note", note);
        assertEquals("周会", text(viewer, R.id.show_event_note_title));
        assertEquals("带上周报", text(viewer, R.id.show_event_note_content));
        click(viewer, R.id.actionbar_show_event_edit);
        // Editing from the viewer: the editor's saved note is passed back with code 1, which
        // finishes the viewer.
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        AddEventNoteActivity editor2 = start(edit);
        type(editor2, R.id.add_event_note_content, "带上月报");
        shadowOf(viewer).receiveResult(edit, 1, new Intent().putExtra("note", (Note) done(editor2, 1, "note")));
        assertTrue(viewer.isFinishing());
        has("note", note.getId(), "content=带上月报;");

        viewer = open(ShowEventNoteActivity.class, "note", note);
        // The viewer holds the note as first saved; deleting leaves the row in place, marked
        // is_delete=1.
        click(viewer, R.id.actionbar_rightimagebutton);
        confirm();
        assertEquals(1, shadowOf(viewer).getResultCode());
        has("note", note.getId(), "is_delete=1");
    }

    @Test
    public void noteUndoBringsBackTheTextTypedOver() throws Exception {
        AddEventNoteActivity editor = openEditor(0);
        EditText content = (EditText) editor.findViewById(R.id.add_event_note_content);
        // Two edits: the insert gives 带上周报, then replacing characters 2 to 4 (周报) gives 带上月报. Undo
        // reverts only the replace, redo applies it again, and two more undos revert the replace
        // and the insert, leaving the field empty.
        content.getText().insert(0, "带上周报");
        content.getText().replace(2, 4, "月报");
        click(editor, R.id.actionbar_edit_undo);
        assertEquals("带上周报", content.getText().toString());
        click(editor, R.id.actionbar_edit_redo);
        assertEquals("带上月报", content.getText().toString());
        click(editor, R.id.actionbar_edit_undo);
        click(editor, R.id.actionbar_edit_undo);
        assertEquals("", content.getText().toString());
    }

    @Test
    public void remindKeepsItsLunarDateAheadTimeAndRepeat() throws Exception {
        AddEventRemindActivity editor = openEditor(1);
        type(editor, R.id.add_event_remind_content, "拜年");
        // Key 1 opens the remind editor; the date sheet is kept because spin needs that sheet as
        // owner.
        click(editor, R.id.add_event_time_button);
        Object dates = sheet();
        // Switching to lunar first makes the lunar wheels the ones turned.
        sheet().getContentView().findViewById(R.id.sheet_datetime_select_segment_button_lunar).performClick();
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // The year wheel starts at 1901, so next year is index nextYear - 1901; month and day
        // index 0 are the first lunar month and day, and hour index 8 is stored as hour 8, as the
        // check on the stored remind shows.
        spin(dates, R.id.sheet_datetime_select_lyear, nextYear - 1901);
        spin(dates, R.id.sheet_datetime_select_lmonth, 0);
        spin(dates, R.id.sheet_datetime_select_ldate, 0);
        spin(dates, R.id.sheet_datetime_select_hour, 8);
        sheetDone();
        assertEquals(app.getString(R.string.lunar), text(editor, R.id.add_event_time_title));
        assertTrue(text(editor, R.id.add_event_time_date).startsWith(nextYear + "年正月初一"));
        click(editor, R.id.add_event_aheadtime_button);
        // Ahead-time day index 1 is stored as ahead_time 86400000 ms, one day, with
        // ahead_time_type 3; repeat-type index 1 is stored as Repeat.TYPE_1.
        spin(sheet(), R.id.sheet_remind_select_day, 1);
        sheetDone();
        click(editor, R.id.add_event_repeat_button);
        spin(sheet(), R.id.sheet_repeat_select_type, 1);
        sheetDone();
        Remind remind = done(editor, 2, "remind");
        has("remind", remind.getId(), "remind_time_status=0;ahead_time=86400000;ahead_time_type=3;repeat_type=" + Repeat.TYPE_1 + ";");
        assertNotNull(alarmOf("REMIND"));

        // back from the database into the editor as chosen
        Remind stored = new RemindDao(app).selectFuzzy("拜年").get(0);
        Calendate date = stored.getCalendate();
        // Lunar year, month, day and hour are compared as one concatenated string.
        assertEquals(nextYear + "正月初一8", date.getiYear() + date.getlMonth() + date.getlDate() + date.getCalendar().get(Calendar.HOUR_OF_DAY));
        AddEventRemindActivity editor2 = open(AddEventRemindActivity.class, "remind", stored);
        assertEquals(app.getString(R.string.lunar), text(editor2, R.id.add_event_time_title));
        // The repeat title shows the Repeat.TYPE_1 value itself.
        assertEquals(Repeat.TYPE_1, text(editor2, R.id.add_event_repeat_title));
        type(editor2, R.id.add_event_remind_content, "拜大年");
        stored = done(editor2, 2, "remind");
        has("remind", remind.getId(), "content=拜大年;");

        // deleted as the lists delete it: the alarm goes too
        stored.setIsDelete(true);
        // Marking it deleted through EventHelper keeps the row with is_delete=1 and cancels its
        // REMIND alarm.
        EventHelper.updateRemind(app, stored);
        has("remind", remind.getId(), "is_delete=1");
        assertNull(alarmOf("REMIND"));
    }

    @Test
    public void weeklyAlarmRingsOnTheChosenWeekdayWithTheChosenRingtone() throws Exception {
        AddEventAlarmActivity editor = openEditor(2);
        // Key 2 opens the alarm editor, whose hour and minute wheels sit on the screen, so the
        // editor is the owner; indexes 23 and 59 are stored as 23:59.
        spin(editor, R.id.add_event_alarm_select_hour, 23);
        spin(editor, R.id.add_event_alarm_select_minute, 59);
        // weekly on the day after tomorrow: the time has not passed today, but today is not that day
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 2);
        int weekday = later.get(Calendar.DAY_OF_WEEK);
        click(editor, R.id.add_event_repeat_button);
        Object repeats = sheet();
        spin(repeats, R.id.sheet_repeat_select_type, 1);
        // The weekday wheel starts on Monday: Calendar's DAY_OF_WEEK runs 1 for Sunday to 7 for
        // Saturday, and (weekday + 5) % 7 maps Monday 2 to 0, Saturday 7 to 5 and Sunday 1 to 6.
        // The row stores the Calendar weekday as repeat_interval, and type index 1 on this sheet
        // is stored as Repeat.TYPE_3.
        spin(repeats, R.id.sheet_repeat_select_interval, (weekday + 5) % 7);
        sheetDone();

        click(editor, R.id.add_event_ringtone_button);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        RingtoneActivity ringtones = start(pick);
        ListView list = (ListView) ringtones.findViewById(R.id.ringtone_list);
        // Position 1, the second tone, is titled 闹铃2 by Media and stored as ringtone_position 1;
        // after finish the result is passed back by hand.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ringtones.finish();
        shadowOf(editor).receiveResult(pick, 0, shadowOf(ringtones).getResultIntent());
        assertEquals("闹铃2", text(editor, R.id.add_event_ringtone_title));

        Alarm alarm = done(editor, 3, "alarm");
        has("alarm", alarm.getId(), "_hour=23;_minute=59;repeat_type=" + Repeat.TYPE_3 + ";repeat_interval=" + weekday + ";");
        has("alarm", alarm.getId(), "ringtone_position=1;");
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(alarm.computeAlarmMillis());
        assertEquals(weekday, ring.get(Calendar.DAY_OF_WEEK));
        // The scheduled alarm counts in elapsed realtime, so its delay from now is compared with
        // the delay to the computed ring time in wall-clock millis, allowing one minute.
        long delay = alarmOf("ALARM").triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue(Math.abs(delay - (ring.getTimeInMillis() - System.currentTimeMillis())) < 60000);

        // with an alarm saved, the chooser opens the alarm list
        assertTrue(openEditor(2) instanceof EventAlarmListActivity);

        AddEventAlarmActivity editor2 = open(AddEventAlarmActivity.class, "alarm", alarm);
        assertEquals("闹铃2", text(editor2, R.id.add_event_ringtone_title));
        click(editor2, R.id.add_event_toggle_button);
        alarm = done(editor2, 3, "alarm");
        // After the toggle is clicked, the saved row holds these four flags in this column order.
        has("alarm", alarm.getId(), "is_on=1;is_upload=0;is_delete=0;ignore_holiday=1;");

        // switched off, then deleted, as the alarm list does it
        alarm.setOn(false);
        // Switched off, its ALARM alarm is cancelled; deleting then keeps the row with
        // is_delete=1.
        EventHelper.updateAlarm(app, alarm);
        assertNull(alarmOf("ALARM"));
        alarm.setIsDelete(true);
        EventHelper.updateAlarm(app, alarm);
        has("alarm", alarm.getId(), "is_delete=1");
    }

    private static View backlogRow(Activity editor, int position, int id) {
        // Idling 50 ms first lets the list lay out rows added by the previous step; position
        // counts laid-out child views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return ((ListView) editor.findViewById(R.id.add_event_backlog_list)).getChildAt(position).findViewById(id);
    }

    @Test
    public void backlogAddCompleteEmpty() throws Exception {
        AddEventBacklogActivity editor = openEditor(3);
        // Key 3 opens the backlog editor; Done with no item text is refused with a toast.
        click(editor, R.id.actionbar_edit_done);
        assertEquals(app.getString(R.string.enter_backlog_content_hint), ShadowToast.getTextOfLatestToast());
        EditText first = (EditText) backlogRow(editor, 0, R.id.item_add_backlog_list_edit);
        first.setText("买菜");
        // Done on the keyboard of the first row adds the second row filled next, so two items are
        // saved.
        first.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ((EditText) backlogRow(editor, 1, R.id.item_add_backlog_list_edit)).setText("洗衣");
        Backlog backlog = done(editor, 4, "backlog");
        has("backlog", backlog.getId(), "is_delete=0");
        assertEquals(2, new BacklogDao(app).select().get(0).getBacklogItems().size());

        AddEventBacklogActivity editor2 = open(AddEventBacklogActivity.class, "backlog", backlog);
        backlogRow(editor2, 0, R.id.item_add_backlog_list_checkbox).performClick();
        done(editor2, 4, "backlog");
        // Read back with selectWithEnd, only the first item, whose checkbox was clicked, is
        // complete.
        backlog = new BacklogDao(app).selectWithEnd().get(0);
        assertTrue(backlog.getBacklogItems().get(0).isComplete());
        assertFalse(backlog.getBacklogItems().get(1).isComplete());

        // every item removed, then back: the unsaved change is offered for saving, which deletes it
        AddEventBacklogActivity editor3 = open(AddEventBacklogActivity.class, "backlog", backlog);
        // Row 0's close button twice: after the first item goes, the second moves up to position
        // 0, so both are removed.
        backlogRow(editor3, 0, R.id.item_add_backlog_list_closebutton).performClick();
        backlogRow(editor3, 0, R.id.item_add_backlog_list_closebutton).performClick();
        // Back with unsaved changes shows a dialog and keeps the editor open; confirming saves,
        // and with no items left the row is marked deleted.
        editor3.onBackPressed();
        assertFalse(editor3.isFinishing());
        confirm();
        assertTrue(editor3.isFinishing());
        has("backlog", backlog.getId(), "is_delete=1");
    }

    @Test
    public void specialDayAddEditDelete() throws Exception {
        AddEventSpecialDayActivity editor = openEditor(4);
        // Key 4 opens the special-day editor; the memorial segment is stored as type 3, and the
        // birthday segment later as type 1 with the second field as phone.
        editor.getZPActionBar().findViewById(R.id.actionbar_segment_edit_memorial).performClick();
        type(editor, R.id.add_event_label_content, "结婚纪念日");
        click(editor, R.id.add_event_time_button);
        // Year index next year - 1901, the wheel starting at 1901, puts the date in the coming
        // year; a SPECIAL_DAY alarm must then be scheduled.
        spin(sheet(), R.id.sheet_datetime_select_year, Calendar.getInstance().get(Calendar.YEAR) + 1 - 1901);
        sheetDone();
        SpecialDay day = done(editor, 12, "special_day");
        has("special_day", day.getId(), "type=3;content=结婚纪念日;");
        assertNotNull(alarmOf("SPECIAL_DAY"));

        AddEventSpecialDayActivity editor2 = open(AddEventSpecialDayActivity.class, "special_day", day);
        assertEquals("结婚纪念日", text(editor2, R.id.add_event_label_content));
        editor2.getZPActionBar().findViewById(R.id.actionbar_segment_edit_birthday).performClick();
        type(editor2, R.id.add_event_label_content, "小明");
        type(editor2, R.id.add_event_label_content2, "13800000000");
        day = done(editor2, 12, "special_day");
        has("special_day", day.getId(), "type=1;content=小明;phone=13800000000;");

        day.setIsDelete(true);
        // Deleting through EventHelper keeps the row with is_delete=1 and cancels the SPECIAL_DAY
        // alarm.
        EventHelper.updateSpecialDay(app, day);
        has("special_day", day.getId(), "is_delete=1");
        assertNull(alarmOf("SPECIAL_DAY"));
    }

    @Test
    public void diaryAddShowEditDelete() throws Exception {
        AddEventDiaryActivity editor = openEditor(5);
        // Key 5 opens the diary editor; Done with empty content is refused with a toast.
        click(editor, R.id.actionbar_edit_done);
        assertEquals(app.getString(R.string.diary_content_not_null), ShadowToast.getTextOfLatestToast());
        type(editor, R.id.add_event_diary_content, "今天去爬山");
        // Mood grid position 1 is stored as mood 2 and shown by the viewer as the happy mood text.
        click(editor, R.id.add_event_diary_mood_btn);
        ((GridView) sheet().getContentView().findViewById(R.id.popup_mood_grid)).performItemClick(null, 1, 1);
        // The location is put in preferences before the button is pressed; the wait ends once the
        // label stops showing get_location, and the saved location is city, district and weather
        // text: 北京 北京 晴.
        Preferences.put(app, "location_name", "北京");
        Preferences.put(app, "location_district", "北京");
        click(editor, R.id.event_bar_location_btn);                  // no weather yet: it is fetched
        await(() -> !text(editor, R.id.event_bar_location_text).equals(app.getString(R.string.get_location)));
        Diary diary = done(editor, 13, "diary");
        has("diary", diary.getId(), "location=北京 北京 晴;");
        has("diary", diary.getId(), "content=今天去爬山;");
        has("diary", diary.getId(), "mood=2;");

        ShowEventDiaryActivity viewer = open(ShowEventDiaryActivity.class, "diary", diary);
        assertEquals("今天去爬山", text(viewer, R.id.show_event_diary_content));
        assertEquals(app.getString(R.string.mood_happy), text(viewer, R.id.show_event_diary_mood_text));
        click(viewer, R.id.actionbar_show_event_edit);
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        AddEventDiaryActivity editor2 = start(edit);
        type(editor2, R.id.add_event_diary_content, "今天去爬香山");
        // As for notes, the edited diary passed back with code 13 finishes the viewer.
        shadowOf(viewer).receiveResult(edit, 13, new Intent().putExtra("diary", (Diary) done(editor2, 13, "diary")));
        assertTrue(viewer.isFinishing());
        has("diary", diary.getId(), "content=今天去爬香山;");

        viewer = open(ShowEventDiaryActivity.class, "diary", diary);
        // Deleting from the viewer returns code 13 and keeps the row with is_delete=1.
        click(viewer, R.id.actionbar_rightimagebutton);
        confirm();
        assertEquals(13, shadowOf(viewer).getResultCode());
        has("diary", diary.getId(), "is_delete=1");
    }

    @Test
    public void pictureUploadedInsertedShownBrowsedAndSaved() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 1200 by 800 PNG is served as image id 1, the one photo row Media lists.
        ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"),
                () -> new ByteArrayInputStream(png.toByteArray()));
        AddEventNoteActivity editor = start(new Intent(app, AddEventNoteActivity.class));
        click(editor, R.id.event_bar_image_btn);
        Intent choose = shadowOf(editor).getNextStartedActivity();
        ImageChooseActivity chooser = start(choose);
        GridView grid = (GridView) chooser.findViewById(R.id.image_choose_grid);
        // Grid position 1 is picked and the chooser's result delivered by hand; the img tag
        // reaches the note content only later, so it is awaited.
        grid.performItemClick(null, 1, 0);
        shadowOf(editor).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        final ZPComplexEditText content = (ZPComplexEditText) editor.findViewById(R.id.add_event_note_content);
        await(() -> content.getText2().toString().contains("<img"));
        String html = content.getText2().toString();
        // The URL is cut from just after src=" to just after .jpeg: adding 5 to the index of
        // .jpeg" covers the five characters .jpeg and stops before the quote.
        String url = html.substring(html.indexOf("src=\"") + 5, html.indexOf(".jpeg\"") + 5);
        assertTrue(url, url.startsWith(Urls.BCEBOS + "image/"));
        // the stand-in object store holds the upload under that key
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        Note note = done(editor, 1, "note");
        has("note", note.getId(), url);

        ShowEventNoteActivity viewer = open(ShowEventNoteActivity.class, "note", note);
        final TextView shown = (TextView) viewer.findViewById(R.id.show_event_note_content);
        final ImageSpan[] image = new ImageSpan[1];
        // The wait ends when the first span's drawable is a BitmapDrawable; the array keeps that
        // span for the source check.
        await(() -> (image[0] = ((Spanned) shown.getText()).getSpans(0, 1, ImageSpan.class)[0]).getDrawable() instanceof BitmapDrawable);
        assertEquals(url, image[0].getSource());
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (2, 2), over the image at the start of the text, then
        // idling runs the click, which starts the browser with the urls array and the index of the
        // tapped image.
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent browse = shadowOf(viewer).getNextStartedActivity();
        assertEquals(url, browse.getStringArrayExtra("urls")[browse.getIntExtra("index", -1)]);

        final ImageBrowserActivity browser = start(browse);
        assertEquals("1/1", text(browser, R.id.image_browser_number));
        // Saving waits until the browser's image view has a tag set.
        await(() -> browser.findViewById(R.id.item_image_browser_image).getTag() != null);
        click(browser, R.id.image_browser_save);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceIsAppendedToANoteAndParsedIntoARemind() throws Exception {
        // The recognised text for this test comes from this property, which the @After method
        // clears.
        System.setProperty("stub.speech.text", "明天 下午 3 点 提醒 我 开会");
        AddEventNoteActivity note = start(new Intent(app, AddEventNoteActivity.class));
        click(note, R.id.event_bar_voice_btn);
        click(note, R.id.event_bar_voice_record_btn);
        await(() -> text(note, R.id.add_event_note_content).length() > 0);
        // The voice text is appended with a full-width comma.
        assertEquals("明天 下午 3 点 提醒 我 开会，", text(note, R.id.add_event_note_content));
        // an opened note takes the voice before any field is tapped
        AddEventNoteActivity opened = start(new Intent(app, AddEventNoteActivity.class).putExtra("note", new Note("周会", "带上周报")));
        click(opened, R.id.event_bar_voice_btn);
        click(opened, R.id.event_bar_voice_record_btn);
        // The opened note already holds four characters, so the wait is for more than four.
        await(() -> text(opened, R.id.add_event_note_content).length() > 4);
        assertEquals("带上周报明天 下午 3 点 提醒 我 开会，", text(opened, R.id.add_event_note_content));

        AddEventRemindActivity editor = start(new Intent(app, AddEventRemindActivity.class));
        // The voice button starts VoiceRemindActivity, which finishes by itself; its result,
        // delivered by hand, sets the content to 开会, the date to tomorrow and the time to 15:00
        // from 下午 3 点.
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
        Remind remind = done(editor, 2, "remind");
        has("remind", remind.getId(), "content=开会;");
        // an afternoon without an hour keeps the default hour
        Calendar afternoon = Calendar.getInstance();
        afternoon.setTimeInMillis(VoiceHelper.parserTime("明天 下午 提醒 我 开会"));
        assertEquals(10, afternoon.get(Calendar.HOUR_OF_DAY));
    }
}
