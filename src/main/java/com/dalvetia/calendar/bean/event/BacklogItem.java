/*
 * Models one line of a to-do list: its text, completed and editing flags, and its position. It can
 * be copied, compared field by field, flattened into a string map for a parent Backlog's JSON
 * items, and parceled. The Parcel writer and reader use the same field order, booleans as single
 * bytes.
 */
package com.dalvetia.calendar.bean.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvetia.calendar.bean.request.Parameterization;

import java.util.HashMap;
import java.util.Map;

public class BacklogItem implements Parcelable, Parameterization {

    private String text;
    private boolean isComplete;
    private boolean isEditing;
    /**
     * The position in the list; it is also sent in toParams and compared in equals.
     */
    private int position;

    public BacklogItem(String text, boolean isComplete, boolean isEditing, int position) {
        this.text = text;
        this.isComplete = isComplete;
        this.isEditing = isEditing;
        this.position = position;
    }

    /**
     * Copies each field through the getters. The text reference is shared, which is harmless
     * because String is immutable.
     */
    public BacklogItem(BacklogItem backlogItem) {
        this.text = backlogItem.getText();
        this.isComplete = backlogItem.isComplete();
        this.isEditing = backlogItem.isEditing();
        this.position = backlogItem.getPosition();
    }

    /**
     * Builds an empty placeholder: null text, not complete, already in editing mode, at the given
     * position.
     */
    public static BacklogItem getDefault(int position) {
        return new BacklogItem(null, false, true, position);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setIsComplete(boolean complete) {
        isComplete = complete;
    }

    public boolean isEditing() {
        return isEditing;
    }

    public void setIsEditing(boolean editing) {
        isEditing = editing;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BacklogItem) {
            BacklogItem item = (BacklogItem)obj;
            return (text == null ? item.getText() == null : text.equals(item.getText()))
                    && isEditing == item.isEditing()
                    && isComplete == item.isComplete()
                    && position == item.getPosition();
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        // Booleans travel as one byte each, with 1 for true; the reader treats any nonzero byte as
        // true.
        dest.writeByte((byte) (isComplete ? 1 : 0));
        dest.writeByte((byte) (isEditing ? 1 : 0));
        dest.writeInt(this.position);
    }

    protected BacklogItem(Parcel in) {
        this.text = in.readString();
        this.isComplete = in.readByte() != 0;
        this.isEditing = in.readByte() != 0;
        this.position = in.readInt();
    }

    public static final Parcelable.Creator<BacklogItem> CREATOR = new Parcelable.Creator<BacklogItem>() {
        @Override
        public BacklogItem createFromParcel(Parcel source) {
            return new BacklogItem(source);
        }

        @Override
        public BacklogItem[] newArray(int size) {
            return new BacklogItem[size];
        }
    };

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = new HashMap<>();
        params.put("text", text);
        params.put("is_complete", isComplete ? "1" : "0");
        params.put("is_editing", isEditing ? "1" : "0");
        params.put("position", position + "");
        return params;
    }
}
