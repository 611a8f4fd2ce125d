/*
 * Base for the DAOs: keeps the Context and creates the DBO helper that subclasses use to open the
 * database.
 */
package com.dalvetia.calendar.dao;

import android.content.Context;

public abstract class AbstractDao {
    protected DBO dbo;

    private Context context;

    public AbstractDao(Context context) {
        this.context = context;
        this.dbo = new DBO(context);
    }

    public Context getContext() {
        return context;
    }
}
