/*
 * Holds one news item's fields and uses static helpers to map between a channel index, its
 * channelId and its display name. The helpers look these up in the NewsChannel map held by the
 * application singleton. The two index helpers parse the string index into an Integer key and look
 * it up directly, while the channelId helper scans every entry. Each helper returns an empty
 * string when the application has no map.
 */
package com.dalvetia.calendar.bean.response;

import com.dalvetia.calendar.application.MyApplication;

import java.util.Map;

public class News {

    public final static String ID = "id";

    private String channelId;
    private String iconUrl;
    private String title;
    private String url;
    private String time;
    private boolean havePic;

    public News(String channelId, String iconUrl, String title, String url, String time, boolean havePic) {
        this.channelId = channelId;
        this.iconUrl = iconUrl;
        this.title = title;
        this.url = url;
        this.time = time;
        this.havePic = havePic;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isHavePic() {
        return havePic;
    }

    public void setHavePic(boolean havePic) {
        this.havePic = havePic;
    }

    /**
     * 根据 index 获取新闻分类名
     */
    public static String getNewsTitle(String index) {
        Map<Integer, NewsChannel> map = MyApplication.sharedApplication().getNewsChannelMap();
        // Integer.valueOf throws NumberFormatException for a non-numeric index. An index with no
        // channel makes get return null, so getName then throws NullPointerException; only a
        // missing map yields "".
        return map != null ? map.get(Integer.valueOf(index)).getName() : "";
    }

    /**
     * 根据 index 获取 channelId
     */
    public static String getNewsChannelId(String index) {
        Map<Integer, NewsChannel> map = MyApplication.sharedApplication().getNewsChannelMap();
        // Same lookup as getNewsTitle but returns the channel's channelId, e.g. index "2" becomes
        // key 2. Bad or unknown indexes fail in the same ways.
        return map != null ? map.get(Integer.valueOf(index)).getChannelId() : "";
    }

    /**
     * 根据 channelId 获取新闻分类名
     */
    public static String getNewsTitleByChannelId(String channelId) {
        Map<Integer, NewsChannel> map = MyApplication.sharedApplication().getNewsChannelMap();
        if (map != null) {
            // Linear scan in the map's iteration order; the first channel whose channelId equals
            // the argument wins, so duplicate channelIds resolve to whichever entry comes first.
            for (Map.Entry<Integer, NewsChannel> entry : map.entrySet()) {
                NewsChannel newsChannel = entry.getValue();
                // equals is called on the stored channelId, so a null argument never matches
                // instead of throwing.
                if (newsChannel.getChannelId().equals(channelId)) {
                    return newsChannel.getName();
                }
            }
        }
        // Reached both when the map is null and when no channel matches.
        return "";
    }

    @Override
    public String toString() {
        return "News{" +
                "channelId='" + channelId + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
