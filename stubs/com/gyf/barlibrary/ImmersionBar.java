package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for the status bar library com.gyf.barlibrary (ImmersionBar): applies the chained
 * status bar settings to the activity's window on init(). Only the members the app calls.
 */
public class ImmersionBar {

    private Activity activity;
    private Fragment fragment;
    private boolean darkFont;
    private float darkAlpha;
    private boolean fitsSystemWindows;
    private boolean keyboardEnable;
    private boolean navigationBarWithKitkat = true;

    private ImmersionBar(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity, null);
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(null, fragment);
    }

    /** Dark status bar icons; where the system can't draw them, the bar is darkened by alpha. */
    public ImmersionBar statusBarDarkFont(boolean darkFont, float alpha) {
        this.darkFont = darkFont;
        this.darkAlpha = alpha;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        this.fitsSystemWindows = fits;
        return this;
    }

    /** The window resizes for the soft keyboard. */
    public ImmersionBar keyboardEnable(boolean enable) {
        this.keyboardEnable = enable;
        return this;
    }

    /** On KitKat (API 19-20) only: whether the navigation bar is made translucent too. */
    public ImmersionBar navigationBarWithKitkatEnable(boolean enable) {
        this.navigationBarWithKitkat = enable;
        return this;
    }

    public void init() {
        Activity host = activity != null ? activity : (fragment != null ? fragment.getActivity() : null);
        if (host == null || host.getWindow() == null) return;
        Window window = host.getWindow();
        // From API 23 only the icon colour changes: the bar keeps its colour and content is not
        // drawn under it, unlike ImmersionBar, which makes the status bar transparent by default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(darkFont ? Color.argb((int) (darkAlpha * 255), 0, 0, 0) : Color.TRANSPARENT);
        } else if (navigationBarWithKitkat) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (fitsSystemWindows) {
            ViewGroup content = (ViewGroup) window.findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) content.getChildAt(0).setFitsSystemWindows(true);
        }
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /** Drops the references to the page. */
    public void destroy() {
        activity = null;
        fragment = null;
    }
}
