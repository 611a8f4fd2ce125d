/*
 * Immutable FAQ entry holding an id, a title and a URL. Each is set once in the constructor and
 * exposed only through getters.
 */
package com.dalvetia.calendar.bean.response;

/**
 * 常见问题
 */
public class Problem {

    private int id;
    private String title;
    private String url;

    public Problem(int id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
