/*
 * Immutable weather-index cell. It holds an icon resource id plus name, value and detail strings,
 * all set once in the constructor and read only through getters.
 */
package com.dalvetia.calendar.bean.item;

/**
 * 天气指数格子
 */
public class WeatherIndexGrid {

    private int icon;
    private String name;
    private String value;
    private String detail;

    public WeatherIndexGrid(int icon, String name, String value, String detail) {
        this.icon = icon;
        this.name = name;
        this.value = value;
        this.detail = detail;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDetail() {
        return detail;
    }
}
