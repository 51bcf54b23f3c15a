/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * ToastUtil: shows a short toast from any thread with the application context.
 */
package com.qing.mvpart.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.qing.mvpart.BaseApp;

public class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(final String text) {
        if (BaseApp.getApp() == null || text == null) return;
        MAIN.post(() -> Toast.makeText(BaseApp.getApp(), text, Toast.LENGTH_SHORT).show());
    }

    public static void show(int resId) {
        if (BaseApp.getApp() != null) show(BaseApp.getApp().getString(resId));
    }

    public static void showToast(int resId) {
        show(resId);
    }
}
