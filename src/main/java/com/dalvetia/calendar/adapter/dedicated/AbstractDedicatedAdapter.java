/*
 * Base list adapter that keeps a context and, when built from an activity, that activity with its
 * concrete type.
 */
package com.dalvetia.calendar.adapter.dedicated;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

public abstract class AbstractDedicatedAdapter<A extends Activity> extends BaseAdapter {
    private A activity;
    private Context context;

    public AbstractDedicatedAdapter(A activity) {
        super();
        this.activity = activity;
        this.context = activity;
    }

    public AbstractDedicatedAdapter(Context context) {
        super();
        // Built this way, getActivity returns null.
        this.context = context;
    }

    public A getActivity() {
        return activity;
    }

    public Context getContext() {
        return context;
    }
}
