/*
 * Callback that DragDropGrid calls after a quick tap on a cell, passing the grid itself as parent.
 */
package com.taltalia.eye.publico.widget.playwindow;

import android.view.ViewGroup;

/**
 * A tap on a grid cell: page, position on the page and global window index.
 */
public interface ItemClickListener {
    void onItemClick(ViewGroup parent, int page, int position, int window);
}
