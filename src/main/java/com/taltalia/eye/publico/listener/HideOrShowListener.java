/*
 * One-method callback; the tap handler passes a compatMode flag along with the event.
 */
package com.taltalia.eye.publico.listener;

/**
 * Single tap on the grid: hide or show the controls.
 */
public interface HideOrShowListener {
    void onHideOrShow(boolean compatMode);
}
