/*
 * Immutable tool entry holding an id, a title, a page URL and a script text, all set once in the
 * constructor. The class only stores the script; it never runs or inspects it.
 */
package com.dalvetia.calendar.bean.response;

/**
 * 工具：标题、网址及页面加载后执行的脚本
 */
public class Tool {

    private int id;
    private String title;
    private String url;
    private String js;

    public Tool(int id, String title, String url, String js) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.js = js;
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

    public String getJs() {
        return js;
    }
}
