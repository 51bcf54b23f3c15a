/*
 * Connects SelectChannelActivity's view fields and its onViewClicked handler to the inflated
 * layout, and unbind reverses this. The constructor looks up each id in source and assigns the
 * typed view to the activity field. For clickable ids it also keeps the view in a private field,
 * so unbind can detach the listener later. Five ids send their clicks to onViewClicked, which has
 * to tell them apart by view id; the remaining ids are bound as fields only.
 */
package com.taltalia.eye.device.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.golite.eye.R;

public class SelectChannelActivity_ViewBinding implements Unbinder {
  private SelectChannelActivity target;

  private View viewBack;

  private View viewAdd;

  private View viewConfirm;

  private View viewToPreview;

  private View viewShowMode;

  @UiThread
  public SelectChannelActivity_ViewBinding(final SelectChannelActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.device_iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.device_iv_back, "field 'ivBack'", ImageView.class);
    viewBack = view;
    // DebouncingOnClickListener drops a click that arrives before clicks are re-enabled on the
    // main thread, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_iv_add, "field 'ivAdd' and method 'onViewClicked'");
    target.ivAdd = Utils.castView(view, R.id.device_iv_add, "field 'ivAdd'", ImageView.class);
    viewAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_iv_confirm, "field 'ivConfirm' and method 'onViewClicked'");
    target.ivConfirm = Utils.castView(view, R.id.device_iv_confirm, "field 'ivConfirm'", ImageView.class);
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These views get no listener here; the radio group's listener is set in initListeners.
    target.rgOption = Utils.findRequiredViewAsType(source, R.id.device_rg_option, "field 'rgOption'", RadioGroup.class);
    target.rbOptionDevice = Utils.findRequiredViewAsType(source, R.id.device_rb_option_channel_list, "field 'rbOptionDevice'", RadioButton.class);
    target.rbOptionCollectChannel = Utils.findRequiredViewAsType(source, R.id.device_rb_option_collect_channel, "field 'rbOptionCollectChannel'", RadioButton.class);
    target.ivShowMode = Utils.findRequiredViewAsType(source, R.id.device_iv_show_mode, "field 'ivShowMode'", ImageView.class);
    target.elvChannelList = Utils.findRequiredViewAsType(source, R.id.device_elv_channel_list, "field 'elvChannelList'", ExpandableListView.class);
    view = Utils.findRequiredView(source, R.id.device_bt_to_preview, "field 'btToPreview' and method 'onViewClicked'");
    target.btToPreview = Utils.castView(view, R.id.device_bt_to_preview, "field 'btToPreview'", Button.class);
    viewToPreview = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // This container has no field on the activity. It is bound only for its click handler and kept
    // in viewShowMode so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.device_ll_show_mode, "method 'onViewClicked'");
    viewShowMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectChannelActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the bound views.
    target.ivBack = null;
    target.ivAdd = null;
    target.ivConfirm = null;
    target.rgOption = null;
    target.rbOptionDevice = null;
    target.rbOptionCollectChannel = null;
    target.ivShowMode = null;
    target.elvChannelList = null;
    target.btToPreview = null;

    // Detaching each listener stops the views from calling back into the activity; the view
    // references are then dropped.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewAdd.setOnClickListener(null);
    viewAdd = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewToPreview.setOnClickListener(null);
    viewToPreview = null;
    viewShowMode.setOnClickListener(null);
    viewShowMode = null;
  }
}
