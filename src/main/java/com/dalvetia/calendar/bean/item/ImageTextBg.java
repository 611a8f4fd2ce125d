/*
 * Adds a background resource id to ImageText; every constructor requires bgRes, and setBgRes can
 * replace it later.
 */
package com.dalvetia.calendar.bean.item;

/**
 * 带背景的图文
 */

public class ImageTextBg extends ImageText {

    private int bgRes;

    public ImageTextBg(int imageRes, int textRes, int bgRes) {
        super(imageRes, textRes);
        this.bgRes = bgRes;
    }

    public ImageTextBg(int imageRes, CharSequence text, int bgRes) {
        super(imageRes, text);
        this.bgRes = bgRes;
    }

    public int getBgRes() {
        return bgRes;
    }

    public void setBgRes(int bgRes) {
        this.bgRes = bgRes;
    }
}
