/*
 * Callbacks a grid adapter uses to report page count, auto-play state and refresh requests to its
 * page.
 */
package com.taltalia.eye.publico.listener;

/**
 * Grid adapter callbacks to the page hosting the grid.
 */
public interface ControlBarListener {
    void onPageCountChanged(int count);

    void onAutoPlayChanged(boolean autoPlay);

    void onRefresh();
}
