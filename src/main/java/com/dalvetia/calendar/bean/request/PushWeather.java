/*
 * Carries weather-push settings and flattens them through toParams into a string map with five
 * fixed keys. The three constructors fill different subsets of fields: none, clientId only, or
 * name and district. Fields left out stay null, false or 0 until their setters run, and toParams
 * sends them as they are.
 */
package com.dalvetia.calendar.bean.request;

import java.util.HashMap;
import java.util.Map;

/**
 * 天气推送 实体类
 */

public class PushWeather implements Parameterization {

    private String clientId;
    private boolean isOn;
    private long pushTime;
    private String name;
    private String district;

    public PushWeather() {
    }

    public PushWeather(String clientId) {
        this.clientId = clientId;
    }

    public PushWeather(String name, String district) {
        this.name = name;
        this.district = district;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public boolean isOn() {
        return isOn;
    }

    /**
     * The setter is named setIsOn while the getter is isOn, so the pair does not share one naming
     * pattern.
     */
    public void setIsOn(boolean isOn) {
        this.isOn = isOn;
    }

    public long getPushTime() {
        return pushTime;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    @Override
    public Map<String, String> toParams() {
        // Each call builds a fresh HashMap, so callers get an independent map; unset String fields
        // are put as null values, which HashMap accepts.
        Map<String, String> map = new HashMap<>();
        map.put("clientid", clientId);
        // The boolean is encoded as a digit string, e.g. isOn true gives is_on = "1" and false
        // gives "0".
        map.put("is_on", isOn ? "1" : "0");
        // Concatenating with an empty string gives the long's decimal text, e.g. "0" when
        // setPushTime was never called.
        map.put("push_time", pushTime + "");
        map.put("name", name);
        map.put("district", district);
        return map;
    }

    @Override
    public String toString() {
        return "PushWeather{" +
                "clientId='" + clientId + '\'' +
                ", isOn=" + isOn +
                ", pushTime=" + pushTime +
                ", name='" + name + '\'' +
                ", district='" + district + '\'' +
                '}';
    }
}
