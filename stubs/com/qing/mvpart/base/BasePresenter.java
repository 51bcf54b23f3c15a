/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * base.BasePresenter<M, V>: the base-package name of mvp.BasePresenter; also a base.Presenter.
 */
package com.qing.mvpart.base;

public abstract class BasePresenter<M, V> extends com.qing.mvpart.mvp.BasePresenter<M, V> implements Presenter {

    public BasePresenter(M model, V view) {
        super(model, view);
    }

    public BasePresenter(V view) {
        super(view);
    }
}
