/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * DrawableUtil: a tinted copy of a drawable, with its intrinsic bounds set.
 */
package com.qing.mvpart.util;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableUtil {
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        wrapped.setBounds(0, 0, wrapped.getIntrinsicWidth(), wrapped.getIntrinsicHeight());
        return wrapped;
    }
}
