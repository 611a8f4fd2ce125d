/*
 * Pairs an image resource id with either a string resource id or a literal text. Each constructor
 * sets only one of the two, so the other stays 0 or null, and readers must check which one is
 * present.
 */
package com.dalvetia.calendar.bean.item;

/**
 * 图标与文字：文字为字符串资源，或直接给出的文字
 */
public class ImageText {

    private int imgRes;
    private int textRes;
    private CharSequence text;

    public ImageText(int imgRes, int textRes) {
        this.imgRes = imgRes;
        this.textRes = textRes;
    }

    public ImageText(int imgRes, CharSequence text) {
        this.imgRes = imgRes;
        this.text = text;
    }

    public int getImgRes() {
        return imgRes;
    }

    public int getTextRes() {
        return textRes;
    }

    public CharSequence getText() {
        return text;
    }
}
