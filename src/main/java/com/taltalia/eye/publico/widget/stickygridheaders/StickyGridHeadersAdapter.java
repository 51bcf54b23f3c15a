/*
 * Read through the grid's section wrapper: getHeaderId on neighbouring positions splits sections,
 * and getHeaderView builds both the in-grid header rows and the pinned header.
 */
package com.taltalia.eye.publico.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter of a StickyGridHeadersGridView: items with the same header id form one section, and
 * the header view of a section is built from the position of one of its items.
 */
public interface StickyGridHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
