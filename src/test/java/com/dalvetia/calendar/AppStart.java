/*
 * Runs the app in Robolectric from its launch screen to the main calendar screen, then prints the
 * action bar's solar and lunar dates and one line per row of the visible day list. start builds
 * LaunchActivity, polls until it starts another activity, builds MainCalendarActivity from that
 * intent and waits up to 10 s for weather, jests and news. To get the rows, rows picks the list
 * with dayList, unwraps its adapter with adapter and flattens each row with text.
 */
package com.dalvetia.calendar;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetia.calendar.adapter.dedicated.MainCalendarListAdapter;
import com.dalvetia.calendar.application.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: surefire's patterns do not match it): the stand-in server (AppTest), then
 * the app from LaunchActivity to the main screen, and what that screen shows.
 * mvn -B -o -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        // A city given with -D is kept; only when it is absent are both city and district set
        // here, so a district given alone is replaced.
        if (System.getProperty("stub.location.city") == null) {
            System.setProperty("stub.location.city", "北京");
            System.setProperty("stub.location.district", "北京");
        }
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        // The one-element array lets the condition keep the intent it saw, since
        // getNextStartedActivity takes it off the queue and a second call would not return it; an
        // intent without a component does not end the wait.
        waitFor(() -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null && next[0].getComponent() != null);
        MainCalendarActivity main = Robolectric.buildActivity(MainCalendarActivity.class, next[0]).setup().get();
        final MyApplication app = MyApplication.sharedApplication();
        try {
            // A timeout only prints a note, so the screen is still printed with whatever has
            // arrived.
            waitFor(() -> app.getWeather() != null && app.getJests() != null && app.getNewsesMap() != null);
        } catch (AssertionError timedOut) {
            System.out.println("(weather, jests or news not loaded in 10 s)");
        }
        System.out.println(text(main.findViewById(R.id.actionbar_date_solar)) + "  " + text(main.findViewById(R.id.actionbar_date_lunar)));
        for (String row : rows(main)) {
            System.out.println("- " + row);
        }
    }

    /** The day list on screen: the one whose day the action bar shows. */
    static ListView dayList(MainCalendarActivity main) {
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.main_calendar_list_viewpager);
        String shown = text(main.findViewById(R.id.actionbar_date_solar));
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i);
            if (adapter(list).getCalendate().formatSolar("yyyy.MM.dd").equals(shown)) {
                return list;
            }
        }
        throw new AssertionError("no list for " + shown);
    }

    static MainCalendarListAdapter adapter(ListView list) {
        return (MainCalendarListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Each row of the day list as its texts, as the list's adapter builds it. */
    static List<String> rows(MainCalendarActivity main) {
        ListView list = dayList(main);
        MainCalendarListAdapter adapter = adapter(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convert view makes the adapter build each row anew, so rows not laid out on
            // screen are read too; trim drops the leading space that text adds.
            rows.add(text(adapter.getView(i, null, list)).trim());
        }
        return rows;
    }

    /** The texts a view shows, with the rows of inner lists. */
    static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                s.append(' ').append(text(adapter.getView(i, null, (ViewGroup) view)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s.append(' ').append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        // Each child adds a space before its text, and whitespace runs, newlines included, become
        // one space: children "a" and "b", newline, " c" give " a b c".
        return s.toString().replaceAll("\\s+", " ");
    }
}
