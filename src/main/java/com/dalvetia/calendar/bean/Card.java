/*
 * Holds one card's settings: an id naming its kind, whether it is on, and its position, and maps
 * that id to a display name. Cards sort ascending by index. News cards use ids from NEWS upward,
 * and the offset from NEWS selects the news title.
 */
package com.dalvetia.calendar.bean;

import android.support.annotation.NonNull;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.response.News;

/**
 * 卡片
 *
 */
public class Card implements Comparable<Card> {

    /**
     * 卡片--便签
     */
    public static final int NOTE = 1;
    /**
     * 卡片--提醒
     */
    public static final int REMIND = 2;
    /**
     * 卡片--备忘
     */
    public static final int BACKLOG = 3;
    /**
     * 卡片--特殊日
     */
    public static final int SPECIAL_DAY = 4;
    /**
     * 卡片--日记
     */
    public static final int DIARY = 5;
    /**
     * 卡片--老黄历
     */
    public static final int LUNAR = 6;
    /**
     * 卡片--天气
     */
    public static final int WEATHER = 7;

    /**
     * 广告位
     */
    public static final int ADVERTISEMENT = 8;
    /**
     * 广告位
     */
    public static final int AD3 = 9;
    /**
     * 开心一刻
     */
    public static final int JEST = 10;

    /**
     * 第一个资讯位
     */
    public static final int NEWS = 100;
    /**
     * 卡片类型数
     */
    public static final int TYPES = 12;
    public static final int CARD = 11;
    public static final String ID = "id";
    public static final String IS_ON = "is_on";
    public static final String INDEX = "index";
    /**
     * One of the type constants above, or NEWS plus an offset for a news card.
     */
    private int id;
    private boolean isOn;
    private int index;

    public Card() {
    }

    public Card(int id, boolean isOn, int index) {
        this.id = id;
        this.isOn = isOn;
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setIsOn(boolean isOn) {
        this.isOn = isOn;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int compareTo(@NonNull Card another) {
        // Ascending by index: a card with index 1 sorts before one with index 3, since 1 - 3 is
        // negative.
        return this.index - another.getIndex();
    }

    public int getName() {
        // Only LUNAR, JEST, WEATHER and exactly NEWS get their own names; every other id,
        // including NEWS plus a non-zero offset, falls back to the almanac name.
        switch (id) {
            case Card.LUNAR:
                return R.string.tung_shing;
            case JEST:
                return R.string.kaixinyike;
            case Card.WEATHER:
                return R.string.weather;
            case Card.NEWS:
                return R.string.xinwenzixun;
            default:
                return R.string.tung_shing;
        }
    }

    public String getNewsName() {
        // Subtraction runs before string concatenation, so id 102 passes "2" to News.getNewsTitle.
        return News.getNewsTitle(id - Card.NEWS + "");
    }

    @Override
    public String toString() {
        return "Card{" +
                "id=" + id +
                ", isOn=" + isOn +
                ", index=" + index +
                '}';
    }
}
