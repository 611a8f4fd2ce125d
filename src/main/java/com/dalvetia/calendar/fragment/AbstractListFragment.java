/*
 * Base class for list fragments whose notifyDataSetChanged rebuilds the whole list by calling
 * setAdapter again.
 */
package com.dalvetia.calendar.fragment;

import android.support.v4.app.Fragment;

public abstract class AbstractListFragment extends Fragment {

    public void notifyDataSetChanged() {
        setAdapter();
    }

    abstract void setAdapter();
}
