/*
 * Gives subclasses static access to the application context through the App singleton.
 */
package com.taltalia.eye.base;

import android.content.Context;

import com.taltalia.eye.App;

public abstract class AppContext {
    protected static Context getContext() {
        return App.getInstance();
    }
}
