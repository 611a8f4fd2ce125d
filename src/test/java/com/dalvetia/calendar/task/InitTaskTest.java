/*
 * Runs the app's start-up sync and a weather request on the shared application and checks what
 * they store or report. The first test calls InitTask.init, polls with waitFor until
 * advertisements, a tool, a problem and a holiday are all present, then checks two holiday types
 * and the advertisement count. The second registers a weather listener, asks for a place with no
 * weather, and expects the error text while the application keeps the very same Weather object.
 */
package com.dalvetia.calendar.task;

import com.dalvetia.calendar.AppTest;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.response.Holiday;
import com.dalvetia.calendar.bean.response.Weather;
import com.dalvetia.calendar.dao.HolidayDao;
import com.dalvetia.calendar.dao.ProblemDao;
import com.dalvetia.calendar.dao.ToolDao;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class InitTaskTest extends AppTest {

    @Test
    public void startUpSyncFillsHolidaysToolsProblemsAndAdvertisements() throws Exception {
        final MyApplication app = MyApplication.sharedApplication();
        InitTask.init(app);
        // Waits for all four at once, so that the assertions below read only data that has already
        // arrived.
        waitFor(() -> app.getAdvertisements() != null && new ToolDao(app).selectTool("查汇率") != null
                && new ProblemDao(app).selectProblem(3) != null && holiday(app, "2027-02-06") != null);
        assertEquals(1, holiday(app, "2027-02-06").getType());
        assertEquals(2, holiday(app, "2027-02-20").getType());
        // the server's list has three advertisements; the one with is_on 0 is left out
        assertEquals(2, app.getAdvertisements().size());
    }

    @Test
    public void aRefusedRequestPassesItsMsgOnAndChangesNothing() throws Exception {
        MyApplication app = MyApplication.sharedApplication();
        // A one-element array lets the anonymous listener store the message, since an inner class
        // can only capture effectively final locals.
        final String[] msg = new String[1];
        app.addOnWeatherReceiveListeners(new MyApplication.OnWeatherReceiveListener() {
            @Override
            public void onWeatherReceive(Weather weather) {
                msg[0] = "received";
            }

            @Override
            public void onWeatherReceiveError(String error) {
                msg[0] = error;
            }
        });
        Weather before = app.getWeather();
        WeatherTask.requestWeather(app, "无名镇", "无名市");
        waitFor(() -> msg[0] != null);
        assertEquals("没有找到该地区的天气", msg[0]);
        // assertSame checks identity: the refused request must not replace the stored Weather,
        // even with an equal one.
        assertSame(before, app.getWeather());
    }

    /**
     * Scans every stored holiday and gives null when no row has that date string, which the
     * waitFor condition treats as not yet synced.
     */
    private static Holiday holiday(MyApplication app, String date) {
        for (Holiday holiday : new HolidayDao(app).selectHolidays()) {
            if (holiday.getDate().equals(date)) {
                return holiday;
            }
        }
        return null;
    }
}
