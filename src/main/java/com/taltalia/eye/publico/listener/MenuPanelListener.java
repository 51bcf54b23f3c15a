/*
 * Single-method callback reporting a menu panel's horizontal scroll offset.
 */
package com.taltalia.eye.publico.listener;

public interface MenuPanelListener {
    void onScrollChanged(int scrollX);
}
