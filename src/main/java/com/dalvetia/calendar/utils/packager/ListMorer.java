/*
 * Asks the listener for more list data when the last row scrolls into view, and shows a footer
 * view until the caller reports completion. doHelp must run first, since it both inflates the
 * footer and registers this object as the list's scroll listener. After that, mIsLoading keeps
 * onLoadMore from firing again until onLoadMoreComplete.
 */
package com.dalvetia.calendar.utils.packager;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvetia.calendar.R;

public class ListMorer implements AbsListView.OnScrollListener {
    private boolean mIsLoading;
    private Context context;
    private View footerView;
    private ListView listView;
    private OnLoadMoreListener listener;

    public ListMorer(Context context, ListView listView, OnLoadMoreListener listener) {
        this.context = context;
        this.listView = listView;
        this.listener = listener;
    }

    public void doHelp() {
        footerView = View.inflate(context, R.layout.item_footer_more, null);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list never triggers a load.
        if (totalItemCount > 0) {
            // For example, first 15 and visible 5 with total 20 give last 20, which reaches the
            // total and triggers a load.
            final int last = firstVisibleItem + visibleItemCount;
            if (last >= totalItemCount) {
                //先判断是否还有更多数据
                if (!mIsLoading && listener.hasMore()) {
                    //添加加载更多视图到列表
                    listView.addFooterView(footerView);
                    //标记改为正在加载数据
                    mIsLoading = true;
                    listener.onLoadMore();
                }
            }
        }
    }

    /**
     * 加载更多数据的UI加载完成之后回调方法，标记当前状态为加载完成
     */
    public void onLoadMoreComplete() {
        // Clearing the flag here lets the next scroll to the end request another page.
        listView.removeFooterView(footerView);
        mIsLoading = false;
    }

    public void addFooterView() {
        listView.addFooterView(footerView);
    }

    public void removeFooterView() {
        listView.removeFooterView(footerView);
    }

    /**
     * 接口回调设置滚动到底部是加载数据
     */
    public interface OnLoadMoreListener {
        void onLoadMore();

        boolean hasMore();
    }
}
