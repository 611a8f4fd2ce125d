/*
 * Each test pins known dates to expected strings or lists, so a change to any lunar table or
 * formatting rule shows up as a failed assertion. day() takes a one-based month and builds a
 * date-only Calendate; the round-trip test also checks Lunar.lunarTo against each day from 1
 * January 2023 to 30 December 2024.
 */
package com.dalvetia.calendar;

import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.Select;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.utils.FestivalUtil;
import com.dalvetia.calendar.utils.StarsUtil;
import com.dalvetia.calendar.utils.helpers.CalendarWheelHelper;
import com.dalvetia.core.Lunar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The lunar calendar, solar terms, almanac and lunar festivals, read through Calendate,
 * FestivalUtil and CalendarWheelHelper as the month grid, day card and date dialogs read them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LunarCalendarTest {

    private static Calendate day(int y, int m, int d) {
        // Calendar months are zero-based, so m - 1 turns March (3) into 2.
        return new Calendate(CalendarUtil.getCalendarAccurateToDate(y, m - 1, d));
    }

    @Test
    public void lunarDateGanzhiAndZodiac() {
        Calendate springFestival = day(2024, 2, 10);
        assertEquals("甲辰龙年正月初一", springFestival.formatLunar());
        assertEquals("小", springFestival.getMonthBigOrSmall());
        assertEquals("甲辰", springFestival.getGzDate());
        // the month pillar turns at 立春 (Feb 4), not at the new moon
        assertEquals("乙丑", day(2024, 2, 3).getGzMonth());
        assertEquals("丙寅", day(2024, 2, 4).getGzMonth());

        // 22 March 2023 opens the leap second month, and the day before it is not in a leap month.
        Calendate leap = day(2023, 3, 22);
        assertTrue(leap.isLeapMonth());
        assertEquals("闰二月初一", leap.getlMonth() + leap.getlDate());
        assertFalse(day(2023, 3, 21).isLeapMonth());

        Calendate first = day(1901, 1, 1);
        // 1 January 1901 still falls in lunar year 1900, the 庚子 year, so getiYear reports 1900.
        assertEquals(1900, first.getiYear());
        assertEquals("庚子鼠年冬月十一", first.formatLunar());
    }

    @Test
    public void almanacOfADay() {
        Calendate c = day(2024, 2, 10);
        assertEquals("满", c.getStar());
        assertEquals("覆灯火 满执位", c.getWuxing());
        assertEquals("冲狗(戊戌)煞南", c.getChongsha());
        assertEquals(Arrays.asList("甲不开仓财物耗散", "辰不哭泣必主重丧"), Arrays.asList(c.getPengzu()));
        assertEquals("门鸡栖房内东", c.getTaishen());
        assertEquals("氐土貉", c.getXingxiu());
        // twelve days in a row run through all twelve officers; none has an empty should/avoid list
        Set<String> stars = new HashSet<String>();
        for (int i = 0; i < 12; i++) {
            Calendate d = day(2024, 2, 10 + i);
            stars.add(d.getStar());
            assertFalse(d.getShouldString().isEmpty());
            assertFalse(d.getAvoidString().isEmpty());
            for (String item : d.getShoulds()) {
                // A detail lookup that returned its input unchanged would mean the item has no
                // entry.
                assertNotEquals(item, StarsUtil.getStarSADetail(item));
            }
        }
        // Twelve distinct values over twelve days means no officer repeats within the span.
        assertEquals(12, stars.size());
    }

    @Test
    public void solarTermsOfAYear() {
        List<String> found = new ArrayList<String>();
        Calendar c = CalendarUtil.getCalendarAccurateToDate(2024, 0, 1);
        while (c.get(Calendar.YEAR) == 2024) {
            // The Calendar is cloned because c keeps advancing, so each Calendate is given its own
            // instance.
            Calendate d = new Calendate((Calendar) c.clone());
            for (String term : d.getSolarTerms()) {
                // getSolarTerms also returns nine-period markers such as 一九; these end in 九 and
                // are left out, so only the 24 terms are compared.
                if (!term.endsWith("九")) {
                    found.add(d.formatSolar("M-d") + term);
                }
            }
            c.add(Calendar.DATE, 1);
        }
        // There are exactly 24 entries, two per month, in date order.
        assertEquals(Arrays.asList("1-6小寒", "1-20大寒", "2-4立春", "2-19雨水", "3-5惊蛰", "3-20春分",
                "4-4清明", "4-19谷雨", "5-5立夏", "5-20小满", "6-5芒种", "6-21夏至", "7-6小暑", "7-22大暑",
                "8-7立秋", "8-22处暑", "9-7白露", "9-22秋分", "10-8寒露", "10-23霜降", "11-7立冬",
                "11-22小雪", "12-6大雪", "12-21冬至"), found);
    }

    @Test
    public void lunarDateConvertsBack() {
        assertTrue(CalendarUtil.isEquals(day(2024, 2, 10).getCalendar(), Lunar.lunarTo(2024, 1, 1, false)));
        assertTrue(CalendarUtil.isEquals(day(2023, 3, 22).getCalendar(), Lunar.lunarTo(2023, 2, 1, true)));
        // a leap flag for a month without a leap falls back to the ordinary month
        assertTrue(CalendarUtil.isEquals(day(2024, 3, 10).getCalendar(), Lunar.lunarTo(2024, 2, 1, true)));
        Calendar c = CalendarUtil.getCalendarAccurateToDate(2023, 0, 1);
        // 730 days from 1 January 2023 end on 30 December 2024, since 365 + 366 would be 731; each
        // lunar date must map back to its own solar day.
        for (int i = 0; i < 730; i++) {
            Calendate d = new Calendate((Calendar) c.clone());
            Calendar back = Lunar.lunarTo(d.getiYear(), d.getiMonth(), d.getiDate(), d.isLeapMonth());
            assertTrue(d.formatSolar("yyyy-MM-dd"), CalendarUtil.isEquals(c, back));
            c.add(Calendar.DATE, 1);
        }
        // the lunar wheels of the date dialogs
        Select[] dates = CalendarWheelHelper.generateLDates(Lunar.getLMonthDays(2024, 1));
        // Lunar 2024's first month is a small month of 29 days, so the wheel holds 29 entries and
        // index 28 is the last day.
        assertEquals(29, dates.length);
        assertEquals("廿九", dates[28].toString());
        // Index 11 is the twelfth month, because the month wheel is zero-based too.
        assertEquals("腊月", CalendarWheelHelper.generateLMonths()[11].toString());
    }

    @Test
    public void lunarFestivals() {
        assertTrue(day(2024, 2, 10).getFetivals().contains("春节"));
        assertTrue(day(2024, 6, 10).getFetivals().contains("端午节"));
        assertTrue(day(2024, 9, 17).getFetivals().contains("中秋节"));
        // 腊月 of lunar 2023 has 30 days, that of lunar 2024 only 29
        assertTrue(day(2024, 2, 9).getFetivals().contains("除夕"));
        // The eve is tied to the last day of the lunar year rather than to a fixed 30th, so the
        // day before it carries no eve.
        assertFalse(day(2024, 2, 8).getFetivals().contains("除夕"));
        Calendate eve = day(2025, 1, 28);
        // In the 29-day 腊月, the eve falls on 廿九.
        assertEquals("腊月廿九", eve.getlMonth() + eve.getlDate());
        assertTrue(eve.getFetivals().contains("除夕"));
        // 龙抬头 in the ordinary second month only, not in the leap one
        assertTrue(day(2023, 2, 21).getFetivals().contains("龙抬头"));
        // 23 March 2023 is the second day of the leap second month, which opened the day before.
        assertFalse(day(2023, 3, 23).getFetivals().contains("龙抬头"));
        // The first festival on 1 July is mapped to its long name.
        assertEquals("中国共产党建党日", FestivalUtil.getFestivalLongName(day(2024, 7, 1).getFetivals().get(0)));
    }

    @Test
    public void shuJiuFollowsWinterSolstice() {
        // The solstice carries both the first nine-day period and the term, with the period listed
        // first.
        assertEquals(Arrays.asList("一九", "冬至"), day(2024, 12, 21).getSolarTerms());
        // Only the first day of each nine-day period is marked, so the day after the solstice is
        // empty.
        assertTrue(day(2024, 12, 22).getSolarTerms().isEmpty());
        // Each period lasts nine days: 21 December + 9 = 30 December for 二九, and 8 January for 三九;
        // eight periods (72 days) after the solstice give 3 March for 九九.
        assertEquals(Arrays.asList("二九"), day(2024, 12, 30).getSolarTerms());
        assertEquals(Arrays.asList("三九"), day(2025, 1, 8).getSolarTerms());
        assertEquals(Arrays.asList("九九"), day(2025, 3, 3).getSolarTerms());
    }
}
