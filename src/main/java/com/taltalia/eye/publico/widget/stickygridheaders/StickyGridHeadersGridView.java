/*
 * Feeds GridView a SectionAdapter in place of the caller's StickyGridHeadersAdapter.
 * SectionAdapter flattens sections into cells so that each header fills a row, as a HeaderCell
 * plus FillerCells. The column count in columns drives that flattening, so setNumColumns rebuilds
 * it. Click listeners are wrapped to turn grid positions back into item positions and to drop
 * headers and fillers. After the rows are drawn, dispatchDraw paints a reused header for the top
 * section unless that section's own header row is fully in view.
 */
package com.taltalia.eye.publico.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView whose items are grouped into sections: every section starts on a new row with its
 * header across the whole width, and the header of the section at the top stays pinned while
 * scrolling. Positions given to the item listeners are the adapter's own positions.
 */
public class StickyGridHeadersGridView extends GridView {

    private int columns = 1;
    private SectionAdapter wrapper;
    private View stickyHeader;

    public StickyGridHeadersGridView(Context context) {
        super(context);
        // Header cells lay their view out across the whole content width, beyond their one column;
        // with clipping off, that overflow is still drawn.
        setClipChildren(false);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // A count below 1, such as AUTO_FIT, is taken as one column for the sections. The entries
        // must be rebuilt because every entry's position depends on the count.
        columns = Math.max(1, numColumns);
        if (wrapper != null) {
            wrapper.rebuild();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter, or null, goes to the grid unwrapped; wrapper then stays null and
        // positions pass through unchanged.
        wrapper = adapter instanceof StickyGridHeadersAdapter ? new SectionAdapter((StickyGridHeadersAdapter) adapter) : null;
        super.setAdapter(wrapper != null ? wrapper : adapter);
    }

    private int toItem(int position) {
        return wrapper == null ? position : wrapper.itemAt(position);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : (parent, view, position, id) -> {
            int item = toItem(position);
            // Header and filler cells map to -1 and are not reported.
            if (item >= 0) listener.onItemClick(parent, view, item, id);
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null : (parent, view, position, id) -> {
            int item = toItem(position);
            // Returns false for headers and fillers, so those long presses are not consumed.
            return item >= 0 && listener.onItemLongClick(parent, view, item, id);
        });
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /** Measures a header across the content width, as tall as its layout asks. */
    private void measureHeader(View header) {
        int height = header.getLayoutParams() != null ? header.getLayoutParams().height : -1;
        header.measure(MeasureSpec.makeMeasureSpec(contentWidth(), MeasureSpec.EXACTLY), height >= 0
                ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (wrapper == null || getChildCount() == 0) return;
        int first = getFirstVisiblePosition();
        // The section's own header row is at the top and not under the padding, so no pinned copy
        // is drawn.
        if (wrapper.headerAt(first) && getChildAt(0).getTop() >= getPaddingTop()) return;
        // sectionItem turns the first visible entry into an item position in its section, from
        // which the header is built.
        stickyHeader = wrapper.inner.getHeaderView(wrapper.sectionItem(first), stickyHeader, this);
        measureHeader(stickyHeader);
        int height = stickyHeader.getMeasuredHeight();
        stickyHeader.layout(0, 0, contentWidth(), height);
        int top = getPaddingTop();
        // the next section's header pushes the pinned one up
        for (int i = columns; i < getChildCount(); i += columns) {
            // The first visible position starts a row, and header rows always start at a multiple
            // of columns, so only row starts are checked. With a 50-pixel header and the next
            // header row's top at 30, top becomes -20.
            if (wrapper.headerAt(first + i)) {
                top = Math.min(top, getChildAt(i).getTop() - height);
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * Holds a header view and lays it out across the grid's whole width.
     */
    private class HeaderCell extends FrameLayout {

        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View child = getChildAt(0);
            measureHeader(child);
            // Width follows the column the grid offers; height follows the header.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), child.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            View child = getChildAt(0);
            // The cell is always first in its row, so laying the header out from the cell's own
            // left edge spans the row.
            child.layout(0, 0, contentWidth(), child.getMeasuredHeight());
        }
    }

    /**
     * An empty cell, as tall as the cell before it in its row: the grid starts the next row below
     * a row's last cell.
     */
    private class FillerCell extends View {

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int index = indexOfChild(this);
            // indexOfChild and getChildAt belong to the grid, so the cell copies the height of the
            // grid child before it; a filler at index 0 measures 0.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), index > 0 ? getChildAt(index - 1).getMeasuredHeight() : 0);
        }
    }

    /**
     * Lays the items out in rows: a header row (header + empty cells) before each section, and
     * empty cells completing a section's last row. Each entry is {kind, item position}; headers
     * and empty cells carry the position of an item of their section.
     */
    private class SectionAdapter extends BaseAdapter {
        private static final int ITEM = 0, HEADER = 1, FILLER = 2;
        final StickyGridHeadersAdapter inner;
        private final List<int[]> entries = new ArrayList<>();

        SectionAdapter(StickyGridHeadersAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Each change in the caller's adapter recomputes the entries and passes the
                    // notice on to the grid.
                    rebuild();
                }

                @Override
                public void onInvalidated() {
                    rebuild();
                }
            });
            build();
        }

        private void build() {
            entries.clear();
            for (int i = 0; i < inner.getCount(); i++) {
                // Fillers close the previous section's last row and carry its last item, i - 1, so
                // the pinned header over them stays on that section. With 3 columns and ids
                // A,A,A,A,B: header, 2 fillers and items 0-3 make 7 entries; 2 fillers pad to 9;
                // then header 4, 2 fillers and item 4 make 13.
                if (i == 0 || inner.getHeaderId(i) != inner.getHeaderId(i - 1)) {
                    while (entries.size() % columns != 0) entries.add(new int[]{FILLER, i - 1});
                    entries.add(new int[]{HEADER, i});
                    for (int c = 1; c < columns; c++) entries.add(new int[]{FILLER, i});
                }
                entries.add(new int[]{ITEM, i});
            }
        }

        void rebuild() {
            build();
            notifyDataSetChanged();
        }

        int itemAt(int position) {
            if (position < 0 || position >= entries.size()) return -1;
            int[] e = entries.get(position);
            return e[0] == ITEM ? e[1] : -1;
        }

        boolean headerAt(int position) {
            return position >= 0 && position < entries.size() && entries.get(position)[0] == HEADER;
        }

        int sectionItem(int position) {
            // Positions past the end clamp to the last entry; the entries must not be empty.
            return entries.get(Math.min(position, entries.size() - 1))[1];
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            int item = itemAt(position);
            return item >= 0 ? inner.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = itemAt(position);
            return item >= 0 ? inner.getItemId(item) : -1;
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int[] e = entries.get(position);
            if (e[0] == ITEM) return inner.getItemViewType(e[1]);
            // Items keep the caller's type numbers, headers take the next number and fillers the
            // one after. With 2 item types, headers are 2 and fillers 3, so recycled views never
            // cross kinds.
            return inner.getViewTypeCount() + (e[0] == HEADER ? 0 : 1);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only real items can be clicked or selected.
            return itemAt(position) >= 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int[] e = entries.get(position);
            if (e[0] == ITEM) {
                return inner.getView(e[1], convertView, parent);
            }
            if (e[0] == FILLER) {
                View filler = convertView != null ? convertView : new FillerCell(getContext());
                filler.forceLayout(); // measured anew in each row it fills
                return filler;
            }
            HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(getContext());
            View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
            // The current header child is offered for reuse and is replaced only when the adapter
            // returns a different view.
            View header = inner.getHeaderView(e[1], old, cell);
            if (header != old) {
                cell.removeAllViews();
                cell.addView(header);
            }
            return cell;
        }
    }
}
