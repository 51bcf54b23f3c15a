/*
 * Places a PlayCellAdapter's cell views in a horizontal strip of pages and turns touches on them
 * into taps, drags, swaps and deletes. setAdapter creates one child per cell, onMeasure sizes the
 * strip to page width times page count, and onLayout puts each child on its page and row.
 * dispatchTouchEvent drives a gesture through shared fields: ACTION_DOWN notes the touched cell
 * and posts longPress, and a move past the touch slop cancels it. ACTION_UP then either reports a
 * tap or ends the drag through finishDrag. A drag asks the PagedDragDropGrid container to block
 * intercepting when it starts, and endDrag allows it again.
 */
package com.taltalia.eye.publico.widget.playwindow;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The cells of all pages side by side, one page per container width, row by row inside a page.
 * Child i is window i. A tap reports the cell; a long press starts a drag that swaps two windows
 * when dropped on another cell, or deletes the window when dropped above the grid (if allowed).
 */
public class DragDropGrid extends ViewGroup {

    public interface GestureListener {
        void onDelete(int position);

        void onSwap(int from, int to);

        void onDragStart();

        void onDragEnd();

        void onDragCancel();
    }

    private PlayCellAdapter adapter;
    private PagedDragDropGrid container;
    private ItemClickListener itemClickListener;
    private GestureDetector gestureScanner;
    private GestureListener gestureListener;
    /**
     * A drop above the grid's top edge counts as a delete only when this is true.
     */
    private boolean popDeleteView;
    private boolean scrollAble = true;
    /**
     * Pixels a finger may travel from the down point, in either axis, before the touch counts as a
     * move; a move cancels both the long press and the tap.
     */
    private final int touchSlop;
    private final int longPressTimeout;
    private float downX, downY;
    private long downTime;
    /**
     * Child under the finger at ACTION_DOWN, or -1 when the touch began in a gap; it is the
     * candidate for both the tap and the drag.
     */
    private int touchedIndex = -1;
    /**
     * Index of the dragged child, 0 or more only between startDrag and endDrag. While it is set,
     * moves are consumed and the gesture detector is not fed.
     */
    private int draggedIndex = -1;
    private boolean moved;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragDropGrid(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    public void setAdapter(PlayCellAdapter adapter) {
        this.adapter = adapter;
        // Old children are dropped first, so each call rebuilds the grid; a null adapter leaves it
        // empty.
        removeAllViews();
        if (adapter == null) return;
        int perPage = adapter.getPageItemCount(0);
        for (int page = 0; page < adapter.getCount(); page++) {
            for (int pos = 0; pos < adapter.getPageItemCount(page); pos++) {
                // The global index is page * perPage + pos, with perPage taken from page 0. With 4
                // per page, page 1 position 2 is window 6, which matches the child index as long
                // as every earlier page is full.
                addView(adapter.getCellView(page, pos, page * perPage + pos, null));
            }
        }
        adapter.notifyDataChanged();
    }

    public void setContainer(PagedDragDropGrid container) {
        this.container = container;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setGestureScanner(GestureDetector gestureDetector) {
        this.gestureScanner = gestureDetector;
    }

    public void setIsPopDeleteView(boolean popDeleteView) {
        this.popDeleteView = popDeleteView;
    }

    public void setOnGestureDetectorListener(GestureListener listener) {
        this.gestureListener = listener;
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    public int getItemIndex(int row, int col) {
        int cols = adapter == null ? 1 : Math.max(1, adapter.getColumnCount());
        // Counts row by row within one page: row 1, column 2 with 3 columns gives 5.
        return row * cols + col;
    }

    private int getPageWidth() {
        int width = container != null ? container.getMeasuredWidth() : 0;
        // Before the container has been measured its width is 0, so the screen width is used as
        // the page width.
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
    }

    private int getPerPage() {
        // Clamped to 1, like the column count, so the divisions and remainders in layout and tap
        // handling never divide by zero.
        return adapter == null ? 1 : Math.max(1, adapter.getPageItemCount(0));
    }

    private int getColumns() {
        return adapter == null ? 1 : Math.max(1, adapter.getColumnCount());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pages = adapter == null ? 1 : Math.max(1, adapter.getCount());
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Rows per page, rounded up: 9 cells in 4 columns gives (9 + 3) / 4 = 3.
        int rows = Math.max(1, (getPerPage() + getColumns() - 1) / getColumns());
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // When the parent gives no height, the tallest child times the row count is used.
        if (height == 0) height = maxHeight * rows;
        // The strip is as wide as all pages together: 3 pages of 1080 pixels give 3240.
        setMeasuredDimension(getPageWidth() * pages, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = getPageWidth();
        int perPage = getPerPage();
        int cols = getColumns();
        int cellWidth = pageWidth / cols;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int page = i / perPage;
            int pos = i % perPage;
            // With 4 per page, 2 columns and a 1000-pixel page, child 5 is page 1, position 1, so
            // left = 1000 + 500 = 1500 and top = 0. The child keeps its own measured size rather
            // than the cell's.
            int left = page * pageWidth + (pos % cols) * cellWidth;
            int top = (pos / cols) * child.getMeasuredHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private int indexAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The dragged child is skipped so that a drop finds the cell beneath it. The bounds
            // are layout bounds and ignore any translation.
            if (i != draggedIndex && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    private void startDrag() {
        if (touchedIndex < 0 || adapter == null || !adapter.isDragEnabled()) return;
        draggedIndex = touchedIndex;
        getChildAt(draggedIndex).setAlpha(0.6f);
        getChildAt(draggedIndex).bringToFront();
        // bringToFront moves the child to the end; put it back so indices keep meaning windows.
        View dragged = getChildAt(getChildCount() - 1);
        removeViewAt(getChildCount() - 1);
        addView(dragged, draggedIndex);
        if (container != null) container.blockParentIntercept();
        if (gestureListener != null) gestureListener.onDragStart();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Inside a pager the pager feeds the detector (while intercepting and after); alone, the grid does.
        if (gestureScanner != null && container == null && draggedIndex < 0) gestureScanner.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                moved = false;
                draggedIndex = -1;
                touchedIndex = indexAt(ev.getX(), ev.getY());
                postDelayed(longPress, longPressTimeout);
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggedIndex >= 0) {
                    View child = getChildAt(draggedIndex);
                    // The dragged cell follows the finger by its distance from the down point, and
                    // the move is consumed so children never see it.
                    child.setTranslationX(ev.getX() - downX);
                    child.setTranslationY(ev.getY() - downY);
                    return true;
                }
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                    removeCallbacks(longPress);
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (draggedIndex >= 0) {
                    finishDrag(ev.getX(), ev.getY());
                    return true;
                }
                // A tap needs no move past the slop, a cell under the down point and a lift before
                // the long-press timeout.
                if (!moved && touchedIndex >= 0 && ev.getEventTime() - downTime < longPressTimeout
                        && itemClickListener != null) {
                    int perPage = getPerPage();
                    // The child receives the lift before the listener runs. Page and position come
                    // from the child index: index 6 with 4 per page is page 1, position 2.
                    boolean handled = super.dispatchTouchEvent(ev);
                    itemClickListener.onItemClick(this, touchedIndex / perPage, touchedIndex % perPage, touchedIndex);
                    return handled;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (draggedIndex >= 0) {
                    endDrag();
                    // A cancelled drag reports only onDragCancel; onDragEnd comes only from
                    // finishDrag.
                    if (gestureListener != null) gestureListener.onDragCancel();
                    return true;
                }
                break;
            default:
                break;
        }
        // Returning true when ACTION_DOWN landed on a cell keeps the rest of the gesture coming to
        // this grid, even if no child consumed it.
        return super.dispatchTouchEvent(ev) || touchedIndex >= 0;
    }

    private void finishDrag(float x, float y) {
        int from = draggedIndex;
        // from is saved first because endDrag resets draggedIndex. Once it is reset, indexAt no
        // longer skips the dragged cell, so a drop back on its own cell gives to == from and ends
        // as a cancel.
        endDrag();
        int to = indexAt(x, y);
        if (gestureListener == null) return;
        // y is in grid coordinates, so a negative value means the finger was lifted above the
        // grid; delete takes precedence over swap.
        if (y < 0 && popDeleteView) {
            gestureListener.onDelete(from);
        } else if (to >= 0 && to != from) {
            gestureListener.onSwap(from, to);
        } else {
            gestureListener.onDragCancel();
        }
        gestureListener.onDragEnd();
    }

    private void endDrag() {
        View child = getChildAt(draggedIndex);
        // getChildAt gives null for an index out of range.
        if (child != null) {
            child.setAlpha(1f);
            child.setTranslationX(0);
            child.setTranslationY(0);
        }
        draggedIndex = -1;
        if (container != null) container.allowParentIntercept();
    }
}
