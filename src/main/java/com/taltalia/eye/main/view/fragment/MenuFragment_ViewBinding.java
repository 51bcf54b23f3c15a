/*
 * Binds MenuFragment's three view fields to views found in an inflated layout, and sets them back
 * to null on unbind.
 */
package com.taltalia.eye.main.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.golite.eye.R;

public class MenuFragment_ViewBinding implements Unbinder {
    private MenuFragment target;

    @UiThread
    public MenuFragment_ViewBinding(MenuFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the source view or the view is not of the
        // stated type; the quoted field name appears in that error.
        target.ivTopLogo = Utils.findRequiredViewAsType(source, R.id.iv_menu_top_logo, "field 'ivTopLogo'", ImageView.class);
        target.lvList = Utils.findRequiredViewAsType(source, R.id.lv_menu_list, "field 'lvList'", ListView.class);
        target.llBottomLogo = Utils.findRequiredViewAsType(source, R.id.main_menu_ll_bottom_logo, "field 'llBottomLogo'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind finds target already null and throws, so each binding can be cleared
        // only once.
        MenuFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivTopLogo = null;
        target.lvList = null;
        target.llBottomLogo = null;
    }
}
