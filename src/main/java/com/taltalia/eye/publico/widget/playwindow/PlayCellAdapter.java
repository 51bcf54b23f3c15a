/*
 * Describes pages, grid shape and per-cell views for the paged grid; PagedDragDropGrid itself
 * reads only getCount, as its page limit.
 */
package com.taltalia.eye.publico.widget.playwindow;

public interface PlayCellAdapter
{

	int getPageItemCount(int pageIndex);

	int getCount();

	int getRowCount();

	int getColumnCount();

	int getSplitCount();

	void notifyDataChanged();

	PlayCellLayout getCellView(int pageIndex, int rowIndex, int colIndex, PlayCellLayout contentView);

	void bindCell(int gridIndex, int rowIndex, int colIndex);

	boolean isDragEnabled();
}
