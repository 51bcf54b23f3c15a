/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * DeviceUtil: screen size and orientation, tablet and right-to-left checks, and the last system
 * UI visibility the app recorded.
 */
package com.qing.mvpart.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class DeviceUtil {
    public static int systemUiVisibility;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Compat mode: the screen is narrow (portrait), so the play grid is fitted to its width. */
    public static boolean isCompatMode(Context context) {
        return getScreenHeight(context) >= getScreenWidth(context);
    }

    public static boolean isPad(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
