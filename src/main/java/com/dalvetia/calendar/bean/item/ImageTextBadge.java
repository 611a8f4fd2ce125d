/*
 * Adds an int badge to ImageText, with constructors for either a text resource id or CharSequence
 * text, each with or without a badge.
 */
package com.dalvetia.calendar.bean.item;

/**
 * 带徽章的图文
 */

public class ImageTextBadge extends ImageText {

    /**
     * Stays 0 unless a badge-taking constructor or setBadge supplies another value.
     */
    private int badge = 0;

    public ImageTextBadge(int imageRes, int textRes) {
        super(imageRes, textRes);
    }

    public ImageTextBadge(int imageRes, int textRes, int badge) {
        super(imageRes, textRes);
        this.badge = badge;
    }

    public ImageTextBadge(int imageRes, CharSequence text) {
        super(imageRes, text);
    }

    public ImageTextBadge(int imageRes, CharSequence text, int badge) {
        super(imageRes, text);
        this.badge = badge;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }
}
