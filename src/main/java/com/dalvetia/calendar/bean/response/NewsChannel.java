/*
 * Immutable news channel holding an index, a display name and a server channel id. Only name and
 * channelId have getters, so index cannot be read from outside.
 */
package com.dalvetia.calendar.bean.response;

/**
 * 新闻频道：列表中的序号、名称与服务器的频道 id
 */
public class NewsChannel {

    private int index;
    private String name;
    private String channelId;

    public NewsChannel(int index, String name, String channelId) {
        this.index = index;
        this.name = name;
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public String getChannelId() {
        return channelId;
    }
}
