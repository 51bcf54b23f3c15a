/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * ClickUtil: tells a click that follows the previous one too soon (overall or on the same view
 * id), so callers can ignore it.
 */
package com.qing.mvpart.util;

import android.os.SystemClock;

public class ClickUtil {
    private static final long FAST_CLICK_MS = 500;
    private static final long DOUBLE_CLICK_MS = 800;
    private static long lastClickTime;
    private static int lastViewId = -1;

    private static synchronized boolean tooSoon(int viewId, long interval, boolean sameViewOnly) {
        long now = SystemClock.elapsedRealtime();
        boolean soon = now - lastClickTime < interval && (!sameViewOnly || viewId == lastViewId);
        lastClickTime = now;
        lastViewId = viewId;
        return soon;
    }

    public static boolean isFastClick() { return tooSoon(-1, FAST_CLICK_MS, false); }
    public static boolean isFastClick(int viewId) { return tooSoon(viewId, FAST_CLICK_MS, true); }
    public static boolean isFastDoubleClick() { return tooSoon(-1, DOUBLE_CLICK_MS, false); }
    public static boolean isFastDoubleClick(int viewId) { return tooSoon(viewId, DOUBLE_CLICK_MS, true); }
    public static boolean isRepeatClick(int viewId) { return tooSoon(viewId, DOUBLE_CLICK_MS, true); }
}
