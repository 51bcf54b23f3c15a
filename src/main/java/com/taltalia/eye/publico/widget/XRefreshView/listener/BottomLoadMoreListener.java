/*
 * Lets the owner decide alone whether a pull-up may start loading more.
 */
package com.taltalia.eye.publico.widget.XRefreshView.listener;

/**
 * Asked before a pull from the bottom starts loading more.
 */
public interface BottomLoadMoreListener {
    boolean canLoadMore();
}
