/*
 * Stacks a zero-height header text, the inflated content child and a zero-height footer text, and
 * turns vertical drags into refresh and load-more requests. Interception picks a pull mode from
 * the drag direction, the enable and busy flags, and whether the content sits at its edge. Touch
 * handling then grows the header or footer to half the finger distance and, on a release past the
 * header height, calls the listener. The owner ends each cycle with stopRefresh or stopLoadMore,
 * and a finished refresh records the time shown in the header next time.
 */
package com.taltalia.eye.publico.widget.XRefreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.golite.eye.R;
import com.taltalia.eye.publico.widget.XRefreshView.listener.BottomLoadMoreListener;
import com.taltalia.eye.publico.widget.XRefreshView.listener.TopRefreshTimeListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pull-to-refresh container around one content view (the list). Pulling down from the top past
 * the header height starts a refresh; pulling up at the bottom starts loading more. The header
 * shows the state and the last refresh time.
 */
public class XRefreshView extends LinearLayout {

    /**
     * 刷新回调: onRefresh on pull down, onLoadMore on pull up
     */
    public static abstract class XRefreshViewListener {
        /**
         * Called from startRefresh only when no refresh is running; the header stays open until
         * stopRefresh.
         */
        public abstract void onRefresh();

        public void onLoadMore() {
        }
    }

    public boolean isLoadingMore;
    private boolean refreshing;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean autoRefresh;
    private long lastRefreshTime = -1;
    private XRefreshViewListener listener;
    private TopRefreshTimeListener topListener;
    private BottomLoadMoreListener bottomListener;
    private final TextView header;
    private final TextView footer;
    /**
     * 48 dp in pixels: the open height of header and footer, and the halved pull distance that
     * must be passed to trigger.
     */
    private final int headerHeight;
    private final int touchSlop;
    private float downY;
    private int pullMode;//1 下拉, 2 上拉

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) (48 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = newStateView(context);
        footer = newStateView(context);
        // The header is child 0 with zero height, hidden until a pull or a refresh gives it
        // height.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private TextView newStateView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the layout's children are inflated, so the content sits at index 1 and the
        // footer after it; getContent depends on this order.
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoRefresh) {
            autoRefresh = false;
            post(new Runnable() {
                @Override
                public void run() {
                    startRefresh();
                }
            });
        }
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setOnTopRefreshTime(TopRefreshTimeListener topListener) {
        this.topListener = topListener;
    }

    public void setOnBottomLoadMoreTime(BottomLoadMoreListener bottomListener) {
        this.bottomListener = bottomListener;
    }

    /**
     * Refreshes once as soon as the view is shown (posted, so listeners set right after are used).
     */
    public void setAutoRefresh(boolean autoRefresh) {
        // Once attached, onAttachedToWindow has already run and would never see the flag, so the
        // refresh is posted directly; passing false only cancels a pending one.
        if (autoRefresh && isAttachedToWindow()) {
            post(new Runnable() {
                @Override
                public void run() {
                    startRefresh();
                }
            });
        } else {
            this.autoRefresh = autoRefresh;
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
    }

    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        showState(header, R.string.xrefreshview_refreshing);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        // The time is recorded only if a refresh was running, so an extra call does not move the
        // shown time.
        if (refreshing) {
            lastRefreshTime = System.currentTimeMillis();
        }
        refreshing = false;
        resetHeader();
    }

    public void resetHeader() {
        setHeight(header, 0);
    }

    public void stopLoadMore() {
        isLoadingMore = false;
        setHeight(footer, 0);
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void restoreLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    private void showState(TextView view, int textId) {
        String text = getContext().getString(textId);
        if (view == header && lastRefreshTime > 0) {
            // Only the header shows a time: the local hour, minute and second of the last finished
            // refresh.
            text += "\n" + new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(lastRefreshTime));
        }
        view.setText(text);
        setHeight(view, headerHeight);
    }

    private void setHeight(View view, int height) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        // Null params mean the view is not added yet; skipping an unchanged height avoids a
        // relayout on every move event.
        if (params != null && params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    private View getContent() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private boolean isTopReady() {
        View content = getContent();
        // A set top listener decides alone; otherwise the top is ready when there is no content or
        // it cannot scroll further up.
        return topListener != null ? topListener.isTopReady() : content == null || !content.canScrollVertically(-1);
    }

    private boolean isBottomReady() {
        View content = getContent();
        return bottomListener != null ? bottomListener.canLoadMore() : content != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A pull-down needs a downward drag past the slop, refresh enabled, no refresh
                // running and the content at its top; the upward branch mirrors this for
                // load-more.
                if (dy > touchSlop && pullRefreshEnable && !refreshing && isTopReady()) {
                    pullMode = 1;
                } else if (dy < -touchSlop && pullLoadEnable && !isLoadingMore && isBottomReady()) {
                    pullMode = 2;
                }
                // Once a mode is set, true takes the rest of the gesture from the content and
                // sends it to onTouchEvent.
                return pullMode != 0;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (pullMode == 1) {
                    // Header height and text follow half the finger distance: at density 3
                    // headerHeight is 144 px, so the text switches to release after more than 288
                    // px of travel.
                    header.setText(dy / 2 > headerHeight ? R.string.xrefreshview_release : R.string.xrefreshview_pull);
                    setHeight(header, (int) Math.max(0, dy / 2));
                } else if (pullMode == 2) {
                    setHeight(footer, (int) Math.max(0, -dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The same threshold as the text decides the release: past it a refresh starts and
                // the header opens fully, otherwise it closes.
                if (pullMode == 1 && dy / 2 > headerHeight) {
                    startRefresh();
                } else if (pullMode == 1) {
                    resetHeader();
                } else if (pullMode == 2 && -dy / 2 > headerHeight) {
                    // The busy flag is set before the listener runs, and the footer stays open
                    // until stopLoadMore.
                    isLoadingMore = true;
                    showState(footer, R.string.xrefreshview_loading);
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                } else if (pullMode == 2) {
                    stopLoadMore();
                }
                pullMode = 0;
                return true;
        }
        return pullMode != 0;
    }
}
