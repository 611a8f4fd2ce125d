/*
 * Immutable home-page ad card holding a title, an image URL, a link and an int type, all fixed by
 * the constructor. This class gives no meaning to the type values; readers compare them
 * themselves.
 */
package com.dalvetia.calendar.bean.response;

/**
 * 首页广告卡片
 */
public class Advertisement {

    private String title;
    private String imageUrl;
    private String link;
    private int type;

    public Advertisement(String title, String imageUrl, String link, int type) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.link = link;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public int getType() {
        return type;
    }
}
