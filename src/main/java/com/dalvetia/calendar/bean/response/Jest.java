/*
 * Immutable joke record. title and ct are stored, but only text has a getter, so callers can read
 * only the text.
 */
package com.dalvetia.calendar.bean.response;

/**
 * 笑话
 */
public class Jest {

    private String title;
    private String text;
    private String ct;

    public Jest(String title, String text, String ct) {
        this.title = title;
        this.text = text;
        this.ct = ct;
    }

    public String getText() {
        return text;
    }
}
