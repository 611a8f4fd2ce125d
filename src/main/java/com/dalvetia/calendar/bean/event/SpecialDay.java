/*
 * Extends Remind with an integer type code and a phone number and reuses all of its remind-time
 * computation. toParams adds the two fields to the map the parent builds. The parcel methods
 * append them after the parent's fields, so writing and reading stay in the same order.
 */
package com.dalvetia.calendar.bean.event;

import android.os.Parcel;

import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.request.Parameterization;

import java.util.Map;
import java.util.UUID;

/**
 * 特殊日子事项
 */
public class SpecialDay extends Remind implements Parameterization {
    public static final String KEY = "special_day";

    private int type;
    private String phone;

    /**
     * Creates a new local special day through the full constructor, with a random UUID id, not
     * uploaded and not deleted.
     */
    public SpecialDay(int type,
                      String content, String phone, Calendate calendate, int status, AheadTime aheadTime,
                      Repeat repeat) {
        this(UUID.randomUUID().toString(), false, false, type, content, phone,
                calendate, status, aheadTime, repeat);
    }

    public SpecialDay(String id, boolean isUpload, boolean isDelete, int type,
                      String content, String phone, Calendate calendate, int status,
                      AheadTime aheadTime, Repeat repeat) {
        super(id, isUpload, isDelete, content, calendate, status, aheadTime,
                repeat);
        this.type = type;
        this.phone = phone;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public Map<String, String> toParams() {
        // The keys type and phone go into the same map Remind fills, alongside its keys.
        Map<String, String> params = super.toParams();
        params.put("type", String.valueOf(type));
        params.put("phone", phone);
        return params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Appended after every Remind field, so the Parcel constructor must read them only after
        // super(p).
        dest.writeInt(type);
        dest.writeString(phone);
    }

    protected SpecialDay(Parcel p) {
        super(p);
        // Read after Remind's fields, matching writeToParcel.
        type = p.readInt();
        phone = p.readString();
    }

    public static final Creator<SpecialDay> CREATOR = new Creator<SpecialDay>() {
        @Override
        public SpecialDay createFromParcel(Parcel p) {
            return new SpecialDay(p);
        }

        @Override
        public SpecialDay[] newArray(int size) {
            return new SpecialDay[size];
        }
    };

}
