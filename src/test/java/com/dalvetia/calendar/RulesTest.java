/*
 * Checks rules held by model and utility classes without any screen: a deleted note returns to the
 * upload queue, weather names map to codes and icons, and a repeated reminder's next time keeps
 * its set day. at builds local-time millis at 10:00 on a given day, and next wraps a set time and
 * a repeat in a Remind and asks it for its next time from searchBegin.
 */
package com.dalvetia.calendar;

import android.content.Context;

import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.AheadTime;
import com.dalvetia.calendar.bean.event.Note;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.Repeat;
import com.dalvetia.calendar.dao.NoteDao;
import com.dalvetia.calendar.utils.WeatherUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deletingAnUploadedNoteQueuesItForUpload() {
        NoteDao dao = new NoteDao(context);
        Note note = new Note("标题", "内容");
        dao.insert(note);
        // Marking the note uploaded takes it out of the not-uploaded list; setting the delete flag
        // puts it back, so the deletion itself can still be uploaded.
        note.setIsUpload(true);
        dao.update(note);
        assertTrue(dao.selectNotUpload().isEmpty());
        note.setIsDelete(true);
        dao.update(note);
        List<Note> pending = dao.selectNotUpload();
        assertEquals(note.getId(), pending.get(0).getId());
        assertTrue(pending.get(0).isDelete());
    }

    @Test
    public void weatherTypesMapToCodesAndIcons() {
        assertEquals("00", WeatherUtil.weatherToCode("晴"));
        assertEquals("08", WeatherUtil.weatherToCode("中雨"));
        assertEquals("53", WeatherUtil.weatherToCode("霾"));
        assertNotEquals(WeatherUtil.getWeatherIcon(context, "00", "d"), WeatherUtil.getWeatherIcon(context, "00", "n"));
        assertEquals(R.mipmap.zz_08, WeatherUtil.getWeatherIcon(context, "08", "n"));
        // An unknown name yields a code with no icon, returned as 0.
        assertEquals(0, WeatherUtil.getWeatherIcon(context, WeatherUtil.weatherToCode("未知"), "d"));
    }

    private static long at(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so equal days give equal millis; month is a
        // 0-based Calendar constant.
        calendar.clear();
        calendar.set(year, month, day, 10, 0);
        return calendar.getTimeInMillis();
    }

    private static long next(long set, String type, String custom, long searchBegin) {
        Remind remind = new Remind("还款", new Calendate(set), 1,
                new AheadTime(AheadTime.ON_TIME, 0, 0, 0), new Repeat(type, 1, custom));
        return remind.computeRemindMillis(searchBegin);
    }

    @Test
    public void repeatedRemindsKeepTheirSetDay() {
        // The 31st comes back on May 31 after April's 30th, Feb 29 on the next leap day.
        assertEquals(at(2027, Calendar.MAY, 31),
                next(at(2027, Calendar.JANUARY, 31), Repeat.TYPE_2, "", at(2027, Calendar.APRIL, 30) + 1));
        // searchBegin is 1 ms after 10:00 on the given day, so the search starts just after that
        // time.
        assertEquals(at(2028, Calendar.FEBRUARY, 29),
                next(at(2024, Calendar.FEBRUARY, 29), Repeat.TYPE_1, "", at(2027, Calendar.FEBRUARY, 28) + 1));
        // A Sunday picked in a custom repeat is the coming Sunday, also where weeks start on Monday.
        Locale locale = Locale.getDefault();
        // Locale.FRANCE makes new Calendars start weeks on Monday; the set day is a Sunday, the
        // search starts at noon (10:00 plus 7200000 ms) on the following Wednesday, and the hit is
        // the next Sunday, seven days after the set day.
        Locale.setDefault(Locale.FRANCE);
        try {
            assertEquals(at(2027, Calendar.JANUARY, 10),
                    next(at(2027, Calendar.JANUARY, 3), Repeat.TYPE_6, Calendar.SUNDAY + "", at(2027, Calendar.JANUARY, 6) + 7200000));
        } finally {
            // Restored in finally so later tests keep their week start even when the assertion
            // fails.
            Locale.setDefault(locale);
        }
    }
}
