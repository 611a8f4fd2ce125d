/*
 * Carries profile fields for a request and turns them into request parameters through toParams,
 * the Parameterization method. The four values are fixed at construction. toParams builds a new
 * HashMap on every call, so callers may add to or change the returned map without touching this
 * object.
 */
package com.dalvetia.calendar.bean.request;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人资料 请求实体类
 */
public class Personal implements Parameterization {

    private String nickName;
    private String gender;
    private String address;
    private String avatarUrl;

    public Personal(String nickName, String gender, String address, String avatarUrl) {
        this.nickName = nickName;
        this.gender = gender;
        this.address = address;
        this.avatarUrl = avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getGender() {
        return gender;
    }

    public String getAddress() {
        return address;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public Map<String, String> toParams() {
        // A field that is null still gets its key, holding a null value, because HashMap accepts
        // null values.
        Map<String, String> map = new HashMap<>();
        // The keys match the user fields that login reads back.
        map.put("nick_name", nickName);
        map.put("gender", gender);
        map.put("address", address);
        map.put("avatar_url", avatarUrl);
        return map;
    }
}
