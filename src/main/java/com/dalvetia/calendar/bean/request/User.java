/*
 * Collects user fields for login, registration, verification-code and password requests through
 * setters, then flattens them into request parameters with toParams. Fields that are never set
 * stay null. Each toParams call builds a fresh map with all seven keys.
 */
package com.dalvetia.calendar.bean.request;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户 请求实体类（登录、注册、验证码、修改密码）
 */
public class User implements Parameterization {

    /**
     * Instances are mutable and every setter only assigns a value. One object can therefore be
     * refilled between requests, and toParams always reads the current values.
     */
    private String username;
    private String email;
    private String password;
    private String newPassword;
    private String yzm;
    private String qqId;
    private String sinaId;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setYzm(String yzm) {
        this.yzm = yzm;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public void setSinaId(String sinaId) {
        this.sinaId = sinaId;
    }

    /**
     * Unset fields go in as null values; the sign and the request both skip them. Callers add
     * their own keys to the returned map.
     */
    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("email", email);
        map.put("password", password);
        map.put("new_password", newPassword);
        map.put("yzm", yzm);
        map.put("qq_id", qqId);
        map.put("sina_id", sinaId);
        return map;
    }
}
