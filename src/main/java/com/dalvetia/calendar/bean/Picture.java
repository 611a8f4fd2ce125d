/*
 * Plain data for one advertisement picture, filled by Gson from json keys that match the field
 * names, and read only through getters.
 */
package com.dalvetia.calendar.bean;

/**
 * 广告图片（由 Gson 解析，字段名即 json 的键名）
 */
public class Picture {

    private String adType;
    private String status;
    private String imageUrl;
    /**
     * Gson fills a field only when the json key has this exact name.
     */
    private String titile;
    private String url;

    public String getAdType() {
        return adType;
    }

    public String getStatus() {
        return status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitile() {
        return titile;
    }

    public String getUrl() {
        return url;
    }
}
