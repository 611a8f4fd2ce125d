/*
 * A saved news page, handled as an event so it takes part in syncing. toParams flattens it into
 * the string map that the upload request sends, with create_time in epoch milliseconds and
 * is_delete as 1 or 0.
 */
package com.dalvetia.calendar.bean.event;

import com.dalvetia.calendar.bean.request.Parameterization;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 收藏：收藏的新闻页面
 */
public class Collection extends BaseEvent implements Parameterization {

    private String newsId;
    private String title;
    private String url;
    private String imageUrl;
    private String type;
    private Date createTime;

    public Collection(String id, boolean isUpload, boolean isDelete, String newsId, String title, String url,
                      String imageUrl, String type, Date createTime) {
        super(id, isUpload, isDelete);
        this.newsId = newsId;
        this.title = title;
        this.url = url;
        this.imageUrl = imageUrl;
        this.type = type;
        this.createTime = createTime;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public Date getCreateTime() {
        return createTime;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id", getId());
        // Null fields go into the map as null values, which HashMap accepts.
        params.put("news_id", newsId);
        params.put("title", title);
        params.put("url", url);
        params.put("image_url", imageUrl);
        params.put("type", type);
        // createTime must be non-null, because getTime is called on it without a check; for
        // example, a creation time of 1000 ms is sent as "1000".
        params.put("create_time", createTime.getTime() + "");
        params.put("is_delete", isDelete() ? "1" : "0");
        return params;
    }
}
