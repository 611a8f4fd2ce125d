// Stands in for Android-PullToRefresh's PullToRefreshBase: a vertical layout with a header above the refreshable
// view; pulling down from the start (when isReadyForPullStart) shows the header, and releasing past its height
// calls OnRefreshListener.onRefresh and keeps it shown until onRefreshComplete. Pulling from the end is not done.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH}

    public enum AnimationStyle {ROTATE, FLIP}

    public enum Orientation {VERTICAL, HORIZONTAL}

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private Mode mode;
    private T refreshableView;
    private TextView header;
    private int headerHeight, touchSlop;
    private OnRefreshListener<T> listener;
    private float downY = -1;
    private boolean pulling, refreshing;

    public PullToRefreshBase(Context context) {
        this(context, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The mode stays PULL_FROM_START here and the layout's attributes are not read for it; the
        // library takes ptrMode and its other settings from them.
        init(context, attrs, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        init(context, null, mode);
    }

    /**
     * The animation style is ignored in this stub; the library uses it to choose the header's
     * loading animation.
     */
    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, mode);
    }

    private void init(Context context, AttributeSet attrs, Mode mode) {
        this.mode = mode;
        setOrientation(VERTICAL);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("下拉刷新");
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        setPadding(0, -headerHeight, 0, 0);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText("下拉刷新");
        // Jumps straight back to the top; the library scrolls the header away with an animation.
        scrollTo(0, 0);
    }

    /** Children given in a layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing || (mode != Mode.PULL_FROM_START && mode != Mode.BOTH)) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = isReadyForPullStart() ? event.getY() : -1;
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && downY >= 0 && event.getY() - downY > touchSlop) {
            pulling = isReadyForPullStart();
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing || (mode != Mode.PULL_FROM_START && mode != Mode.BOTH)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = isReadyForPullStart() ? event.getY() : -1;
                return downY >= 0;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0) {
                    pulling = true;
                    int distance = (int) Math.max(0, (event.getY() - downY) / 2);
                    scrollTo(0, -distance);
                    header.setText(distance >= headerHeight ? "松开刷新" : "下拉刷新");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = pulling && event.getActionMasked() == MotionEvent.ACTION_UP && -getScrollY() >= headerHeight;
                pulling = false;
                downY = -1;
                if (release) {
                    refreshing = true;
                    header.setText("正在刷新…");
                    scrollTo(0, -headerHeight);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else {
                    scrollTo(0, 0);
                }
                return true;
        }
        return false;
    }
}
