/*
 * Serves a fixed array of fragments to a pager: a position indexes the array directly, and the
 * page count is the array's length.
 */
package com.dalvetia.calendar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One page per fragment of the array, in its order.
 */
public class TabsFragmentPagerAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;

    public TabsFragmentPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        // The array is stored as passed, not copied; a null array fails as soon as getCount is
        // called.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
