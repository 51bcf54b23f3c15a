/*
 * Callbacks for page selection and page changes in a paged grid.
 */
package com.taltalia.eye.publico.widget.playwindow;

public interface PageChangeListener {
    public void onPageSelected(int page);

    public void onPageChanged(PagedDragDropGrid grid, int newPage, int oldPage);
}
