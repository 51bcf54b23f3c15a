/*
 * Horizontal scroll view that, after the base class handles a scroll change, passes the new
 * horizontal offset to one optional listener.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.taltalia.eye.publico.listener.MenuPanelListener;

/**
 * Horizontally scrolling bottom menu row that reports its scroll position.
 */
public class MenuScrollPanel extends HorizontalScrollView {
    private MenuPanelListener scrollListener;

    public MenuScrollPanel(Context context) {
        super(context);
    }

    public MenuScrollPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(MenuPanelListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new left offset is reported, in pixels; the vertical and old values are
        // dropped, and with no listener nothing happens.
        if (scrollListener != null) scrollListener.onScrollChanged(l);
    }
}
