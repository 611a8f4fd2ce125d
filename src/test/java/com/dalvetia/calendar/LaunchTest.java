/*
 * Launches the splash screen and waits until it starts the main calendar screen and has stored
 * holiday rows and the picture response. It then builds that screen from the same intent and
 * checks that it shows today's solar date.
 */
package com.dalvetia.calendar;

import android.content.Intent;

import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.dao.HolidayDao;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @Test
    public void splashSyncsThenOpensTheMainScreen() throws Exception {
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent for later use; a started intent
        // without a component does not yet count as the next screen.
        waitFor(() -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(MainCalendarActivity.class.getName(), next[0].getComponent().getClassName());
        waitFor(() -> !new HolidayDao(launch).selectHolidays().isEmpty() && !SharedPreferencesUtils.getInstance().getPicResp().isEmpty());
        MainCalendarActivity main = Robolectric.buildActivity(MainCalendarActivity.class, next[0]).setup().get();
        assertEquals(new Calendate(CalendarUtil.getCalendarAccurateToDate()).formatSolar("yyyy.MM.dd"),
                AppStart.text(main.findViewById(R.id.actionbar_date_solar)));
    }
}
