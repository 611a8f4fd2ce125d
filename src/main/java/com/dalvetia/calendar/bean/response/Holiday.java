/*
 * Immutable holiday record made of an id, a date string and an int type. This class stores them as
 * given and never checks the date format or the type code.
 */
package com.dalvetia.calendar.bean.response;

/**
 * 节假日：日期 yyyy-MM-dd，类型 1 休息日、2 调休上班
 */
public class Holiday {

    private int id;
    private String date;
    private int type;

    public Holiday(int id, String date, int type) {
        this.id = id;
        this.date = date;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }
}
