/*
 * Shows a wake-screen alert card for a fired reminder, special day, alarm or festival. onCreate
 * reads an "action" string and a Parcelable "event" from the launching intent, casts the event by
 * action, and fills the icon, a time title, a date subtitle and the content text. The action and
 * event stay in fields so onClick can act on the same item. Every click first stops
 * AlarmClockService and closes the card through onBackPressed. A tap on the content then opens the
 * matching edit screen or a web page, and the postpone button hands the pair to AlarmClockHelper.
 * Skin registration in onCreate is paired with unregistration in onDestroy.
 */
package com.dalvetia.calendar.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.Alarm;
import com.dalvetia.calendar.bean.event.Festival;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.bean.response.Tool;
import com.dalvetia.calendar.dao.ToolDao;
import com.dalvetia.calendar.service.AlarmClockService;
import com.dalvetia.calendar.utils.DateUtil;
import com.dalvetia.calendar.utils.helpers.AlarmClockHelper;
import com.zhy.changeskin.SkinManager;

import java.util.Date;

/**
 * 桌面时钟
 */

public class DeskClockActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The concrete type must match action (Remind, SpecialDay, Alarm or Festival), because both
     * onCreate and onClick cast it by action and a mismatch throws ClassCastException.
     */
    private Parcelable event;
    private String action;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TURN_SCREEN_ON makes the window wake the display when it is shown, so the alert is
        // visible on a dark screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_desk_clock);
        // Registering lets SkinManager apply skin resources to this activity; onDestroy must
        // unregister it.
        SkinManager.getInstance().register(this);

        Intent intent = getIntent();
        // The intent must carry this extra, since a Java switch on a null String throws
        // NullPointerException.
        action = intent.getStringExtra("action");
        event = intent.getParcelableExtra("event");

        ImageView iconView = (ImageView) findViewById(R.id.desk_clock_title_icon);
        TextView titleView = (TextView) findViewById(R.id.desk_clock_title_text);
        TextView subTitleView  = (TextView) findViewById(R.id.desk_clock_sub_title_text);
        ViewGroup contentLayout = (ViewGroup) findViewById(R.id.desk_clock_content_layout);
        TextView contentView  = (TextView) findViewById(R.id.desk_clock_content_text);
        ViewGroup postponeLayout = (ViewGroup) findViewById(R.id.desk_clock_button_postpone);
        ViewGroup doneLayout = (ViewGroup) findViewById(R.id.desk_clock_button_done);
        Drawable icon = null;
        String title = null, subTitle = null, content = null;
        // An action matching no case leaves icon, title, subtitle and content null, and those
        // nulls are passed to the views below.
        switch (action) {
            case "com.dalvetia.calendar.action.REMIND_ALERT":
                Remind remind = (Remind) event;
                icon = SkinManager.getInstance().getResourceManager().getDrawableByName("icon_desk_clock_remind");
                // Title and subtitle come from the current time, not the event's scheduled time;
                // at 08:30 the title reads "08:30" and the solar subtitle follows "yyyy.MM.dd".
                Date remindDate = new Date();
                title = DateUtil.format(remindDate, "HH:mm");
                int remindTimeStatus = remind.getStatus();
                // Any status other than solar or lunar leaves subTitle null.
                if (remindTimeStatus == Calendate.STATUS_SOLAR) {
                    subTitle = DateUtil.format(remindDate, "yyyy.MM.dd");
                } else if (remindTimeStatus == Calendate.STATUS_LUNAR) {
                    // The lunar subtitle is getiYear, then "年", then getlMonth and getlDate
                    // appended with no separator.
                    Calendate calendate = new Calendate(remindDate);
                    subTitle = calendate.getiYear() + "年";
                    subTitle = subTitle + calendate.getlMonth() + calendate.getlDate();
                }
                content = remind.getContent();
                break;
            case "com.dalvetia.calendar.action.SPECIAL_DAY_ALERT":
                SpecialDay specialDay = (SpecialDay) event;
                icon = SkinManager.getInstance().getResourceManager().getDrawableByName("icon_desk_clock_remind");
                Date specialDate = new Date();
                title = DateUtil.format(specialDate, "HH:mm");
                int specialDayTimeStatus = specialDay.getStatus();
                if (specialDayTimeStatus == Calendate.STATUS_SOLAR) {
                    subTitle = DateUtil.format(specialDate, "yyyy.MM.dd");
                } else if (specialDayTimeStatus == Calendate.STATUS_LUNAR) {
                    Calendate calendate = new Calendate(specialDate);
                    subTitle = calendate.getiYear() + "年";
                    subTitle = subTitle + calendate.getlMonth() + calendate.getlDate();
                }
                // Type 1 content gets "生日" appended unless it already ends with it, so "妈妈"
                // becomes "妈妈生日" while "妈妈生日" is kept as is.
                if (specialDay.getType() == 1) {
                    String festivalContent = specialDay.getContent();
                    if (!festivalContent.endsWith("生日")) {
                        festivalContent = festivalContent + "生日";
                    }
                    content = festivalContent;
                } else {
                    content = specialDay.getContent();
                }
                break;
            case "com.dalvetia.calendar.action.ALARM_ALERT":
                Alarm alarm = (Alarm) event;
                icon = SkinManager.getInstance().getResourceManager().getDrawableByName("icon_desk_clock_alarm");
                Date alarmDate = new Date();
                title = DateUtil.format(alarmDate, "HH:mm");
                subTitle = DateUtil.format(alarmDate, "yyyy.MM.dd");
                content = alarm.getLabel();
                // An empty label falls back to the text "闹钟".
                if (content.length() == 0) {
                    content = "闹钟";
                }
                break;
            case "com.dalvetia.calendar.action.FESTIVAL_ALERT":
                Festival solarFestival = (Festival) event;
                icon = SkinManager.getInstance().getResourceManager().getDrawableByName("icon_desk_clock_remind");
                Date festivalDate = new Date();
                title = DateUtil.format(festivalDate, "HH:mm");
                subTitle = DateUtil.format(festivalDate, "yyyy.MM.dd");
                StringBuilder builder = new StringBuilder();
                // Each festival name is followed by one space, so ["A", "B"] builds "A B " before
                // the trailing space is cut.
                for (String festivalString : solarFestival.getValidFestivals()) {
                    builder.append(festivalString);
                    builder.append(" ");
                }
                // getValidFestivals must not be empty: with no names the builder has length 0 and
                // deleteCharAt(-1) throws StringIndexOutOfBoundsException.
                builder.deleteCharAt(builder.length() - 1);
                content = builder.toString();
                break;
        }
        iconView.setImageDrawable(icon);
        titleView.setText(title);
        subTitleView.setText(subTitle);
        contentView.setText(content);
        // All three areas share onClick. The done button has no case of its own, so closing the
        // card is its whole effect.
        contentLayout.setOnClickListener(this);
        postponeLayout.setOnClickListener(this);
        doneLayout.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the given enter and exit animations replace the default
        // close transition.
        overridePendingTransition(R.anim.immobility, R.anim.input_method_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        SkinManager.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Runs before the switch, so the service is stopped and this activity is finishing before
        // any follow-up screen starts or a postpone is scheduled.
        onBackPressed();
        switch (v.getId()) {
            case R.id.desk_clock_content_layout:
                switch (action) {
                    case "com.dalvetia.calendar.action.REMIND_ALERT":
                        Intent remindIntent = new Intent(this, AddEventRemindActivity.class);
                        // The event is passed back unchanged under the key "remind", opening the
                        // reminder's edit screen.
                        remindIntent.putExtra("remind", event);
                        remindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(remindIntent);
                        break;
                    case "com.dalvetia.calendar.action.SPECIAL_DAY_ALERT":
                        Intent specialDayIntent = new Intent(this, AddEventSpecialDayActivity.class);
                        specialDayIntent.putExtra("special_day", event);
                        specialDayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(specialDayIntent);
                        break;
                    case "com.dalvetia.calendar.action.ALARM_ALERT":
                        Intent alarmIntent = new Intent(this, AddEventAlarmActivity.class);
                        alarmIntent.putExtra("alarm", event);
                        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(alarmIntent);
                        break;
                    case "com.dalvetia.calendar.action.FESTIVAL_ALERT":
                        ToolDao toolDao = new ToolDao(this);
                        // The web page URL is the tool's URL with the first valid festival name
                        // appended, and that name also becomes the page title.
                        Tool tool = toolDao.selectTool("互动百科");
                        Festival festival = (Festival) event;
                        // get(0) needs at least one valid festival, the same precondition as the
                        // string join in onCreate.
                        String key = festival.getValidFestivals().get(0);
                        Intent webIntent = new Intent(this, WebBrowserActivity.class);
                        webIntent.putExtra("title_key", key);
                        webIntent.putExtra("url_key", tool.getUrl() + key);
                        webIntent.putExtra("js_key", tool.getJs());
                        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(webIntent);
                        break;
                }
                break;
            case R.id.desk_clock_button_postpone:
                // The action and event read in onCreate are handed over so the helper can
                // reschedule the same item.
                AlarmClockHelper.postpone(this, action, event);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Stopping the service before super.onBackPressed means the back key silences the alert as
        // well as closing it.
        stopService(new Intent(this, AlarmClockService.class));
        super.onBackPressed();
    }

}
