/*
 * Binds a list of FileItem thumbnails into a grid with sticky section headers and tracks a
 * multi-selection by file path. getView draws each cell and shows selection marks and dimming only
 * in Edit mode. getHeaderId and getHeaderView group cells by each item's section and label them
 * with its time string. Every selection change, whether from a tap, selectItem or setAllSelected,
 * goes into the shared selectedPaths list and is reported to the optional ItemSelectorListener
 * with the count and the live list. The constructor registers the adapter as the grid's scroll
 * listener, which records the visible range.
 */
package com.taltalia.eye.file.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.golite.eye.R;
import com.qing.mvpart.util.ImageLoader;
import com.taltalia.eye.file.data.model.FileItem;
import com.taltalia.eye.publico.listener.ItemSelectorListener;
import com.taltalia.eye.publico.model.EditMode;
import com.taltalia.eye.publico.util.ColorMatrixUtil;
import com.taltalia.eye.publico.widget.MyImageView;
import com.taltalia.eye.publico.widget.stickygridheaders.StickyGridHeadersAdapter;
import com.taltalia.eye.publico.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

public class FileGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener, StickyGridHeadersAdapter {

    private Context context;
    private List<FileItem> items;
    private StickyGridHeadersGridView gridView;
    private LayoutInflater inflater;
    private Point gridSize = new Point(0, 0);
    /**
     * Selection is keyed by path rather than position, so it stays with the same file when the
     * item list is replaced. The same list object is handed to the listener, so holders of it see
     * later changes too.
     */
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * Only EditMode.Edit shows selection icons and enables toggling; any other value renders plain
     * thumbnails.
     */
    private EditMode mode;
    private int firstVisibleIndex, visibleCount;
    private ItemSelectorListener selectionListener;

    public FileGridAdapter(Context context, List<FileItem> items, StickyGridHeadersGridView gridView, EditMode mode) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.gridView = gridView;
        this.mode = mode;
        // Registering here keeps firstVisibleIndex and visibleCount in step with the grid from the
        // first scroll event.
        gridView.setOnScrollListener(this);
    }

    /**
     * Swaps the backing list only; the grid shows the new items once notifyDataSetChanged runs,
     * which this method leaves to the caller.
     */
    public void setItems(List<FileItem> items) {
        this.items = items;
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
        // Redraws every cell so icons, filters and click handling follow the new mode.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public FileItem getFileItem(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getFileItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled, and the ItemHolder kept as the view tag avoids repeated lookups.
        // Both branches below reset icon, filter and clickability, so state from the item the cell
        // showed before does not carry over.
        final ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.file_grid_item, parent, false);
            holder.thumbnail = convertView.findViewById(R.id.grid_item);
            holder.selectIcon = convertView.findViewById(R.id.iv_item_select);
            holder.videoIcon = convertView.findViewById(R.id.iv_video_bg);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        FileItem item = items.get(position);
        if (mode == EditMode.Edit) {
            final String path = item.getPath();
            holder.selectIcon.setVisibility(View.VISIBLE);
            // A fresh listener is set on each bind so it captures this position's path and holder;
            // a recycled cell would otherwise toggle the file it showed before. A tap flips
            // membership in selectedPaths and repaints only this cell, not the whole grid.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPaths.contains(path)) {
                        selectedPaths.remove(path);
                        holder.selectIcon.setImageResource(R.drawable.picture_unselected);
                        holder.thumbnail.clearColorFilter();
                    } else {
                        selectedPaths.add(path);
                        holder.selectIcon.setImageResource(R.drawable.pictures_selected);
                        dimImage(holder.thumbnail);
                    }

                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(selectedPaths.size(), selectedPaths);
                    }
                }
            });

            // Restores a recycled cell's look from selectedPaths: a selected cell gets the
            // selected icon and the dim filter.
            if (selectedPaths.contains(path)) {
                holder.selectIcon.setImageResource(R.drawable.pictures_selected);
                dimImage(holder.thumbnail);
            } else {
                holder.selectIcon.setImageResource(R.drawable.picture_unselected);
                holder.thumbnail.clearColorFilter();
            }
        } else {
            // Outside Edit mode the filter is cleared and the thumbnail made unclickable. The
            // previous listener stays attached, but it cannot fire while the view is unclickable,
            // and the next Edit bind replaces it.
            holder.selectIcon.setVisibility(View.GONE);
            holder.thumbnail.clearColorFilter();
            holder.thumbnail.setClickable(false);
        }

        String path = item.getPath();
        ImageLoader.load(context, path, holder.thumbnail);
        // type 1 is a video
        holder.videoIcon.setVisibility(item.getType() == 1 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Adds one item's path without creating a duplicate, then redraws and notifies even if the
     * path was already selected.
     */
    public void selectItem(int position) {
        String path = getFileItem(position).getPath();
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
        notifyDataSetChanged();

        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedPaths.size(), selectedPaths);
        }
    }

    /**
     * Applies the grayscale(-0.5f) matrix from ColorMatrixUtil as a color filter; clearColorFilter
     * removes it again.
     */
    public void dimImage(ImageView v) {
        ColorMatrix colorMatrix = ColorMatrixUtil.grayscale(-0.5f);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        v.setColorFilter(filter);
    }

    //头
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = inflater.inflate(R.layout.file_grid_item_header, parent, false);
            holder.headerText = convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        String headerText = items.get(position).getTime();
        holder.headerText.setText(headerText);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return items.get(position).getSection();
    }

    /**
     * Recreates the list if it is null, then returns the live list rather than a copy.
     */
    public List<String> getSelectedPaths() {
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }
        return selectedPaths;
    }

    /**
     * Empties the selection without redrawing or notifying the listener, so callers must refresh
     * the grid themselves to drop the selection marks.
     */
    public void clearSelection() {
        selectedPaths.clear();
    }

    public void setOnItemSelectorListener(ItemSelectorListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * With cancel false every item's path is added once; with cancel true every item's path is
     * removed. Selected paths that are not among the current items stay. Example: items a,b with
     * selection {b,z} give {b,z,a} for false and {z} for true.
     */
    public void setAllSelected(boolean cancel) {
        for (FileItem item : items) {
            String s = item.getPath();
            if (!cancel) {
                if (!selectedPaths.contains(s)) {
                    selectedPaths.add(s);
                }
            } else {
                if (selectedPaths.contains(s)) {
                    selectedPaths.remove(s);
                }
            }
        }
        notifyDataSetChanged();

        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedPaths.size(), selectedPaths);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstVisibleIndex = firstVisibleItem;
        visibleCount = visibleItemCount;
    }

    public static class HeaderHolder {
        public TextView headerText;
    }

    public static class ItemHolder {
        public MyImageView thumbnail;
        public ImageView selectIcon;
        public ImageView videoIcon;
    }
}
