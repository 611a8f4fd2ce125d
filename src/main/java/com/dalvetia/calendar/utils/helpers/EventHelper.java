package com.dalvetia.calendar.utils.helpers;

import android.content.Context;
import android.content.Intent;

import com.dalvetia.calendar.bean.event.Alarm;
import com.dalvetia.calendar.bean.event.Backlog;
import com.dalvetia.calendar.bean.event.Collection;
import com.dalvetia.calendar.bean.event.Diary;
import com.dalvetia.calendar.bean.event.Note;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.dao.AlarmDao;
import com.dalvetia.calendar.dao.BacklogDao;
import com.dalvetia.calendar.dao.CollectionDao;
import com.dalvetia.calendar.dao.DiaryDao;
import com.dalvetia.calendar.dao.NoteDao;
import com.dalvetia.calendar.dao.RemindDao;
import com.dalvetia.calendar.dao.SpecialDayDao;
import com.dalvetia.calendar.task.EventTask;
import com.dalvetia.calendar.utils.systems.SystemServiceTool;

import java.util.List;

/**
 * 事件帮助类
 */
public class EventHelper {
    /**
     * 增加一个便签
     * @param context 上下文
     * @param note 便签实体
     */
    public static void addNote(Context context, Note note) {
        // 本地插入
        NoteDao noteDao = new NoteDao(context);
        // The local write comes before the upload: EventTask.uploadNote gets only the context, not
        // the note, so it can only send what is already stored.
        noteDao.insert(note);

        // 数据备份
        EventTask.uploadNote(context);
    }

    /**
     * 更新一个便签
     * @param context 上下文
     * @param note 便签实体
     */
    public static void updateNote(Context context, Note note) {
        // 本地更新
        NoteDao noteDao = new NoteDao(context);
        noteDao.update(note);

        // 更新备份
        EventTask.uploadNote(context);
    }

    /**
     * 增加一个备忘录
     * @param context 上下文
     * @param remind 备忘录实体
     */
    public static void addRemind(Context context, Remind remind) {
        // 本地插入
        RemindDao remindDao = new RemindDao(context);
        // The row is stored first, so the alarm, the upload and the widget refresh all follow a
        // saved row. The upload takes no entity, only the context.
        remindDao.insert(remind);

        // 添加到闹钟
        AlarmClockHelper.setRemind(context, remind);

        // 数据备份
        EventTask.uploadRemind(context);

        // 更新日历widget
        context.sendBroadcast(new Intent("com.dalvetia.calendar.action.APPWIDGET_CALENDAR_UPDATE"));
    }

    /**
     * 更新一个备忘录
     * @param context 上下文
     * @param remind 备忘录实体
     */
    public static void updateRemind(Context context, Remind remind) {
        // 本地更新
        RemindDao remindDao = new RemindDao(context);
        remindDao.update(remind);

        // 更新闹钟，已删除或提前时间类型为2的日程取消闹钟
        if (remind.isDelete() || remind.getAheadTime().getType() == 2) {
            // A deleted remind, or one whose ahead-time type is 2, loses its alarm. Any other
            // update calls setRemind again with the new values. getAheadTime() must not be null
            // here.
            AlarmClockHelper.cancelRemind(context, remind);
        } else {
            AlarmClockHelper.setRemind(context, remind);
        }

        // 数据备份
        EventTask.uploadRemind(context);

        // 更新日历widget
        context.sendBroadcast(new Intent("com.dalvetia.calendar.action.APPWIDGET_CALENDAR_UPDATE"));
    }

    /**
     * 增加一个闹钟
     * @param context 上下文
     * @param alarm 闹钟实体
     */
    public static void addAlarm(Context context, Alarm alarm) {
        // 本地插入
        AlarmDao alarmDao = new AlarmDao(context);
        // Inserting an alarm always schedules it and turns on the status bar alarm icon.
        alarmDao.insert(alarm);

        // 设置闹钟
        AlarmClockHelper.setAlarm(context, alarm);

        // 数据备份
        EventTask.uploadAlarm(context);

        // 更新任务栏闹钟图标
        SystemServiceTool.setStatusBarAlarmIcon(context, true);
    }

    /**
     * 更新一个闹钟
     * @param context 上下文
     * @param alarm 闹钟实体
     */
    public static void updateAlarm(Context context, Alarm alarm) {
        // 本地更新
        AlarmDao alarmDao = new AlarmDao(context);
        alarmDao.update(alarm);

        // 更新闹钟，已删除或关闭的闹钟需要取消闹钟
        if (alarm.isDelete() || !alarm.isOn()) {
            // Deleted or switched-off alarms are cancelled and the icon stays on only while another
            // alarm is on. Anything else is scheduled again and the icon is turned on.
            AlarmClockHelper.cancelAlarm(context, alarm);
            boolean hasActive = false;
            for (Alarm other : alarmDao.selectAll()) {
                if (!other.isDelete() && other.isOn()) {
                    hasActive = true;
                    break;
                }
            }
            // 更新任务栏闹钟图标
            SystemServiceTool.setStatusBarAlarmIcon(context, hasActive);
        } else {
            AlarmClockHelper.setAlarm(context, alarm);
            // 更新任务栏闹钟图标
            SystemServiceTool.setStatusBarAlarmIcon(context, true);
        }

        // 数据备份
        EventTask.uploadAlarm(context);
    }

    /**
     * 增加一个计划表
     * @param context 上下文
     * @param backlog 计划表实体
     */
    public static void addBacklog(Context context, Backlog backlog) {
        // 本地插入
        BacklogDao backlogDao = new BacklogDao(context);
        backlogDao.insert(backlog);

        // 数据备份
        EventTask.uploadBacklog(context);
    }

    /**
     * 更新一个计划表
     * @param context 上下文
     * @param backlog 计划表实体
     */
    public static void updateBacklog(Context context, Backlog backlog) {
        // 本地更新
        BacklogDao backlogDao = new BacklogDao(context);
        backlogDao.update(backlog);

        // 数据备份
        EventTask.uploadBacklog(context);
    }

    /**
     * 增加一个纪念日
     * @param context 上下文
     * @param specialDay 纪念日实体
     */
    public static void addSpecialDay(Context context, SpecialDay specialDay) {
        // 本地插入
        SpecialDayDao specialDayDao = new SpecialDayDao(context);
        // Like reminds, special days get an alarm and a calendar widget refresh. Notes, backlogs
        // and diaries get neither.
        specialDayDao.insert(specialDay);

        // 设置闹钟
        AlarmClockHelper.setSpecialDay(context, specialDay);

        // 数据备份
        EventTask.uploadSpecialDay(context);

        // 更新日历widget
        context.sendBroadcast(new Intent("com.dalvetia.calendar.action.APPWIDGET_CALENDAR_UPDATE"));
    }

    /**
     * 更新一个纪念日
     * @param context 上下文
     * @param specialDay 纪念日实体
     */
    public static void updateSpecialDay(Context context, SpecialDay specialDay) {
        // 本地更新
        SpecialDayDao specialDayDao = new SpecialDayDao(context);
        specialDayDao.update(specialDay);

        // 更新提醒，已删除或提前时间类型为2的纪念日取消闹钟
        if (specialDay.isDelete() || specialDay.getAheadTime().getType() == 2) {
            // Same rule as updateRemind: deleted or ahead-time type 2 cancels, and anything else
            // sets the alarm again. getAheadTime() must not be null.
            AlarmClockHelper.cancelSpecialDay(context, specialDay);
        } else {
            AlarmClockHelper.setSpecialDay(context, specialDay);
        }

        // 数据备份
        EventTask.uploadSpecialDay(context);

        // 更新日历widget
        context.sendBroadcast(new Intent("com.dalvetia.calendar.action.APPWIDGET_CALENDAR_UPDATE"));
    }

    /**
     * 增加一篇日记
     * @param context 上下文
     * @param diary 日记实体
     */
    public static void addDiary(Context context, Diary diary) {
        // 本地插入
        DiaryDao diaryDao = new DiaryDao(context);
        diaryDao.insert(diary);

        // 数据备份
        EventTask.uploadDiary(context);
    }

    /**
     * 更新一篇日记
     * @param context 上下文
     * @param diary 日记实体
     */
    public static void updateDiary(Context context, Diary diary) {
        // 本地更新
        DiaryDao diaryDao = new DiaryDao(context);
        diaryDao.update(diary);

        // 数据备份
        EventTask.uploadDiary(context);
    }

    /**
     * 收藏一个日历工具
     * @param context 上下文
     * @param collection 收藏实体
     */
    public static void addCollection(Context context, Collection collection) {
        // 本地插入
        CollectionDao collectionDao = new CollectionDao(context);
        collectionDao.insert(collection);

        // 数据备份
        EventTask.uploadCollection(context);
    }

    /**
     * 删除一个收藏
     * @param context 上下文
     * @param collection 收藏实体
     */
    public static void deleteCollection(Context context, Collection collection) {
        // 本地更新
        CollectionDao collectionDao = new CollectionDao(context);
        // Removal is stored as an update of the row, not a delete, so the changed record still
        // exists for the upload below.
        collectionDao.update(collection);

        // 数据备份
        EventTask.uploadCollection(context);
    }

    /**
     * 删除所有事件，删除本地数据表和闹钟
     * @param context 上下文
     */
    public static void clearAll(Context context) {
        // 本地删除
        NoteDao noteDao = new NoteDao(context);
        RemindDao remindDao = new RemindDao(context);
        AlarmDao alarmDao = new AlarmDao(context);
        BacklogDao backlogDao = new BacklogDao(context);
        SpecialDayDao specialDayDao = new SpecialDayDao(context);
        DiaryDao diaryDao = new DiaryDao(context);
        CollectionDao collectionDao = new CollectionDao(context);

        // 清除日程
        List<Remind> endList = remindDao.selectWithEnd();
        // Alarms are cancelled while the rows still exist; after the clear() calls below the DAOs
        // have nothing left to select.
        for (Remind remind : endList) {
            AlarmClockHelper.cancelRemind(context, remind);
        }

        // 清除纪念日
        List<SpecialDay> specialDayList = specialDayDao.selectWithEnd();
        for (SpecialDay specialDay : specialDayList) {
            AlarmClockHelper.cancelSpecialDay(context, specialDay);
        }

        // 清除闹钟
        List<Alarm> alarmList = alarmDao.selectAll();
        for (Alarm alarm : alarmList) {
            AlarmClockHelper.cancelAlarm(context, alarm);
        }
        SystemServiceTool.setStatusBarAlarmIcon(context, false);

        // This is local only: nothing is uploaded and no widget broadcast is sent after the tables
        // are emptied.
        noteDao.clear();
        remindDao.clear();
        alarmDao.clear();
        backlogDao.clear();
        specialDayDao.clear();
        diaryDao.clear();
        collectionDao.clear();
    }
}
