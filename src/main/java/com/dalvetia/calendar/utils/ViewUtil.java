/*
 * Single helper that tells whether an AbsListView is scrolled fully up, by comparing its first
 * child's position with the top padding.
 */
package com.dalvetia.calendar.utils;

import android.view.View;
import android.widget.AbsListView;

/**
 * 视图工具
 */
public class ViewUtil {

    /**
     * 列表是否处于顶部：第一项可见且其顶边不高于列表的上内边距；空列表视为在顶部
     */
    public static boolean isScrollToTop(AbsListView listView) {
        if (listView.getChildCount() == 0) {
            return true;
        }
        View first = listView.getChildAt(0);
        return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
    }
}
