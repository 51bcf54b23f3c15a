/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * base.View: the base-package name of mvp.View.
 */
package com.qing.mvpart.base;

public interface View extends com.qing.mvpart.mvp.View {
}
