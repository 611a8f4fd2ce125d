/*
 * Immutable record of one air-pollutant cell. It holds three strings that are set once in the
 * constructor and only read back through getters, with no setters.
 */
package com.dalvetia.calendar.bean.item;

/**
 * 空气污染物格子：数值、名称与中文名
 */
public class AqiContaminantsGrid {

    private String num;
    private String name;
    private String cname;

    public AqiContaminantsGrid(String num, String name, String cname) {
        this.num = num;
        this.name = name;
        this.cname = cname;
    }

    public String getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getCname() {
        return cname;
    }
}
