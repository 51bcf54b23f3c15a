/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * mvp.Presenter: marker for the presenter side; base.Presenter is its other name.
 */
package com.qing.mvpart.mvp;

public interface Presenter {
}
