/*
 * Only passes the context to AbstractDao; it adds no queries.
 */
package com.dalvetia.calendar.dao;

import android.content.Context;

/**
 * 事件数据库访问类
 */
public class EventDao extends AbstractDao {

    public EventDao(Context context) {
        super(context);
    }
}
