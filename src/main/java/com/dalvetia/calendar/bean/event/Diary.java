/*
 * A diary entry holding content, a Calendate time, a time status, a location and a mood, kept as
 * an event so it syncs. The short constructor makes a new local entry with a random id and both
 * sync flags false, and the long one rebuilds a stored entry. toParams flattens it for upload, and
 * the Parcel constructor reads the fields in the same order writeToParcel writes them, after the
 * base fields.
 */
package com.dalvetia.calendar.bean.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.request.Parameterization;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 日记：内容、时间（农历/公历）、地点与心情
 */
public class Diary extends BaseEvent implements Parameterization {

    private String title;
    private String content;
    private Calendate calendate;
    private int status;
    private String location;
    private int mood;

    public Diary(String title, String content, Calendate calendate, int status, String location, int mood) {
        // New entries start with a locally made UUID, not uploaded and not deleted.
        this(UUID.randomUUID().toString(), false, false, title, content, calendate, status, location, mood);
    }

    public Diary(String id, boolean isUpload, boolean isDelete, String title, String content, Calendate calendate,
                 int status, String location, int mood) {
        super(id, isUpload, isDelete);
        this.title = title;
        this.content = content;
        this.calendate = calendate;
        this.status = status;
        this.location = location;
        this.mood = mood;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * The setters here leave isUpload unchanged.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public Calendate getCalendate() {
        return calendate;
    }

    public void setCalendate(Calendate calendate) {
        this.calendate = calendate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getMood() {
        return mood;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id", getId());
        params.put("title", title);
        params.put("content", content);
        // The time goes out as a decimal string from calendate's getTimeInMillis, so calendate
        // must be non-null; status and mood are sent as their ints, for example 2 becomes "2".
        params.put("datetime", calendate.getTimeInMillis() + "");
        params.put("datetime_status", status + "");
        params.put("location", location);
        params.put("mood", mood + "");
        params.put("is_delete", isDelete() ? "1" : "0");
        return params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.content);
        // Written as a nested Parcelable, which is why the read side needs Calendate's class
        // loader.
        dest.writeParcelable(this.calendate, flags);
        dest.writeInt(this.status);
        dest.writeString(this.location);
        dest.writeInt(this.mood);
    }

    protected Diary(Parcel in) {
        super(in);
        this.title = in.readString();
        this.content = in.readString();
        this.calendate = in.readParcelable(Calendate.class.getClassLoader());
        this.status = in.readInt();
        this.location = in.readString();
        this.mood = in.readInt();
    }

    /**
     * Android looks this static field up by name to rebuild a Diary, and createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Diary> CREATOR = new Parcelable.Creator<Diary>() {
        @Override
        public Diary createFromParcel(Parcel source) {
            return new Diary(source);
        }

        @Override
        public Diary[] newArray(int size) {
            return new Diary[size];
        }
    };
}
