/*
 * Robolectric tests that store events through the DAOs or EventHelper, build the list, search and
 * manager activities from intents, run the main looper, and then assert on the text the rendered
 * views show. Each test seeds its own rows and then drives the screen as a user would: scrolling,
 * ticking a checkbox, picking a popup item, typing a query, or clicking and long-clicking a row.
 * Views are read through texts, which flattens every visible TextView into one string with each
 * text between bars. A pattern like "|title|" therefore matches one whole text, while a bare
 * substring can match inside longer content. The sync test also goes through EventTask and the
 * application's receive listeners to check upload, download and deletion across a local wipe.
 */
package com.dalvetia.calendar;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetia.calendar.activity.EventManagerActivity;
import com.dalvetia.calendar.activity.EventSearchActivity;
import com.dalvetia.calendar.activity.EventSingleListActivity;
import com.dalvetia.calendar.activity.EventTabListActivity;
import com.dalvetia.calendar.activity.ShowEventNoteActivity;
import com.dalvetia.calendar.activity.WebBrowserActivity;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.AheadTime;
import com.dalvetia.calendar.bean.event.Collection;
import com.dalvetia.calendar.bean.event.Diary;
import com.dalvetia.calendar.bean.event.Note;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.Repeat;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.dao.CollectionDao;
import com.dalvetia.calendar.dao.DiaryDao;
import com.dalvetia.calendar.dao.NoteDao;
import com.dalvetia.calendar.dao.RemindDao;
import com.dalvetia.calendar.dao.SpecialDayDao;
import com.dalvetia.calendar.fragment.EventNoteListFragment;
import com.dalvetia.calendar.fragment.EventRemindListFragment;
import com.dalvetia.calendar.task.EventTask;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventListTest extends AppTest {

    /**
     * The application instance is the Context for the DAOs, intents, helpers and preference calls
     * in this class.
     */
    private final MyApplication app = MyApplication.sharedApplication();

    @Test
    public void tabsListStoredEventsWithPagingAndShowPrevious() {
        // Sixteen notes is one more than a first page holds, so seeing both the first and the
        // sixteenth title proves a second page was loaded.
        for (int i = 1; i <= 16; i++) new NoteDao(app).insert(new Note("笔记" + i, "内容" + i));
        // These reminds are due one day (86,400,000 ms) before and after now; the past one should
        // stay hidden until the show-previous checkbox is ticked.
        new RemindDao(app).insert(remind("昨天的提醒", -86400000L));
        new RemindDao(app).insert(remind("明天的提醒", 86400000L));
        // The tab ids pick the four tabs, and position 0 opens the note tab first; setup() carries
        // the activity through create, start and resume so its fragments exist.
        EventTabListActivity tabs = Robolectric.buildActivity(EventTabListActivity.class, new Intent(app, EventTabListActivity.class)
                .putExtra("ids", new String[]{"note", "remind", "alarm", "backlog"}).putExtra("position", 0)).setup().get();
        idle();
        // 16 notes: the first page holds 15, the next page comes when the list is scrolled to its end
        View noteTab = fragment(tabs, EventNoteListFragment.class);
        ListView noteList = (ListView) noteTab.findViewById(R.id.fragment_event_list);
        // Selecting the last row scrolls the list to its end, which triggers loading of the next
        // page; idle then lets that load and the layout run.
        noteList.setSelection(noteList.getCount() - 1);
        idle();
        String notes = texts(noteTab);
        assertTrue(notes, notes.contains("|笔记1|") && notes.contains("|笔记16|"));
        // fragment returns null when no attached fragment matches, so this line relies on the
        // remind fragment being attached although its tab is not the selected one.
        View reminds = fragment(tabs, EventRemindListFragment.class);
        assertTrue(texts(reminds).contains("|明天的提醒|"));
        assertFalse(texts(reminds).contains("|昨天的提醒|"));
        ((CheckBox) reminds.findViewById(R.id.item_event_list_previous_checkbox)).performClick();
        // After the click, idle lets the list reload before its text is read again.
        idle();
        assertTrue(texts(reminds).contains("|昨天的提醒|"));
    }

    @Test
    public void singleListShowsSpecialDaysAndDiaries() {
        // Rows go in before single() builds the activity, so the list has them when it loads at
        // setup, with no refresh needed.
        new SpecialDayDao(app).insert(new SpecialDay(1, "妈妈生日", "13800000000", new Calendate(System.currentTimeMillis() + 86400000L),
                Calendate.STATUS_SOLAR, new AheadTime(AheadTime.ON_TIME, 0), new Repeat(Repeat.TYPE_1, 0, "")));
        new DiaryDao(app).insert(new Diary(null, "今天去爬山", new Calendate(), Calendate.STATUS_SOLAR, "北京", 2));
        // The special day is matched as a whole text between bars, while the diary content is
        // matched as a substring and may sit inside a longer text view.
        assertTrue(texts(single("special_day").findViewById(R.id.event_single_list_fragment)).contains("|妈妈生日|"));
        assertTrue(texts(single("diary").findViewById(R.id.event_single_list_fragment)).contains("今天去爬山"));
    }

    @Test
    public void managerGroupsAWeeksEvents() {
        // Today, truncated to the date, serves both as the manager's reference day and as the base
        // for the note dated eight days back.
        Calendar today = CalendarUtil.getCalendarAccurateToDate();
        new NoteDao(app).insert(new Note(UUID.randomUUID().toString(), false, false, new Date(), false, "本周笔记", "内容"));
        // Eight days (8 × 86,400,000 ms) before today's midnight lies outside any seven-day week
        // that contains today, so the week view must leave this note out.
        new NoteDao(app).insert(new Note(UUID.randomUUID().toString(), false, false, new Date(today.getTimeInMillis() - 8 * 86400000L), false, "上上周笔记", "内容"));
        new DiaryDao(app).insert(new Diary(null, "本周日记", new Calendate(), Calendate.STATUS_SOLAR, "", 1));
        EventManagerActivity manager = Robolectric.buildActivity(EventManagerActivity.class, new Intent(app, EventManagerActivity.class)
                .putExtra("calendate", new Calendate(today))).setup().get();
        // the right button offers day, week, month, year and all; pick the week
        manager.getZPActionBar().getRightButton().performClick();
        // The popup's text list is taken from the latest popup window Robolectric recorded; item 1
        // is the week, in the order of choices given above.
        ListView orders = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_text_list);
        shadowOf(orders).performItemClick(1);
        idle();
        String shown = texts(manager.findViewById(R.id.event_manager_pull_refresh_list));
        assertTrue(shown, shown.contains("|本周笔记|") && shown.contains("本周日记"));
        assertFalse(shown.contains("|上上周笔记|"));
        // The choice is persisted as order 1 (week); the default of 2 passed to getInt would be
        // returned if nothing had been written.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("event_manager_order", 2));
    }

    @Test
    public void managerMonthAndYearIncludeTheirLastDay() {
        // At 18:00 on the year's last day, the diary would be missed by a month or year range that
        // ended at the start of that day.
        Calendar day = Calendar.getInstance();
        day.set(2016, Calendar.DECEMBER, 31, 18, 0, 0);
        new DiaryDao(app).insert(new Diary(null, "年末日记", new Calendate(day), Calendate.STATUS_SOLAR, "", 1));
        // The reference day is 5 December 2016, and 31 December lies in its month and its year but
        // not in its week.
        day.set(2016, Calendar.DECEMBER, 5, 0, 0, 0);
        // Orders 2 and 3 are month and year, following the day, week, month, year list in which
        // week is 1.
        for (int order : new int[]{2, 3}) {
            // The order is written before each build so that the activity reads it at setup.
            Preferences.put(app, "event_manager_order", order);
            EventManagerActivity manager = Robolectric.buildActivity(EventManagerActivity.class, new Intent(app, EventManagerActivity.class)
                    .putExtra("calendate", new Calendate(day))).setup().get();
            assertTrue(texts(manager.findViewById(R.id.event_manager_pull_refresh_list)).contains("年末日记"));
        }
    }

    @Test
    public void searchFindsANoteByAWordOfItsText() {
        // Only the first note's content contains the query, so a text search must return it and
        // not the second note.
        new NoteDao(app).insert(new Note("购物", "买牛奶和面包"));
        new NoteDao(app).insert(new Note("工作", "写周报"));
        EventSearchActivity search = Robolectric.buildActivity(EventSearchActivity.class, new Intent(app, EventSearchActivity.class)
                .putExtra("event", "note")).setup().get();
        ((EditText) search.findViewById(R.id.actionbar_search_edittext)).setText("牛奶");
        // Setting the text alone starts the search, with no submit action; idle lets it run and
        // the results lay out.
        idle();
        ListView results = (ListView) search.findViewById(R.id.event_search_list);
        String shown = texts(results);
        assertTrue(shown, shown.contains("|购物|"));
        assertFalse(shown.contains("|工作|"));
        // Clicking the first result must start the note detail activity; getNextStartedActivity
        // returns the intent the shadow recorded.
        shadowOf(results).performItemClick(0);
        assertEquals(ShowEventNoteActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collectionOpensInTheWebBrowserAndIsDeleted() {
        // EventHelper is used here rather than the DAO, so the app's own save path for collections
        // is exercised.
        EventHelper.addCollection(app, new Collection(UUID.randomUUID().toString(), false, false, "n1", "春季新闻",
                "http://news.example/1.html", "http://news.example/1.jpg", "头条", new Date()));
        EventSingleListActivity list = single("collection");
        ListView rows = (ListView) list.findViewById(R.id.collection_list);
        assertTrue(texts(rows).contains("|春季新闻|"));
        shadowOf(rows).performItemClick(0);
        Intent browser = shadowOf(list).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://news.example/1.html", browser.getStringExtra("url_key"));
        assertEquals("春季新闻", browser.getStringExtra("news_text_key"));
        // The long-click listener is called directly with row 0's view; it opens a confirm dialog
        // whose button performs the deletion.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button).performClick();
        idle();
        assertFalse(texts(rows).contains("|春季新闻|"));
        // Checking the DAO as well shows that the row left the database, not just the adapter.
        assertEquals(0, new CollectionDao(app).select(15, 0).size());
    }

    @Test
    public void loggedInSyncUploadsDownloadsAndKeepsDeletions() throws Exception {
        // A fresh random user id keeps this run's cloud data apart from that of earlier runs.
        Preferences.put(app, "user_id", "sync-" + UUID.randomUUID());
        app.resetLoginState();
        // each save backs up its own kind
        Note note = new Note("云笔记", "同步的内容");
        EventHelper.addNote(app, note);
        Remind remind = remind("云提醒", 86400000L);
        EventHelper.addRemind(app, remind);
        // Notes and reminds saved through EventHelper upload on their own, and the test waits
        // until neither DAO has rows left to upload.
        waitFor(() -> new NoteDao(app).selectNotUpload().isEmpty() && new RemindDao(app).selectNotUpload().isEmpty());
        // The diary goes straight through the DAO, so only the pull to refresh on the tab list
        // below uploads it.
        new DiaryDao(app).insert(new Diary(null, "云日记", new Calendate(), Calendate.STATUS_SOLAR, "", 1));
        EventTabListActivity tabs = Robolectric.buildActivity(EventTabListActivity.class, new Intent(app, EventTabListActivity.class)
                .putExtra("ids", new String[]{"note", "remind", "alarm", "backlog"}).putExtra("position", 0)).setup().get();
        // Pulling the refresh layout is what uploads the diary; the next wait checks that its
        // pending upload clears.
        pull(tabs.findViewById(R.id.event_tab_list_pull_refresh_layout));
        waitFor(() -> new DiaryDao(app).selectNotUpload().isEmpty());
        // A full sync here makes the server hold all three events before the local wipe.
        sync();

        // a fresh install of the same user: nothing local, no alarm set
        EventHelper.clearAll(app);
        // clearAll must also cancel the pending remind alarm, so any alarm found later can only
        // come from downloaded data.
        assertNull(remindAlarm());
        sync();
        assertEquals("云笔记", new NoteDao(app).selectFuzzy("同步").get(0).getTitle());
        assertEquals("云日记", new DiaryDao(app).selectFuzzy("云日记").get(0).getContent());
        // The downloaded remind gets its alert scheduled again, carrying the same content.
        assertEquals("云提醒", remindAlarm());

        // The note is reloaded from the database so that the deletion applies to the downloaded
        // row.
        note = new NoteDao(app).selectFuzzy("同步").get(0);
        note.setIsDelete(true);
        EventHelper.updateNote(app, note);
        sync();
        // After another sync, the deleted note must not come back from the server.
        assertTrue(new NoteDao(app).selectFuzzy("同步").isEmpty());
    }

    /**
     * Runs one full event sync and waits for its completion callback; an error callback throws an
     * AssertionError carrying the message.
     */
    private void sync() throws Exception {
        drain();
        // A one-element array lets the anonymous listener set a flag that the lambda passed to
        // waitFor can read, since captured locals must be effectively final.
        final boolean[] done = new boolean[1];
        MyApplication.OnEventReceiveListener listener = new MyApplication.OnEventReceiveListener() {
            public void onEventReceive() {
                done[0] = true;
            }

            public void onEventReceiveError(String msg) {
                throw new AssertionError(msg);
            }
        };
        // The listener is registered before the sync starts so the completion cannot be missed,
        // and removed afterwards so it does not fire during later syncs.
        app.addOnEventReceiveListeners(listener);
        EventTask.synchEvent(app);
        waitFor(() -> done[0]);
        app.removeOnEventReceiveListeners(listener);
    }

    /** Runs the main looper over the next frames, so new views are laid out. */
    private static void idle() {
        // idleFor advances the paused main looper's clock by one second and runs the tasks posted
        // up to that time, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The content of the remind whose alert is set, or null. */
    private String remindAlarm() {
        // The remind alert is found by the action of its scheduled pending intent.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor("com.dalvetia.calendar.action.REMIND_ALERT");
        if (alarm == null) {
            return null;
        }
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // The bundle needs the app's class loader before getParcelable, or the Remind parcelable
        // cannot be unmarshalled.
        intent.getBundleExtra("bundle").setClassLoader(Remind.class.getClassLoader());
        return ((Remind) intent.getBundleExtra("bundle").getParcelable("event")).getContent();
    }

    private EventSingleListActivity single(String id) {
        // Builds the single-list activity for one event kind id, then idles so its list is filled
        // before the caller reads it.
        EventSingleListActivity a = Robolectric.buildActivity(EventSingleListActivity.class,
                new Intent(app, EventSingleListActivity.class).putExtra("id", id)).setup().get();
        idle();
        return a;
    }

    /**
     * Builds a solar-calendar remind due fromNow milliseconds after the current time, alerting on
     * time, with a default Repeat.
     */
    private static Remind remind(String content, long fromNow) {
        return new Remind(content, new Calendate(System.currentTimeMillis() + fromNow), Calendate.STATUS_SOLAR,
                new AheadTime(AheadTime.ON_TIME, 0), new Repeat());
    }

    private static View fragment(FragmentActivity activity, Class<?> type) {
        // Returns the view of the first attached fragment of the given type, or null when none
        // matches, which makes the caller fail with a NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        return null;
    }

    /** Every text the view shows, each followed by "|". */
    private static String texts(View view) {
        // The leading bar bounds even the first text on both sides, so "|x|" matches any whole
        // text.
        StringBuilder sb = new StringBuilder("|");
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Invisible or gone views are skipped together with their whole subtrees, so text in a
        // collapsed section never counts as shown.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as EditText and CheckBox contribute their text here as well.
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('|');
        // Children are visited depth first, in child order, so texts appear in layout order.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
    }
}
