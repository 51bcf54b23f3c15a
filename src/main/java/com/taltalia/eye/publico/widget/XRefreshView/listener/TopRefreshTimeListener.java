/*
 * Lets the owner decide alone whether a pull-down may start a refresh.
 */
package com.taltalia.eye.publico.widget.XRefreshView.listener;

/**
 * Asked before a pull from the top starts a refresh.
 */
public interface TopRefreshTimeListener {
    boolean isTopReady();
}
