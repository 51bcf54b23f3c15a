/*
 * Draws the rows normally, then paints one reused header view on top for the section of the first
 * visible row. That header is shifted upward when the next section begins close below it.
 */
package com.taltalia.eye.publico.widget.stickyListHeaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the topmost row's section pinned at its top. The next
 * section's first row pushes the pinned header up as it arrives.
 */
public class StickyListHeadersListView extends ListView {
    /**
     * Passed back to the adapter as the convertView on every draw, so a single header instance is
     * reused.
     */
    private View header;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof StickyListHeadersAdapter) || getChildCount() == 0) {
            return;
        }
        StickyListHeadersAdapter sticky = (StickyListHeadersAdapter) adapter;
        int first = getFirstVisiblePosition();
        header = sticky.getHeaderView(first, header, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // As tall as its layout asks, else as its content.
        int height = header.getLayoutParams() != null ? header.getLayoutParams().height : -1;
        // MATCH_PARENT and WRAP_CONTENT are both negative, so both fall to the unspecified
        // measure.
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), height >= 0
                ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, width, header.getMeasuredHeight());
        int top = 0;
        for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
            View row = getChildAt(i);
            if (sticky.getHeaderId(first + i) != sticky.getHeaderId(first)) {
                // The first row with a different header id marks the next section. With a 40-pixel
                // header and that row's top at 25, top is -15 and the header slides up 15 pixels;
                // at 40 or lower it stays at 0.
                top = Math.min(0, row.getTop() - header.getMeasuredHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restore();
    }
}
