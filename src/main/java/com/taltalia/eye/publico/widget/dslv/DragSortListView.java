/*
 * Takes a gesture as a drag when the press lands on a row's handle area, then moves only that
 * row's view by translation while tracking the row under the finger. On release it reports the
 * start and target positions to the listener, which has to reorder the data; without a listener no
 * drag starts.
 */
package com.taltalia.eye.publico.widget.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.golite.eye.R;

/**
 * ListView whose rows can be dragged to a new place. A drag starts on a touch on the row's
 * drag_handle view, or, when that is hidden, on the row's right end (a square as high as the
 * row). The row follows the finger and the drop reports the old and the new position.
 */
public class DragSortListView extends ListView {

    /**
     * 拖动排序回调
     */
    public interface DragSortListener {
        void onDragStart();

        void onDrop(int from, int to);

        void onDragEnd();
    }

    private DragSortListener dropListener;
    private View dragView;
    /**
     * INVALID_POSITION while no drag runs; onTouchEvent uses it to choose between dragging and
     * normal list handling.
     */
    private int dragFrom = INVALID_POSITION;
    private int dragTo;
    private float downY;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DragSortListener dropListener) {
        this.dropListener = dropListener;
    }

    private boolean onHandle(View row, int x, int y) {
        View handle = row.findViewById(R.id.drag_handle);
        int rx = x - row.getLeft();
        if (handle != null && handle.getVisibility() == View.VISIBLE) {
            // Compares row-relative x with the handle's left and right, which are relative to its
            // parent, so this holds for a handle placed directly in the row.
            return rx >= handle.getLeft() && rx < handle.getRight();
        }
        // Without a visible handle, a square at the right end counts: a row 600 px wide and 100 px
        // high accepts x from 500.
        return rx >= row.getWidth() - row.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && dropListener != null) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != INVALID_POSITION) {
                // The list holds views only for visible rows, so the child index is the position
                // minus the first visible one.
                View row = getChildAt(position - getFirstVisiblePosition());
                if (row != null && onHandle(row, (int) ev.getX(), (int) ev.getY())) {
                    dragFrom = position;
                    dragTo = position;
                    dragView = row;
                    downY = ev.getY();
                    dropListener.onDragStart();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragView.setTranslationY(ev.getY() - downY);
                // The target is the row under the finger at the list's horizontal middle; over no
                // row the last target is kept.
                int position = pointToPosition(getWidth() / 2, (int) ev.getY());
                if (position != INVALID_POSITION) {
                    dragTo = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragView.setTranslationY(0);
                int from = dragFrom;
                dragFrom = INVALID_POSITION;
                dragView = null;
                // A cancel ends the drag without a drop, while onDragEnd runs in both cases.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    dropListener.onDrop(from, dragTo);
                }
                dropListener.onDragEnd();
                break;
        }
        return true;
    }
}
