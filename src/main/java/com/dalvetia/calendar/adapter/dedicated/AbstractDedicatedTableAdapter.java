/*
 * Holds the same context and typed activity as the list base, but for ZPTableAdapter subclasses;
 * the context-only constructor leaves getActivity returning null.
 */
package com.dalvetia.calendar.adapter.dedicated;

import android.app.Activity;
import android.content.Context;

import zwp.library.widget.ZPTableAdapter;

public abstract class AbstractDedicatedTableAdapter<A extends Activity> extends ZPTableAdapter {
    private A activity;
    private Context context;

    public AbstractDedicatedTableAdapter(A activity) {
        super();
        this.activity = activity;
        this.context = activity;
    }

    public AbstractDedicatedTableAdapter(Context context) {
        super();
        this.context = context;
    }

    public A getActivity() {
        return activity;
    }

    public Context getContext() {
        return context;
    }
}
