/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * ScreenUtils: the current screen orientation (Configuration.ORIENTATION_*).
 */
package com.qing.mvpart.util;

import android.content.Context;

public class ScreenUtils {
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
