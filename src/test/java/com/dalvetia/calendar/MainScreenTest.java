/*
 * Drives the main calendar screen through Robolectric: each test seeds the data it needs
 * (holidays, notes, reminders, login preferences), builds a fresh MainCalendarActivity with
 * main(), then acts on its views and checks the action-bar date, the day-list rows, toasts or the
 * activities it starts. The private helpers turn a date-dialog wheel, find a month page among the
 * pager's attached children, send a down/up touch pair, and fetch and click a day-list row by its
 * item id. Data must be written before main() because the activity reads it during setup, and
 * asynchronous work is awaited with the inherited waitFor.
 */
package com.dalvetia.calendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetia.calendar.activity.AboutDalvetiaActivity;
import com.dalvetia.calendar.activity.CardManagerActivity;
import com.dalvetia.calendar.activity.LunarDetailActivity;
import com.dalvetia.calendar.activity.ToolActivity;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.AheadTime;
import com.dalvetia.calendar.bean.event.Note;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.Repeat;
import com.dalvetia.calendar.bean.response.Holiday;
import com.dalvetia.calendar.dao.HolidayDao;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.widget.ZPCalendarMonthView;
import com.dalvetia.calendar.widget.dialog.ZPDateSelectDialog;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.dalvetia.calendar.AppStart.dayList;
import static com.dalvetia.calendar.AppStart.rows;
import static com.dalvetia.calendar.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are laid
     * out before a test touches them; every call returns a new instance.
     */
    private static MainCalendarActivity main() {
        return Robolectric.buildActivity(MainCalendarActivity.class).setup().get();
    }

    /**
     * Joins the solar and lunar labels with one space, the same shape the tests build from
     * formatSolar("yyyy.MM.dd") and formatLunar().
     */
    private static String actionBarDate(MainCalendarActivity main) {
        return text(main.findViewById(R.id.actionbar_date_solar)) + " " + text(main.findViewById(R.id.actionbar_date_lunar));
    }

    /** Turns a wheel of the date dialog to an item, as a finished scroll does. */
    private static void turn(ZPDateSelectDialog dialog, int wheelId, int item) {
        WheelView wheel = (WheelView) dialog.findViewById(wheelId);
        wheel.setCurrentItem(item);
        // Setting the item does not by itself reach the dialog, so the scroll-finished callback is
        // called directly to make the dialog take up the new value.
        dialog.onScrollingFinished(wheel);
    }

    /**
     * Only pages the pager currently holds as children are searched, so the asked month must be
     * among them; otherwise the AssertionError fails the test.
     */
    private static ZPCalendarMonthView monthView(MainCalendarActivity main, int year, int month) {
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.main_calendar_month_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ZPCalendarMonthView view = (ZPCalendarMonthView) pager.getChildAt(i);
            // month is 1-based while Calendar.MONTH is 0-based: asking for 10 matches MONTH 9.
            if (view.getSelectDate().get(Calendar.YEAR) == year && view.getSelectDate().get(Calendar.MONTH) == month - 1) {
                return view;
            }
        }
        throw new AssertionError("month not shown");
    }

    private static void tap(View view, float x, float y) {
        // Both events share the down time t and the up follows 50 ms later at the same point, so
        // the view sees one short press with no movement.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The day-list row with the given row code, as the list's adapter builds it. */
    private static View row(MainCalendarActivity main, int code) {
        ListView list = dayList(main);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by item id rather than position, so a code still finds its row
            // wherever it sits in the list.
            if (adapter.getItemId(i) == code) {
                // A null convertView makes the adapter build a fresh row; performItemClick then
                // runs the list's click listener, so calling row() is also a tap on that row.
                View row = adapter.getView(i, null, list);
                list.performItemClick(row, i, code);
                return row;
            }
        }
        throw new AssertionError("no row " + code);
    }

    @Test
    public void monthPageShowsLunarFestivalHolidayAndSelectsTappedDay() throws Exception {
        // holidays stored by an earlier start-up sync are read when the app starts
        MyApplication app = MyApplication.sharedApplication();
        new HolidayDao(app).synch(Arrays.asList(new Holiday(1, "2026-10-01", 1)));
        // The order matters: the holiday is stored first, the app's onCreate runs again to read
        // it, and only then is the activity built.
        app.onCreate();
        MainCalendarActivity main = main();
        // jump to lunar 2026 八月廿一 with the date dialog
        main.findViewById(R.id.actionbar_customview).performClick();
        ZPDateSelectDialog dialog = (ZPDateSelectDialog) ShadowDialog.getLatestDialog();
        // Switching to lunar mode first makes the wheels hold lunar years, months and days before
        // they are turned.
        dialog.findViewById(R.id.dialog_date_select_segment_button_lunar).performClick();
        // The year wheel's index is the year minus 1901, so 2026 is item 125; the month and day
        // indices are zero-based, so 7 and 20 pick the eighth month and the 21st day.
        turn(dialog, R.id.dialog_date_select_lyear, 2026 - 1901);
        turn(dialog, R.id.dialog_date_select_lmonth, 7);
        turn(dialog, R.id.dialog_date_select_ldate, 20);
        dialog.findViewById(R.id.dialog_confirm_button).performClick();
        assertEquals("2026.10.01 丙午马年八月廿一", actionBarDate(main));

        ZPCalendarMonthView october = monthView(main, 2026, 10);
        final Bitmap holiday = ((BitmapDrawable) main.getResources().getDrawable(R.mipmap.icon_calendar_holiday)).getBitmap();
        final List<String> drawn = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) and drawBitmap(Bitmap, Rect, RectF,
        // Paint) overloads are overridden, so text or bitmaps drawn through any other overload are
        // painted normally and not recorded.
        october.draw(new Canvas(Bitmap.createBitmap(october.getWidth(), october.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                // A bitmap equal in pixels to the holiday icon is recorded as the mark 休; any
                // other as the plain entry bitmap.
                drawn.add(bitmap.sameAs(holiday) ? "休" : "bitmap");
            }
        });
        // 1 Oct: holiday mark, day number, festival; 2 Oct: lunar day
        assertTrue(drawn.toString(), drawn.containsAll(Arrays.asList("休", "1", "国庆节", "2", "廿二")));

        // October 2026 starts on a Thursday (Sunday first): the 15th is row 2, column 4 of 5 rows
        float cellWidth = october.getWidth() / 7f, cellHeight = october.getMeasuredHeight2() / 5f;
        // With Sunday first, the Thursday the month starts on is column 4 of row 0, so column 4 of
        // row 2 is day 1 + 14 = 15; the offsets 4.5 and 2.5 aim at that cell's centre.
        tap(october, 4.5f * cellWidth, 2.5f * cellHeight);
        assertEquals("2026.10.15 丙午马年九月初六", actionBarDate(main));
        // The tap also moves the day list: its adapter now holds the tapped day.
        assertEquals("2026-10-15", AppStart.adapter(dayList(main)).getCalendate().formatSolar("yyyy-MM-dd"));
        // The today button brings the action bar back to the current date, checked with the same
        // formatting actionBarDate joins.
        main.findViewById(R.id.actionbar_today).performClick();
        Calendate today = new Calendate(CalendarUtil.getCalendarAccurateToDate());
        assertEquals(today.formatSolar("yyyy.MM.dd") + " " + today.formatLunar(), actionBarDate(main));
    }

    @Test
    public void tapOnACollapsedMonthSelectsTheDayShown() {
        MainCalendarActivity main = main();
        // Calendar.MONTH + 1 turns the 0-based month into the 1-based one monthView expects.
        ZPCalendarMonthView month = monthView(main, CalendarUtil.getCalendarAccurateToDate().get(Calendar.YEAR),
                CalendarUtil.getCalendarAccurateToDate().get(Calendar.MONTH) + 1);
        month.draw(new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888)));
        Calendar first = (Calendar) month.getSelectDate().clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Number of week rows, rounded up by adding 6 before dividing: a 31-day month whose 1st is
        // a Thursday (DAY_OF_WEEK 5, offset 4) needs (4 + 31 + 6) / 7 = 5 rows; the offset counts
        // from Sunday, so Sunday-first columns are assumed.
        int rows = (first.get(Calendar.DAY_OF_WEEK) - 1 + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        float cellWidth = month.getWidth() / 7f, cellHeight = month.getMeasuredHeight2() / (float) rows;
        // collapsed to its second row (the top padding shifts the rows up), near a cell's lower right corner
        month.setPadding(0, (int) -cellHeight, 0, 0);
        // x is 2 px inside the right edge, the last column; y is 2 px above the first row's
        // bottom, which after the negative top padding lies in the second week.
        tap(month, 7 * cellWidth - 2, cellHeight - 2);
        // The second row's last cell is grid cell 13 and the grid starts offset cells before the
        // 1st, so its day is 13 - offset + 1; with offset 4 that is the 10th, reached by adding
        // day - 1 days to the 1st.
        int day = 14 - (first.get(Calendar.DAY_OF_WEEK) - 1);
        assertEquals(new Calendate(CalendarUtil.addDate(first, day - 1)).formatSolar("yyyy.MM.dd"),
                text(main.findViewById(R.id.actionbar_date_solar)));
    }

    @Test
    public void dayListShowsTheDaysNoteRemindAndAlmanac() {
        MyApplication app = MyApplication.sharedApplication();
        // Both events are stored before the activity is built: the note, and a reminder for noon
        // today that fires on time with a default Repeat.
        EventHelper.addNote(app, new Note("买菜", "白菜两棵"));
        Calendar noon = CalendarUtil.getCalendarAccurateToDate();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        EventHelper.addRemind(app, new Remind("去银行", new Calendate(noon), 1, new AheadTime(AheadTime.ON_TIME, 0, 0, 0), new Repeat()));
        MainCalendarActivity main = main();
        String shown = String.join("\n", rows(main));
        Calendate today = new Calendate(CalendarUtil.getCalendarAccurateToDate());
        assertTrue(shown, shown.contains("买菜") && shown.contains("去银行"));
        // The almanac row shows the day's getGzMonth value, 月, a space, then its getGzDate value
        // and 日.
        assertTrue(shown, shown.contains(today.getGzMonth() + "月 " + today.getGzDate() + "日"));
    }

    @Test
    public void pullRefreshesEventsAndJests() throws Exception {
        // Storing a user id and resetting the login state makes the app treat the user as logged
        // in before the activity reads it.
        Preferences.put(MyApplication.sharedApplication(), Preferences.USER_ID, "u1");
        MyApplication.sharedApplication().resetLoginState();
        MainCalendarActivity main = main();
        pull(main.findViewById(R.id.main_calendar_pull_refresh_layout));
        // The refresh runs asynchronously: first the event-success toast is awaited, then a
        // day-list row holding the kaixinyike string.
        waitFor(() -> main.getString(R.string.event_success).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> String.join("\n", rows(main)).contains(main.getString(R.string.kaixinyike)));
    }

    @Test
    public void pullWithoutLoginAsksForIt() {
        MainCalendarActivity main = main();
        pull(main.findViewById(R.id.main_calendar_pull_refresh_layout));
        // No user id is stored, so the login prompt is already the latest toast without any
        // waiting.
        assertEquals(main.getString(R.string.login_can_cloud), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerOpensItsScreensAndShowsTheUser() {
        // The values are written straight into the default preferences with commit(), which writes
        // synchronously, before the login state is reset.
        PreferenceManager.getDefaultSharedPreferences(MyApplication.sharedApplication()).edit()
                .putString("user_id", "u1").putString("username", "abcdefghijkl@example.com").commit();
        MyApplication.sharedApplication().resetLoginState();
        MainCalendarActivity main = main();
        // The shown name is the stored name's first 7 characters followed by ***.
        assertEquals("abcdefg***", text(main.findViewById(R.id.main_calendar_left_personal_title)));
        // no new version: the About row gets its badge, the Tool row stays
        main.onNewApkReceive(false);
        ListView drawer = (ListView) main.findViewById(R.id.main_calendar_drawer_list);
        ListAdapter adapter = drawer.getAdapter();
        // Position 5 is the Tool row; trim() drops whitespace around its label.
        assertEquals(main.getString(R.string.tool), text(adapter.getView(5, null, drawer)).trim());
        drawer.performItemClick(adapter.getView(5, null, drawer), 5, 5);
        // getNextStartedActivity removes the intent it returns, so the next call sees the intent
        // started by the second click.
        assertEquals(ToolActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer.performItemClick(adapter.getView(6, null, drawer), 6, 6);
        assertEquals(AboutDalvetiaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        MainCalendarActivity main = main();
        // The first back press only warns with a toast; a second one straight after finishes the
        // activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void cardTurnedOffLeavesTheDayList() {
        MainCalendarActivity main = main();
        String almanac = new Calendate(CalendarUtil.getCalendarAccurateToDate()).getGzDate() + "日";
        assertTrue(String.join("\n", rows(main)).contains(almanac));
        // Row code 11 is the card row; its card button starts the card manager for a result, and
        // the manager is built from that very intent.
        row(main, 11).findViewById(R.id.item_card_main_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        CardManagerActivity manager = Robolectric.buildActivity(CardManagerActivity.class, started.intent).setup().get();
        ListView cards = (ListView) manager.findViewById(R.id.card_manager_draglist);
        ListAdapter adapter = cards.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, cards);
            TextView title = (TextView) row.findViewById(R.id.item_table_title);
            // Rows without a title view are skipped by the null check; only the row titled
            // R.string.tung_shing is switched off.
            if (title != null && manager.getString(R.string.tung_shing).equals(title.getText().toString())) {
                ((ToggleButton) row.findViewById(R.id.item_table_toggle)).setChecked(false);
            }
        }
        manager.findViewById(R.id.actionbar_rightbutton).performClick();
        assertEquals(11, shadowOf(manager).getResultCode());
        // Handing the result back through the same intent lets main rebuild its day list, after
        // which the almanac text is gone.
        shadowOf(main).receiveResult(started.intent, 11, null);
        assertFalse(String.join("\n", rows(main)).contains(almanac));
    }

    @Test
    public void almanacDetailReturnsTheChosenDay() {
        MainCalendarActivity main = main();
        // row() clicks the row with code 6, which starts the almanac detail screen for a result
        // with request code 6.
        row(main, 6);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(6, started.requestCode);
        LunarDetailActivity detail = Robolectric.buildActivity(LunarDetailActivity.class, started.intent).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) detail.findViewById(R.id.lunar_detail_viewpager);
        // Moving the detail pager one page forward shows the following day.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        Calendate tomorrow = new Calendate(CalendarUtil.addDate(CalendarUtil.getCalendarAccurateToDate(), 1));
        assertEquals(tomorrow.formatSolar("yyyy.MM.dd"), text(detail.findViewById(R.id.actionbar_date_solar)));
        detail.onBackPressed();
        // The result code and intent set by the detail's back press are passed to main, which then
        // shows that day.
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(tomorrow.formatSolar("yyyy.MM.dd") + " " + tomorrow.formatLunar(), actionBarDate(main));
    }
}
