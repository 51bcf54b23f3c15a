/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * mvp.Model: marker for the model side of a screen.
 */
package com.qing.mvpart.mvp;

public interface Model {
}
