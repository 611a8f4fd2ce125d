/*
 * Chinese display names for the lunar months and the twenty-four solar terms. The solar term array
 * is indexed by term number minus one, so term n maps to SOLAR_TERMS[n - 1].
 */
package com.dalvetia.calendar.values;

public class Lunars {

    // 农历月份名称，下标 0 为正月
    public static final String[] LMONTHS = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};

    // 二十四节气，顺序与 Lunar.getTerm 的 1~24 一致（1 为小寒，24 为冬至）
    public static final String[] SOLAR_TERMS = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分",
            "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑",
            "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"};
}
