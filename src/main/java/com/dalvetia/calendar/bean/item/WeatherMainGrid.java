/*
 * Holds four strings for one weather grid entry, all passed through the single constructor and
 * each replaceable by its setter; nothing is parsed or checked, so any of them may be null.
 */
package com.dalvetia.calendar.bean.item;

/**
 * 天气 实体类
 */

public class WeatherMainGrid {
    private String time;
    private String weat;
    private String temp;
    private String dOrN;

    public WeatherMainGrid(String time, String weat, String temp, String dOrN) {
        this.time = time;
        this.weat = weat;
        this.temp = temp;
        this.dOrN = dOrN;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWeat() {
        return weat;
    }

    public void setWeat(String weat) {
        this.weat = weat;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    /**
     * The accessor names keep the lower-case leading d of dOrN, as getdOrN and setdOrN, so callers
     * must use that exact spelling.
     */
    public String getdOrN() {
        return dOrN;
    }

    public void setdOrN(String dOrN) {
        this.dOrN = dOrN;
    }
}
