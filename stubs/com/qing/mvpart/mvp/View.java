/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * mvp.View: what a presenter asks of its screen (loading indicator and toasts). The defaults
 * do nothing, for view-side types that are not screens; BaseActivity/BaseFragment implement them.
 */
package com.qing.mvpart.mvp;

public interface View {
    default void showLoading() { }

    default void hideLoading() { }

    default void showToast(String s) { }

    default void showToast(int resId) { }
}
