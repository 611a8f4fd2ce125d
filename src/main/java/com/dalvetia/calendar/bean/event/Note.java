/*
 * A note with a title, content, a creation time and an end flag, handled as a syncing event. New
 * notes get a random id, the current time and isEnd false. toParams sends create_time in
 * milliseconds and both flags as 1 or 0. The Parcel layout puts createTime, isEnd, title and
 * content after the base fields, and the Parcel constructor reads them back in that order.
 */
package com.dalvetia.calendar.bean.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvetia.calendar.bean.request.Parameterization;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 记事：标题与内容（内容为带图片标签的 html）
 */
public class Note extends BaseEvent implements Parameterization {

    private Date createTime;
    private boolean isEnd;
    private String title;
    private String content;

    public Note(String title, String content) {
        // The creation time is the moment this constructor runs.
        this(UUID.randomUUID().toString(), false, false, new Date(), false, title, content);
    }

    public Note(String id, boolean isUpload, boolean isDelete, Date createTime, boolean isEnd, String title, String content) {
        super(id, isUpload, isDelete);
        this.createTime = createTime;
        this.isEnd = isEnd;
        this.title = title;
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setIsEnd(boolean isEnd) {
        // Like Alarm.setOn, the change counts as not yet uploaded.
        this.isEnd = isEnd;
        setIsUpload(false);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Title and content setters leave isUpload unchanged, unlike setIsEnd.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id", getId());
        params.put("title", title);
        params.put("content", content);
        // createTime must be non-null here, because getTime is called without a check.
        params.put("create_time", createTime.getTime() + "");
        params.put("is_end", isEnd ? "1" : "0");
        params.put("is_delete", isDelete() ? "1" : "0");
        return params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // -1 stands for a null createTime and is turned back into null on read.
        dest.writeLong(this.createTime != null ? this.createTime.getTime() : -1);
        dest.writeByte(this.isEnd ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeString(this.content);
    }

    protected Note(Parcel in) {
        super(in);
        long tmpCreateTime = in.readLong();
        this.createTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
        this.isEnd = in.readByte() != 0;
        this.title = in.readString();
        this.content = in.readString();
    }

    /**
     * Android looks this field up by name to rebuild a Note, and createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
