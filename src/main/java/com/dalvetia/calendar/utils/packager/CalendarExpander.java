/*
 * Collapses and expands a calendar header by dragging, moving a set of views through a negative
 * top padding between 0 (fully expanded) and mostPadding (fully collapsed). One shared touch
 * listener turns vertical drags on the header, the list, a paging child and adapter item views
 * into padding changes. On release it animates to whichever end the drag passed a threshold for.
 * The flags isExpand, isExpanding and isScrolling are shared by every inner listener: while the
 * list scrolls its own content, header drags are ignored, and while the header moves, the list's
 * events are taken. A compact pager is shown near the collapsed end and hidden near the expanded
 * end.
 */
package com.dalvetia.calendar.utils.packager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageButton;

import com.dalvetia.calendar.utils.ViewUtil;
import com.dalvetia.calendar.widget.ZPCalendarViewPager;

import java.lang.reflect.Field;

import zwp.library.widget.ZPSlideViewPager;

public class CalendarExpander {

    /**
     * Tag set on the list so ExpandViewTouchListener can tell list touches from header touches.
     */
    private static final String TAG = "list";

    /**
     * Starts expanded; isExpand becomes false once a gesture or animation settles at mostPadding
     * and true again when it settles at 0.
     */
    private boolean isExpand = true;
    private boolean isExpanding = false;
    private boolean isScrolling = false;

    private View[] expandViews;
    private AbsListView listView;
    private ListViewTouchListener listViewTouchListener;
    private ExpandViewTouchListener expandViewTouchListener;
    private OnScrollingChangeListener onScrollingChangeListener;

    private int touchSlop;
    private float density;
    /**
     * Stays 0 until setExpandViewHeight derives it, so until then both ends of the drag range are
     * the same.
     */
    private int mostPadding = 0;
    /**
     * Padding at or below which the compact pager is visible.
     */
    private int showPadding = 0;
    private int expandMinScroll = 0;
    private int shrinkMinScroll = 0;

    private ImageButton topBtn;
    private ZPCalendarViewPager shrinkViewPager;

    private AdapterViewTouchListener adapterViewTouchListener;

    /**
     * All expand and shrink views get the same ExpandViewTouchListener instance, so they share its
     * downY and cancel state. The compact pager starts hidden because the header starts expanded.
     */
    public CalendarExpander(Context context, View[] expandViews, View[] shrinkViews, ZPCalendarViewPager shrinkViewPager, AbsListView listview, ZPSlideViewPager listViewPagerChild, ImageButton topBtn) {
        expandViewTouchListener = new ExpandViewTouchListener(); //默认将可扩张的组件全部置于他名下
        for (View view : expandViews) {
            view.setOnTouchListener(expandViewTouchListener);
        }
        for (View view : shrinkViews) {
            //同时可伸缩的组件也可以滑动伸缩
            view.setOnTouchListener(expandViewTouchListener);
        }
        listViewTouchListener = new ListViewTouchListener();
        onScrollingChangeListener = new OnScrollingChangeListener();
        this.topBtn = topBtn;
        setListView(listview);
        listViewPagerChild.setOnTouchListener(new ListViewPagerTouchListener());
        this.expandViews = expandViews;
        shrinkViewPager.setVisibility(View.GONE);
        this.shrinkViewPager = shrinkViewPager;
        adapterViewTouchListener = new AdapterViewTouchListener();
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    /**
     * True only when the header is fully expanded and neither a header drag or animation nor a
     * list scroll is under way.
     */
    public boolean isReadyForPullStart() {
        return isExpand && !isExpanding && !isScrolling;
    }

    /**
     * True only once the header is collapsed and settled.
     */
    public boolean isListViewPagerCanScroll() {
        return !isExpand && !isExpanding;
    }

    /**
     * Only a call made while mostPadding is still 0 takes effect. Integer math, e.g. value 600:
     * mostPadding = -(100*5) = -500, expandMinScroll = -60, shrinkMinScroll = -500 - (-60) = -440;
     * value 605 gives the same, since 605/6 is 100. A value below 6 leaves mostPadding at 0, so a
     * later call can still set it.
     */
    public void setExpandViewHeight(int value) {
        if (mostPadding == 0) {
            mostPadding = -(value / 6 * 5);
            expandMinScroll = -(value / 10);
            shrinkMinScroll = mostPadding - expandMinScroll;
        }
    }

    public void setShowPadding(int showPadding) {
        if (this.showPadding != showPadding) {
            this.showPadding = showPadding;
        }
    }

    /**
     * Detaches the scroll listener from a previous list so only the current one updates
     * isScrolling and topBtn.
     */
    public void setListView(AbsListView listView) {
        if (this.listView != null) {
            this.listView.setOnScrollListener(null);
        }
        listView.setTag(TAG);
        listView.setOnTouchListener(listViewTouchListener);
        listView.setOnScrollListener(onScrollingChangeListener);
        this.listView = listView;
    }

    /**
     * For item views that take touches themselves, so their gestures still reach the list logic.
     */
    public void setListenerOnAdapterView(View view) {
        view.setOnTouchListener(adapterViewTouchListener);
    }

    /**
     * Turns vertical drags into top padding for expandViews; it always returns false, so the
     * touched view still handles the event itself.
     */
    private class ExpandViewTouchListener implements View.OnTouchListener {

        private float downY;
        private boolean isCancel = false;
        private boolean isList = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isScrolling) {
                //如果正在滑动，则返回默认
                return false;
            }
            //判断触摸是否来自于listview
            isList = v.getTag() != null && v.getTag().equals(TAG);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    isCancel = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaY = (int) (event.getY() - downY);
                    // After ACTION_CANCEL, downY was reset to the cancel point and slop becomes 0,
                    // so a resumed gesture moves the header at once instead of waiting for the
                    // touch slop again.
                    int slop = isCancel ? 0 : touchSlop;
                    if (Math.abs(deltaY) <= slop) {
                        //为了处理点击未生效的情况,如果不做判断，那点击操作将是无效的，所以只有当滑动比触摸滑动比大时，才进行伸缩处理
                        return false;
                    }
                    // Removing the slop makes the motion start from zero once the slop is crossed:
                    // with slop 16, a 40 px upward move gives -40 + 16 = -24.
                    if (deltaY < 0) {
                        //表示向上滑动
                        deltaY += slop;
                    } else if (deltaY > 0) {
                        //表示向下滑动
                        deltaY -= slop;
                    }
                    if (isExpand) {
                        //当前已经是伸展状态的时候
                        if (isList) {
                            //如果来自于listview,则累加偏移量，保证列表与主日历视图同步
                            deltaY += expandViews[0].getPaddingTop();
                        }
                        if (deltaY < 0) {
                            //表示向上滑动,那接下里的操作自然就是收缩
                            //表明处于收缩过程中
                            isExpanding = true;
                        }
                        // Clamps the result to the range [mostPadding, 0]: with mostPadding -500,
                        // -700 becomes -500 and +30 becomes 0, while -200 is used as it is.
                        if (deltaY >= 0 || deltaY <= mostPadding) {
                            if (deltaY <= mostPadding) {
                                //滑动已至最大值
                                deltaY = mostPadding;
                            } else {
                                //向下滑动时保持完全伸展
                                deltaY = 0;
                            }
                        }
                    } else {//当前已经是收缩状态的时候
                        if (isList) {
                            //如果来自于listview,则累加偏移量，保证列表与主日历视图同步
                            deltaY += (expandViews[0].getPaddingTop() - mostPadding);
                        }
                        if (deltaY > 0) {
                            //表示处于伸展过程中
                            isExpanding = true;
                        }
                        // Maps a downward drag from the collapsed state onto padding counted from
                        // mostPadding: with mostPadding -500, a drag of 120 gives -380, a drag of
                        // 500 or more gives 0 (fully expanded), and no downward movement keeps
                        // -500.
                        if (deltaY > 0 && deltaY < -mostPadding) {
                            deltaY += mostPadding;
                        } else if (deltaY < -mostPadding) {
                            deltaY = mostPadding;
                        } else {
                            deltaY = 0;
                        }
                    }
                    // Padding follows the finger only once a drag toward the other end has set
                    // isExpanding; a drag away from it leaves the views alone.
                    if (isExpanding) {
                        //设置组件的填塞值来达到撑大组件高度的目的
                        for (View view : expandViews) {
                            view.setPadding(view.getPaddingLeft(), deltaY, view.getPaddingRight(), view.getPaddingBottom());
                        }
                        // At exactly showPadding the first check shows the pager and the second
                        // hides it again, so it ends hidden.
                        if (deltaY <= showPadding && !shrinkViewPager.isShown()) {
                            shrinkViewPager.setVisibility(View.VISIBLE);
                        }
                        if (deltaY >= showPadding && shrinkViewPager.isShown()) {
                            shrinkViewPager.setVisibility(View.GONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Reading only the first view works because every write sets the same padding
                    // on all expand views.
                    int padding = expandViews[0].getPaddingTop();
                    // A release at either end just records the state, 0 meaning expanded and
                    // mostPadding collapsed, and makes the compact pager match it.
                    if (padding == 0 || padding == mostPadding) {
                        isExpanding = false;
                        isExpand = true;
                        if (padding != 0) {
                            isExpand = false;
                        }
                        if (shrinkViewPager.isShown() && isExpand) {
                            //如果扩张已经完毕，就将日历图片销毁掉
                            shrinkViewPager.setVisibility(View.GONE);
                        }
                        if (!shrinkViewPager.isShown() && !isExpand) {
                            //如果收缩已经完毕，就显示日历图片
                            shrinkViewPager.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // Only a padding strictly between the two ends is animated.
                    if (!(padding < 0 && padding > mostPadding)) {
                        break;
                    }
                    // With the -500 example: from expanded, a release at -60 or lower collapses;
                    // from collapsed, a release at -440 or lower (a downward drag under 60 px)
                    // goes back to collapsed. Any other position expands.
                    if ((isExpand && padding <= expandMinScroll) || (!isExpand && padding <= shrinkMinScroll)) {
                        //向上滑过阈值，则直接进行收缩动画执行至最大偏移
                        ValueAnimator va = ValueAnimator.ofInt(padding, mostPadding);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (int) animation.getAnimatedValue();
                                for (View view : expandViews) {
                                    view.setPadding(view.getPaddingLeft(), value, view.getPaddingRight(), view.getPaddingBottom());
                                }
                                if (value <= showPadding && !shrinkViewPager.isShown()) {
                                    shrinkViewPager.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        va.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                //最后设置值，防止数据不正确
                                for (View view : expandViews) {
                                    view.setPadding(view.getPaddingLeft(), mostPadding, view.getPaddingRight(), view.getPaddingBottom());
                                }
                                // The flags change only when the animation ends, so isExpanding
                                // stays true and list touches stay captured until then.
                                isExpanding = false;
                                isExpand = false;
                            }
                        });
                        // Runs at one millisecond per density-independent pixel left to travel,
                        // e.g. padding -200, mostPadding -500 and density 2 give (-200 + 500) / 2
                        // = 150 ms.
                        long duration = (long) ((padding - mostPadding) / density);
                        va.setDuration(duration);
                        va.start();
                    } else if ((isExpand && padding >= expandMinScroll) || (!isExpand && padding >= shrinkMinScroll)) {
                        //未滑过阈值，则直接进行伸展动画恢复至0
                        ValueAnimator va = ValueAnimator.ofInt(padding, 0);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (int) animation.getAnimatedValue();
                                for (View view : expandViews) {
                                    view.setPadding(view.getPaddingLeft(), value, view.getPaddingRight(), view.getPaddingBottom());
                                }
                                // Mirror of the collapse animation: the compact pager hides as
                                // soon as the padding reaches showPadding or higher.
                                if (value >= showPadding && shrinkViewPager.isShown()) {
                                    shrinkViewPager.setVisibility(View.GONE);
                                }
                            }
                        });
                        va.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                //最后设置值，防止数据不正确
                                for (View view : expandViews) {
                                    view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
                                }
                                isExpanding = false;
                                isExpand = true;
                            }
                        });
                        // Same rate toward 0: padding -200 at density 2 gives 100 ms.
                        long duration = (long) (-padding / density);
                        va.setDuration(duration);
                        va.start();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // The cancel point becomes the new origin for the zero-slop handling in
                    // ACTION_MOVE.
                    downY = event.getY();
                    isCancel = true;
                    break;
            }
            return false;
        }

    }

    /**
     * Drives both the header and the list from the list's own touches. It returns isExpanding, so
     * while the header is moving the list does not get the event and does not scroll its content.
     */
    private class ListViewTouchListener implements View.OnTouchListener {

        private float downY;
        private boolean isCancel = false;
        private boolean isAccessMode = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Forwarding comes before this listener's own bookkeeping, so isExpanding already
            // reflects this event when the MOVE branch and the return value read it.
            if (!isScrolling) {
                //先交给伸缩监听处理
                expandViewTouchListener.onTouch(v, event);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    isCancel = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isExpanding) {
                        //ListView没有像方法直接设置滑动，只能通过反射修改触摸模式
                        try {
                            // isAccessMode limits the field write to once per gesture; it is reset
                            // on ACTION_UP.
                            if (!isAccessMode) {
                                Field mTouchMode = AbsListView.class.getDeclaredField("mTouchMode");
                                mTouchMode.setAccessible(true);
                                //3 即 AbsListView 的 TOUCH_MODE_SCROLL
                                mTouchMode.setInt(listView, 3);
                                mTouchMode.setAccessible(false);
                                isAccessMode = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // isScrolling is set when the list is not at its top, or when it is at the top
                    // with the header collapsed and the finger past the slop. From then on the
                    // header ignores drags until the list is back at the top.
                    if (!isExpanding) {
                        //只有列表处于顶部时才能进行伸缩的操作
                        boolean scrollToTop = ViewUtil.isScrollToTop(listView);
                        if (scrollToTop) {
                            if (!isExpand) {
                                int dy = (int) (event.getY() - downY);
                                int slop = isCancel ? 0 : touchSlop;
                                if (Math.abs(dy) > slop) {
                                    //为了处理点击未生效的情况
                                    isScrolling = true;
                                }
                            }
                        } else {
                            isScrolling = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Clears isScrolling only if the list is at its top on release; otherwise
                    // OnScrollingChangeListener clears it when scrolling comes to rest at the top.
                    boolean scrollToTop = ViewUtil.isScrollToTop(listView);
                    if (scrollToTop) {
                        isScrolling = false;
                    }
                    //恢复默认设置
                    isAccessMode = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    downY = event.getY();
                    isCancel = true;
                    break;
            }
            return isExpanding;
        }
    }

    /**
     * Clears the list-scrolling flag when scrolling stops at the top, and toggles topBtn with the
     * scroll position.
     */
    private class OnScrollingChangeListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                //当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (ViewUtil.isScrollToTop(listView)) {
                        //到达了顶部
                        isScrolling = false;
                    }
                    break;
                //手指惯性滑动
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                //手指滚动
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }

        //firstVisibleItem第一个可见item，visibleItemCount可见item条数，totalItemCount全部item条数
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (topBtn != null) {
                // topBtn appears once the first visible row index is 10 or more and hides again
                // below that.
                if (firstVisibleItem >= 10) {
                    if (!topBtn.isShown()) {
                        topBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (topBtn.isShown()) {
                        topBtn.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    /**
     * While the header is expanded or moving, touches on the paging child go to the list logic and
     * are consumed, so the child does not page. Once the header is collapsed and settled, it pages
     * normally.
     */
    private class ListViewPagerTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isExpand && !isExpanding) {
                //如果日历视图是缩短的情况，这里将不起作用，直接将touch事件送交给日历的ViewPager
                //返回 false 代表 ViewPager 不拦截事件 则日历的 ViewPager 可以进行滑动
                return false;
            }
            //为了listview能够一直被触摸到而将控制权交给listview
            listViewTouchListener.onTouch(v, event);
            return true;
        }
    }

    /**
     * Returns false so the item view still gets its own clicks after the list logic has seen the
     * event.
     */
    private class AdapterViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            listViewTouchListener.onTouch(v, event);
            return false;
        }
    }

    public boolean isExpanding() {
        return isExpanding;
    }
}
