/*
 * Binds StartActivity's root layout and sends its clicks to onViewClicked through a debouncing
 * listener. unbind clears the field and removes the listener.
 */
package com.taltalia.eye.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.golite.eye.R;

public class StartActivity_ViewBinding implements Unbinder {
  private StartActivity target;

  private View clickView;

  @UiThread
  public StartActivity_ViewBinding(final StartActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.main_fl_layout, "field 'flLayout' and method 'onViewClicked'");
    target.flLayout = Utils.castView(view, R.id.main_fl_layout, "field 'flLayout'", FrameLayout.class);
    clickView = view;
    // The debouncing listener ignores a click posted before the previous one has been handled, so
    // rapid taps do not call retryPermissions twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StartActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flLayout = null;

    // The listener is removed so the view no longer holds a reference to the activity after
    // unbind.
    clickView.setOnClickListener(null);
    clickView = null;
  }
}
