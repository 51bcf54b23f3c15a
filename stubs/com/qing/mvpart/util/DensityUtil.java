/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * DensityUtil: dp/sp to pixel conversions from the display metrics.
 */
package com.qing.mvpart.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    public static int dp2px(Context context, int dp) { return dp2px(context, (float) dp); }
    public static int dip2px(Context context, float dp) { return dp2px(context, dp); }
    public static int dpToPx(Context context, float dp) { return dp2px(context, dp); }
    public static int dpToPx(Context context, int dp) { return dp2px(context, (float) dp); }
    public static int toPx(Context context, float dp) { return dp2px(context, dp); }

    public static int spToPx(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
