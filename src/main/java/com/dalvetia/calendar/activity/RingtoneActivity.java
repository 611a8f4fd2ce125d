/*
 * Shows two RingtoneFragment tabs, alarm and phone, and returns a ZPRingtone to its caller when
 * finished. The ZPRingtone from the launching intent goes to the first tab when its type is 4 and
 * to the second tab otherwise. The other tab gets a new ZPRingtone marked CLEAR, and the tab
 * holding the incoming value is the one shown first. Fragments can register through addFragment,
 * and setZpRingtone replaces the value that finish sends back with result code 0.
 */
package com.dalvetia.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.event.ZPRingtone;
import com.dalvetia.calendar.fragment.RingtoneFragment;
import com.dalvetia.calendar.utils.helpers.AnimationHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import zwp.library.app.ZPActionBarActivity;

/**
 * Ringtone
 */
public class RingtoneActivity extends ZPActionBarActivity {

    private static final String ALARM_ID = "alarm";
    private static final String PHONE_ID = "phone";

    private List<RingtoneFragment> fragments = new ArrayList<>();

    private ZPRingtone zpRingtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);
        getZPActionBar().setTitle(R.string.ringtone);

        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        Bundle argsAlarm = getIntent().getExtras();
        // The extras must carry a ZPRingtone; when its type is 4 this same bundle becomes the
        // first tab's arguments.
        zpRingtone = argsAlarm.getParcelable("ZPRingtone");

        Bundle argsPhone;

        if (zpRingtone.type == 4) {
            argsPhone = new Bundle();
            argsPhone.putParcelable("ZPRingtone", new ZPRingtone(1, ZPRingtone.CLEAR));
        } else {
            // Otherwise the incoming extras move to the second tab, and the first tab gets a fresh
            // CLEAR ringtone of type 4.
            argsPhone = argsAlarm;
            argsAlarm = new Bundle();
            argsAlarm.putParcelable("ZPRingtone", new ZPRingtone(4, ZPRingtone.CLEAR));
        }

        tabHost.addTab(tabHost.newTabSpec(ALARM_ID).setIndicator(createTabView(R.string.ringtone_alarm)), RingtoneFragment.class, argsAlarm);
        tabHost.addTab(tabHost.newTabSpec(PHONE_ID).setIndicator(createTabView(R.string.ringtone_phone)), RingtoneFragment.class, argsPhone);

        // Opens on the tab that received the incoming ringtone, since tab 0 is shown by default.
        if (zpRingtone.type != 4) {
            tabHost.setCurrentTab(1);
        }
    }

    private View createTabView(int id) {
        View view = View.inflate(this, R.layout.item_ringtone_tabwidget, null);
        TextView textView = (TextView) view.findViewById(R.id.item_ringtone_tabwidget_title);
        textView.setText(id);
        SkinManager.getInstance().injectSkin(view);
        return view;
    }

    public void addFragment(RingtoneFragment fragment) {
        // A fragment already in the list, judged by equals, is not added again.
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
        }
    }

    public void setZpRingtone(ZPRingtone zpRingtone) {
        this.zpRingtone = zpRingtone;
    }

    public List<RingtoneFragment> getFragments() {
        return fragments;
    }

    @Override
    public void finish() {
        // Returns the ringtone last given to setZpRingtone, or the launching one if none was set;
        // the Pop animation runs after super.finish.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ZPRingtone", zpRingtone);
        intent.putExtras(bundle);
        setResult(0, intent);
        super.finish();
        AnimationHelper.Pop(this);
    }

}
