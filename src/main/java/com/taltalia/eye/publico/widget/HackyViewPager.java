/*
 * Lets an optional GestureDetector observe every touch before normal ViewPager dispatch, and turns
 * an IllegalArgumentException during interception into not intercepting.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable photos: swallows the multi-touch errors a zoomed page can raise, and
 * hands every touch to the gesture detector set from outside (single tap).
 */
public class HackyViewPager extends ViewPager {

    private GestureDetector gestureDetector;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            // The detector's answer is ignored: it only observes, and the pager still handles the
            // event.
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
