/*
 * Binds MainActivity's drawer, content frame and menu container from the inflated layout into its
 * fields, and sets them back to null on unbind.
 */
package com.taltalia.eye.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.golite.eye.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type. The
    // field name passed in goes into that error message.
    target.dlDrawer = Utils.findRequiredViewAsType(source, R.id.dl_main_drawer, "field 'dlDrawer'", DrawerLayout.class);
    target.flContent = Utils.findRequiredViewAsType(source, R.id.fl_main_content, "field 'flContent'", FrameLayout.class);
    target.flMenu = Utils.findRequiredViewAsType(source, R.id.ll_main_menu, "field 'flMenu'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dlDrawer = null;
    target.flContent = null;
    target.flMenu = null;
  }
}
