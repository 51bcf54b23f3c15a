/*
 * Keeps the grid's layout and mode state in one object. windowNum is the number of windows per
 * page, and the focused window is stored as currentPage plus currentPos, from which
 * getFocusPosition computes the global index. changeWindowNum updates the count and reports it to
 * the listener. setCurrentIndex splits a global index back into page and position and remembers
 * the previous focus. Several mode queries read the same flag. Cell layouts, preview views, cached
 * objects and cell states are per-window maps handed out by reference.
 */
package com.taltalia.eye.entity;

import android.util.SparseIntArray;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taltalia.eye.publico.constant.ScaleMode;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;

import java.util.HashMap;
import java.util.Map;

/**
 * Window model of a play grid: windows per page, focused window, page, cell caches and mode flags.
 * The focused window is kept as a global index; page and position on page follow from it.
 */
public class PlayWindow {

    public interface OnWindowNumChangeListener {
        void onWindowNumChanged(int oldNum, int newNum, int position, boolean force, boolean autoPlay, int maxWinSizeOrPages);
    }

    private final PagedDragDropGrid grid;
    private OnWindowNumChangeListener listener;
    /**
     * Starts at 4. windowNum is only written here and in changeWindowNum, which maps zero or
     * negative counts to 4, so it is always positive and the divisions and modulo by it never
     * divide by zero.
     */
    private int windowNum = 4;
    private int lastWindowNum = 4;
    private int currentPage;
    private int previousPage;
    private int currentPos;
    private int previousIndex;
    /**
     * -1 until setSingleIndex is called.
     */
    private int singleIndex = -1;
    private int currentMode;
    private int layoutPages;
    private int layoutPosition;
    private int cellWidth;
    private boolean singleWindow;
    private boolean switching, paused, stopped, busy, updating, fullScreen, listMode, zoomMode;
    private ScaleMode scaleMode = ScaleMode.TILE_MODE;
    private final Map<Integer, RelativeLayout> cellLayouts = new HashMap<>();
    private final Map<Integer, ImageView> previewViews = new HashMap<>();
    private final Map<Integer, Object> windowCache = new HashMap<>();
    private final Map<Integer, String> cellStates = new HashMap<>();
    private final SparseIntArray pageOf = new SparseIntArray();
    public boolean restartPending;
    public int videoWidth, videoHeight;

    public PlayWindow(PagedDragDropGrid grid) {
        this.grid = grid;
    }

    public void setOnWindowNumChangeListener(OnWindowNumChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the windows per page and tells the listener (old count, new count, window index, ...).
     */
    public void changeWindowNum(int num, int position, boolean force, boolean autoPlay, int max) {
        if (num <= 0) num = 4;
        int old = windowNum;
        // switching is set and cleared before the listener runs, so isSwitching reads false inside
        // onWindowNumChanged.
        switching = true;
        // lastWindowNum always becomes the count before this call, even when num equals it. Going
        // from 4 to 9, the listener gets old 4 and new 9.
        lastWindowNum = old;
        windowNum = num;
        switching = false;
        if (listener != null) {
            listener.onWindowNumChanged(old, num, position, force, autoPlay, max);
        }
    }

    public int getWindowNum() {
        return windowNum;
    }

    public int getLastWindowNum() {
        return lastWindowNum;
    }

    public void setLastWindowNum(int lastWindowNum) {
        this.lastWindowNum = lastWindowNum;
    }

    public int getSplitMode() {
        // Grid side length: 4 gives 2, 9 gives 3 and 16 gives 4. A count that is not a square is
        // truncated, so 6 gives 2.
        return (int) Math.sqrt(windowNum);
    }

    /** 1 = a single window per page. */
    public int getWindowMode() {
        return windowNum == 1 ? 1 : 0;
    }

    public void setCurrentMode(int mode) {
        this.currentMode = mode;
    }

    public void setSingleWindow(boolean singleWindow) {
        this.singleWindow = singleWindow;
    }

    public int getLayoutPages() {
        return layoutPages;
    }

    public void setLayoutPages(int layoutPages) {
        this.layoutPages = layoutPages;
    }

    public int getLayoutPosition() {
        return layoutPosition;
    }

    public void setLayoutPosition(int layoutPosition) {
        this.layoutPosition = layoutPosition;
    }

    /** Focused window, global index. */
    public int getFocusPosition() {
        // Example: page 2 with 4 windows per page and position 1 gives 2*4+1 = 9.
        return currentPage * windowNum + currentPos;
    }

    public void setCurrentIndex(int index) {
        // The old focus is captured before the page and position change. Index 9 with 4 windows
        // per page gives page 2, position 1.
        previousIndex = getFocusPosition();
        setCurrentPage(index / windowNum);
        currentPos = index % windowNum;
    }

    public int getPreviousIndex() {
        return previousIndex;
    }

    /** -1 (playback switching record/picture mode) clears the highlight and keeps the focused window. */
    public void setHighlightIndex(int index) {
        if (index >= 0) setCurrentIndex(index);
    }

    public int getPositionOnPage() {
        return currentPos;
    }

    public void setPositionOnPage(int pos) {
        // The page is kept; only the position on it moves, after the old global focus is saved.
        previousIndex = getFocusPosition();
        this.currentPos = pos;
    }

    public int toPositionOnPage(int index) {
        return index % windowNum;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int page) {
        // previousPage is only overwritten on a real change, so setting the same page twice keeps
        // the earlier previous page.
        if (page != currentPage) previousPage = currentPage;
        this.currentPage = page;
    }

    public int getPreviousPage() {
        return previousPage;
    }

    public int getPageOf(int index) {
        // An explicitly stored page wins; otherwise the page is computed from the current
        // windowNum, e.g. index 9 with 4 per page gives page 2. Stored pages are not recomputed
        // when the window count changes.
        return pageOf.get(index, index / windowNum);
    }

    public void setPageOf(int index, int page) {
        pageOf.put(index, page);
    }

    public int getSingleIndex() {
        return singleIndex;
    }

    public void setSingleIndex(int singleIndex) {
        this.singleIndex = singleIndex;
    }

    public Map<Integer, RelativeLayout> getCellLayouts() {
        return cellLayouts;
    }

    public Map<Integer, ImageView> getPreviewViews() {
        return previewViews;
    }

    public Map<Integer, Object> getWindowCache() {
        return windowCache;
    }

    public Map<Integer, String> getCellStates() {
        return cellStates;
    }

    public PagedDragDropGrid getGridView() {
        return grid;
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public boolean isSwitching() {
        return switching;
    }

    /** A start pass is waiting for the player of the focused window. */
    public boolean isPending() {
        return restartPending;
    }

    public boolean isWaiting() {
        // True while either updating or busy is set.
        return updating || busy;
    }

    public boolean isGridMode() {
        return windowNum > 1;
    }

    public boolean isClearRequested() {
        // isClearRequested, isAllStopped and isStopped all read the same stopped flag.
        return stopped;
    }

    public boolean isAllStopped() {
        return stopped;
    }

    /** Digital zoom on the focused window. */
    public boolean isEnabled() {
        // isEnabled, isPlaybackMode and isZoomMode all read zoomMode, so setZoomMode changes all
        // three answers.
        return zoomMode;
    }

    public boolean isPlaybackMode() {
        return zoomMode;
    }

    public boolean isLiveMode() {
        // The same test as getWindowMode: true exactly when one window is shown per page.
        return windowNum == 1;
    }

    public boolean isZoomMode() {
        return zoomMode;
    }

    public void setZoomMode(boolean zoomMode) {
        this.zoomMode = zoomMode;
    }

    public boolean isScrollLocked() {
        // Scrolling is locked while either zoom mode or full screen is on.
        return zoomMode || fullScreen;
    }

    /** 0 grid, 1 single window, 2 PTZ. */
    public int getScreenMode() {
        // fullScreen wins over singleWindow, so a single window in PTZ mode reports 2.
        return fullScreen ? 2 : (singleWindow ? 1 : 0);
    }

    /** PTZ mode of the focused window. */
    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isListMode() {
        return listMode;
    }

    public boolean isRangeSelecting() {
        // Always returns false.
        return false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public ScaleMode getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    /** Swaps the cached cells and page tags of two windows. */
    public void swap(int from, int to) {
        // Both entries are removed and put back crossed, with an absent side left absent. Only
        // cellLayouts and cellStates move; previewViews, windowCache and pageOf keep their keys.
        RelativeLayout a = cellLayouts.remove(from), b = cellLayouts.remove(to);
        if (b != null) cellLayouts.put(from, b);
        if (a != null) cellLayouts.put(to, a);
        String s1 = cellStates.remove(from), s2 = cellStates.remove(to);
        if (s2 != null) cellStates.put(from, s2);
        if (s1 != null) cellStates.put(to, s1);
    }

    /** Clears the per-window caches after all windows stopped. */
    public void reset() {
        // cellLayouts and previewViews are kept, as are the mode flags and the focused window.
        cellStates.clear();
        windowCache.clear();
        videoWidth = videoHeight = 0;
    }
}
