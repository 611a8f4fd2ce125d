/*
 * Immutable day or night weather cell. It holds a time label, an icon resource id and a weather
 * text, all fixed by the constructor and exposed only through getters.
 */
package com.dalvetia.calendar.bean.item;

/**
 * 天气详情中一天的白天或夜间格子
 */
public class WeatherDetailGrid {

    private String time;
    private int icon;
    private String weat;

    public WeatherDetailGrid(String time, int icon, String weat) {
        this.time = time;
        this.icon = icon;
        this.weat = weat;
    }

    public String getTime() {
        return time;
    }

    public int getIcon() {
        return icon;
    }

    public String getWeat() {
        return weat;
    }
}
