/*
 * Pairs a label with an int value; the wheel displays toString, and getValue returns the choice.
 */
package com.dalvetia.calendar.bean;

/**
 * 滚轮选项：显示的文字与对应的值
 */
public class Select {

    private String name;
    private int value;

    public Select(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The wheel shows this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
