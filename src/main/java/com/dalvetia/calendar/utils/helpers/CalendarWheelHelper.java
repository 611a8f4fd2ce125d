/*
 * Sets up wheel pickers and builds their item arrays, with each generator returning Select entries
 * that pair a display label with the number it stands for. Solar labels are zero-padded numbers
 * with a 年, 月, 日, 时 or 分 suffix. Lunar month and day labels come from Lunars.LMONTHS and
 * Lunar.getChinaLDate.
 */
package com.dalvetia.calendar.utils.helpers;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.SelectAdapter;
import com.dalvetia.calendar.bean.Select;
import com.dalvetia.calendar.values.Lunars;
import com.dalvetia.core.Lunar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class CalendarWheelHelper {

    //WheelView
    public static void setWheelViewOptions(WheelView wvWheel, OnWheelScrollListener onWheelScrollListener, boolean cyclic) {
        wvWheel.addScrollingListener(onWheelScrollListener);
        wvWheel.setVisibleItems(3);
        wvWheel.setCyclic(cyclic);
        wvWheel.setDrawShadows(false);
        wvWheel.setWheelBackground(R.drawable.wheel_time_bg);
        wvWheel.setWheelForeground(R.drawable.wheel_time_fg);
    }

    //SelectAdapter
    public static void setSelectAdapterOptions(SelectAdapter adapter, int normalColor, int selectColor, int normalSize, int selectSize) {
        adapter.setNormalTextColor(normalColor);
        adapter.setNormalTextSize(normalSize);
        adapter.setSelectTextColor(selectColor);
        adapter.setSelectTextSize(selectSize);
    }

    //Select[]
    public static Select[] generateYears() {
        // 200 entries cover 1901 to 2100, and each value is the year itself.
        Select[] items = new Select[200];
        for (int i = 0; i < items.length; i++) {
            int year = 1901 + i;
            items[i] = new Select(year + "年", year);
        }
        return items;
    }

    public static Select[] generateMonths() {
        Select[] items = new Select[12];
        for (int i = 0; i < items.length; i++) {
            int x = i + 1;
            // Pads one-digit numbers, so month 5 becomes "05月" with value 5.
            String s = (x < 10) ? "0" + x : x + "";
            items[i] = new Select(s + "月", x);
        }
        return items;
    }

    /**
     * max gives values 1 to max; zero gives an empty array, and a negative max throws
     * NegativeArraySizeException.
     */
    public static Select[] generateDates(int max) {
        Select[] items = new Select[max];
        for (int i = 0; i < items.length; i++) {
            int x = i + 1;
            String s = (x < 10) ? "0" + x : x + "";
            items[i] = new Select(s + "日", x);
        }
        return items;
    }

    //农历
    public static Select[] generateLYears() {
        // Same 1901 to 2100 range and labels as the solar years.
        Select[] items = new Select[200];
        for (int i = 0; i < items.length; i++) {
            int year = 1901 + i;
            items[i] = new Select(year + "年", year);
        }
        return items;
    }

    public static Select[] generateLMonths() {
        Select[] items = new Select[12];
        for (int i = 0; i < items.length; i++) {
            int x = i + 1;
            // Index x-1 needs LMONTHS to hold at least 12 entries, while the value stays the month
            // number from 1 to 12.
            items[i] = new Select(Lunars.LMONTHS[x - 1], x);
        }
        return items;
    }

    public static Select[] generateLDates(int max) {
        Select[] items = new Select[max];
        for (int i = 0; i < items.length; i++) {
            int x = i + 1;
            items[i] = new Select(Lunar.getChinaLDate(x), x);
        }
        return items;
    }

    /**
     * Hours run 0 to 23, so each value equals its array index; minutes below follow the same
     * scheme from 0 to 59.
     */
    public static Select[] generateHours() {
        Select[] items = new Select[24];
        for (int i = 0; i < items.length; i++) {
            String s = (i < 10) ? "0" + i : i + "";
            items[i] = new Select(s + "时", i);
        }
        return items;
    }

    public static Select[] generateMinutes() {
        Select[] items = new Select[60];
        for (int i = 0; i < items.length; i++) {
            String s = (i < 10) ? "0" + i : i + "";
            items[i] = new Select(s + "分", i);
        }
        return items;
    }
 
}
