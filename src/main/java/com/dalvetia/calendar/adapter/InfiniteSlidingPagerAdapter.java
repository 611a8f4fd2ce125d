/*
 * Pages a fixed set of views over a possibly larger page count, so a ViewPager can slide through
 * many positions while reusing the same few views in a cycle. instantiateItem maps each position
 * to a view by remainder and returns that view itself as the page key that isViewFromObject
 * compares.
 */
package com.dalvetia.calendar.adapter;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class InfiniteSlidingPagerAdapter extends PagerAdapter {

    private View[] views;
    private int count;

    public InfiniteSlidingPagerAdapter(View[] views, int count) {
        this.views = views;
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position is taken modulo the array length, so with 3 views page 7 shows views[1].
        View view = views[position % views.length];
        // A view that still has a parent is removed from the container before it is added again at
        // index 0.
        if (view.getParent() != null) {
            container.removeView(view);
        }
        container.addView(views[position % views.length], 0);
        return views[position % views.length];
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are skipped instead of being passed to the superclass.
        if(observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
