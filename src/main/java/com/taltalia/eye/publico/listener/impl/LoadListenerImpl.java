/*
 * Base Listener that subclasses override selectively. The dialog works only when the Context
 * implements BaseView, and the no-argument constructor leaves it null, which turns every dialog
 * call into a no-op.
 */
package com.taltalia.eye.publico.listener.impl;

import android.content.Context;

import com.qing.mvpart.mvp.BaseView;
import com.taltalia.eye.publico.listener.Listener;

/**
 * Listener with empty callbacks. Given a screen that shows a loading dialog, it shows the dialog
 * on start and hides it when a result arrives.
 */
public class LoadListenerImpl implements Listener {

    private Context context;

    public LoadListenerImpl() {
    }

    public LoadListenerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {
        // instanceof is false for null, so a plain Context or a missing one skips showing the
        // dialog.
        if (context instanceof BaseView) ((BaseView) context).showLoading();
    }

    @Override
    public void onSuccess(Object data) {
        // A subclass overriding onSuccess or onFailure must call super, or the dialog stays up;
        // the batch callbacks and onComplete never hide it.
        hideLoading();
    }

    @Override
    public void onFailure(Object error) {
        hideLoading();
    }

    @Override
    public void onHalfData(Object data) {
    }

    @Override
    public void onLittleData(Object data) {
    }

    @Override
    public void onComplete() {
    }

    private void hideLoading() {
        if (context instanceof BaseView) ((BaseView) context).hideLoading();
    }
}
