/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * base.IView: the base-package name of mvp.BaseView.
 */
package com.qing.mvpart.base;

import com.qing.mvpart.mvp.BaseView;

public interface IView extends BaseView {
}
