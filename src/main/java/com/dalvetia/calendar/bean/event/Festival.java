/*
 * Models the festival event tied to a reminder: its id is read from default preferences, and its
 * list holds the day's festivals that pass a fixed allow-list. newFestival must be called, or the
 * object must come from a Parcel, before getValidFestivals returns a list; until then it returns
 * null.
 */
package com.dalvetia.calendar.bean.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.utils.FestivalUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class Festival extends BaseEvent {

    /**
     * Allow-list of full festival names; only names in it are kept by newFestival.
     */
    private static String[] VALID_FESTIVALS = {
            "元旦节", "情人节", "三八妇女节", "国际消费者权益日", "愚人节", "国际劳动节", "国际儿童节", "中国抗战胜利纪念日", "教师节", "国庆节",
            "南京大屠杀死难者国家公祭日", "平安夜", "圣诞节", "春节", "元宵节", "端午节", "七夕节", "中秋节", "重阳节", "除夕",
            "母亲节", "父亲节", "感恩节"
    };

    private List<String> validFestivals;

    private Festival(String id) {
        // The event is always created as not uploaded and not deleted; outside code reaches it
        // only through getInstance or the Parcel creator.
        super(id, false,false);
    }

    public static Festival getInstance(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The id is null when the preference has never been saved.
        String id = sp.getString("festival_alarm_id", null);
        return new Festival(id);
    }

    public void newFestival() {
        newFestival(Calendar.getInstance());
    }

    /**
     * Replaces the list on every call. It maps each festival that Calendate reports for the given
     * date to its long name and keeps those on the allow-list in their original order, without
     * removing duplicates.
     */
    public void newFestival(Calendar calendar) {
        validFestivals = new ArrayList<>();
        List<String> validFestivalList = Arrays.asList(VALID_FESTIVALS);
        List<String> festivals = new Calendate(calendar).getFetivals();
        for (String festival : festivals) {
            String validFestival = FestivalUtil.getFestivalLongName(festival);
            if (validFestivalList.contains(validFestival)) {
                validFestivals.add(validFestival);
            }
        }
    }

    public List<String> getValidFestivals() {
        return validFestivals;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(this.validFestivals);
    }

    protected Festival(Parcel in) {
        super(in);
        this.validFestivals = in.createStringArrayList();
    }

    public static final Parcelable.Creator<Festival> CREATOR = new Parcelable.Creator<Festival>() {
        @Override
        public Festival createFromParcel(Parcel source) {
            return new Festival(source);
        }

        @Override
        public Festival[] newArray(int size) {
            return new Festival[size];
        }
    };
}
