/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * ColorUtil: whether a color is light or dark by its perceived brightness.
 */
package com.qing.mvpart.util;

import android.graphics.Color;

public class ColorUtil {
    public static boolean isLightColor(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness >= 128;
    }

    public static boolean isDarkColor(int color) {
        return !isLightColor(color);
    }
}
