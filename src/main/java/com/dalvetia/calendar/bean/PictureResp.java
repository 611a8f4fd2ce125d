/*
 * Gson target whose only field holds the parsed picture list, or null when the key is absent.
 */
package com.dalvetia.calendar.bean;

import java.util.List;

/**
 * 广告图片接口的返回（由 Gson 解析）
 */
public class PictureResp {

    private List<Picture> picture;

    public List<Picture> getPicture() {
        return picture;
    }
}
