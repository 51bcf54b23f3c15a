/*
 * Adds the toast and loading-dialog calls that a presenter can make on its page to those of
 * BaseView.
 */
package com.taltalia.eye.contract;

import com.qing.mvpart.mvp.BaseView;

/**
 * What the play presenters ask of their page: host activity, toasts and the loading dialog.
 */
public interface PageView extends BaseView {
    void showToast(int resId);

    void showToast(String text);

    void showLoading();

    void hideLoading();
}
