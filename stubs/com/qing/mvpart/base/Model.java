/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * base.Model: the base-package name of mvp.Model.
 */
package com.qing.mvpart.base;

public interface Model extends com.qing.mvpart.mvp.Model {
}
