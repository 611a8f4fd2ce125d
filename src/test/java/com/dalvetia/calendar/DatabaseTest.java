/*
 * Checks the database helper DBO from two starting points: no database at all, and one built by
 * DBO's private version1 step and marked version 1. Both must end at version 4 with the seed rows
 * checked by assertSeeded and with no special days.
 */
package com.dalvetia.calendar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetia.calendar.dao.DBO;
import com.dalvetia.calendar.dao.HolidayDao;
import com.dalvetia.calendar.dao.ProblemDao;
import com.dalvetia.calendar.dao.SkinDao;
import com.dalvetia.calendar.dao.SpecialDayDao;
import com.dalvetia.calendar.dao.ToolDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class DatabaseTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void assertSeeded() {
        assertEquals(4, new DBO(context).getReadableDatabase().getVersion());
        assertTrue(new ToolDao(context).selectTool("互动百科").getUrl().startsWith("http"));
        assertNotNull(new ProblemDao(context).selectProblem(1));
        assertFalse(new HolidayDao(context).selectHolidays().isEmpty());
        assertFalse(new HolidayDao(context).selectWorkdays().isEmpty());
    }

    @Test
    public void newDatabaseIsCreatedAtVersion4WithItsSeeds() {
        assertSeeded();
        assertTrue(new SpecialDayDao(context).select().isEmpty());
    }

    @Test
    public void version1DatabaseIsUpgraded() throws Exception {
        // The old file is deleted so openOrCreateDatabase starts empty; version1 is private and
        // reached by reflection, and the database is closed after setVersion(1) so the next DBO
        // open finds version 1.
        context.deleteDatabase("calendar.db");
        SQLiteDatabase db = context.openOrCreateDatabase("calendar.db", 0, null);
        Method version1 = DBO.class.getDeclaredMethod("version1", SQLiteDatabase.class);
        version1.setAccessible(true);
        version1.invoke(new DBO(context), db);
        db.setVersion(1);
        db.close();
        assertSeeded();
        assertTrue(new SpecialDayDao(context).select().isEmpty());
        assertTrue(new SkinDao(context).selectSkin().isEmpty());
    }
}
