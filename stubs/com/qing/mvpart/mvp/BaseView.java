/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * mvp.BaseView: a screen (activity or fragment) a presenter drives; base.IView is its other name.
 */
package com.qing.mvpart.mvp;

import android.app.Activity;

public interface BaseView extends View {
    Activity getHostActivity();

    Activity getActivity();
}
