package com.timmy.tdialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Stand-in for the dialog library com.timmy.tdialog (TDialog): a DialogFragment that opens in the
 * fragment manager it was built with, sized and placed as its builder set. Only the members the
 * app calls.
 */
public class TDialog extends DialogFragment {

    protected FragmentManager fragmentManager;
    protected int width;
    protected int height;
    protected int gravity = Gravity.CENTER;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) return;
        window.setLayout(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(gravity);
    }

    public TDialog show() {
        fragmentManager.beginTransaction().add(this, getClass().getSimpleName()).commitAllowingStateLoss();
        return this;
    }
}
