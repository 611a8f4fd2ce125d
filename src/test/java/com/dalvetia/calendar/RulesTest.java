package com.dalvetia.calendar;

import android.content.Context;

import com.dalvetia.calendar.bean.event.Note;
import com.dalvetia.calendar.dao.NoteDao;
import com.dalvetia.calendar.utils.WeatherUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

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
        assertEquals(0, WeatherUtil.getWeatherIcon(context, WeatherUtil.weatherToCode("未知"), "d"));
    }
}
