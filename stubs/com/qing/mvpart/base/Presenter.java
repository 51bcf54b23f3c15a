/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * base.Presenter: the base-package name of mvp.Presenter.
 */
package com.qing.mvpart.base;

public interface Presenter extends com.qing.mvpart.mvp.Presenter {
}
