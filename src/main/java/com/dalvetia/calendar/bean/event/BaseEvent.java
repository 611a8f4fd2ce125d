/*
 * Holds the id and the two sync flags shared by every event type, plus their Parcel encoding,
 * which subclasses extend. Subclasses write these three values first through super.writeToParcel
 * and read them back first through the protected Parcel constructor, so both sides must keep the
 * same order.
 */
package com.dalvetia.calendar.bean.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 事项的基类：id 及上传、删除标记
 */
public abstract class BaseEvent implements Parcelable {

    private String id;
    private boolean isUpload;
    private boolean isDelete;

    public BaseEvent(String id, boolean isUpload, boolean isDelete) {
        this.id = id;
        this.isUpload = isUpload;
        this.isDelete = isDelete;
    }

    /**
     * There is no setter; the id is fixed at construction.
     */
    public String getId() {
        return id;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public boolean isDelete() {
        return isDelete;
    }

    /**
     * A deletion is a change the server has not seen yet, so the event counts as not uploaded.
     */
    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
        setIsUpload(false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // Each boolean is written as one byte; any nonzero byte reads back as true.
        dest.writeByte(this.isUpload ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDelete ? (byte) 1 : (byte) 0);
    }

    protected BaseEvent(Parcel in) {
        this.id = in.readString();
        this.isUpload = in.readByte() != 0;
        this.isDelete = in.readByte() != 0;
    }
}
