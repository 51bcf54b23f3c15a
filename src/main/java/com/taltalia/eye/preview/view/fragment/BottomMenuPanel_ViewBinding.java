/*
 * Finds the live-view bottom panel's stream and smart-light groups, their radio buttons, and the
 * collect and jump-to-playback buttons in the root view, writing each into a field of
 * BottomMenuPanel. Only the two buttons get click listeners here, and both forward to the panel's
 * onViewClicked. Any reaction to radio-group changes therefore has to be wired by the panel
 * itself. unbind clears the fields and both listeners in one pass and may run only once per
 * binding.
 */
package com.taltalia.eye.preview.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.golite.eye.R;

/**
 * Connects BottomMenuPanel's views. The collect and jump-to-playback views call onViewClicked.
 */
public class BottomMenuPanel_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value means unbind has already run.
   */
  private BottomMenuPanel target;

  private View viewCollect;

  /**
   * The jump button has no panel field, so this reference is the only handle unbind has for
   * removing its listener.
   */
  private View viewJumpPlayback;

  @UiThread
  public BottomMenuPanel_ViewBinding(final BottomMenuPanel target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another type, and the string names
    // the field in that message.
    target.llStreamGroup = Utils.findRequiredViewAsType(source, R.id.preview_ll_menu_second_stream, "field 'llStreamGroup'", LinearLayout.class);
    // Looked up as a plain View first, so the same object can both get a listener and be cast for
    // the field.
    view = Utils.findRequiredView(source, R.id.preview_iv_menu_collect, "field 'ivCollect' and method 'onViewClicked'");
    target.ivCollect = Utils.castView(view, R.id.preview_iv_menu_collect, "field 'ivCollect'", ImageView.class);
    viewCollect = view;
    // The debouncing listener drops quick repeat clicks before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rbAutoLight = Utils.findRequiredViewAsType(source, R.id.preview_rb_auto_light, "field 'rbAutoLight'", RadioButton.class);
    target.rbOpenLight = Utils.findRequiredViewAsType(source, R.id.preview_rb_open_light, "field 'rbOpenLight'", RadioButton.class);
    target.rbCloseLight = Utils.findRequiredViewAsType(source, R.id.preview_rb_close_light, "field 'rbCloseLight'", RadioButton.class);
    target.llMenuSecondLight = Utils.findRequiredViewAsType(source, R.id.preview_ll_menu_second_smart_light, "field 'llMenuSecondLight'", LinearLayout.class);
    target.rgLightGroup = Utils.findRequiredViewAsType(source, R.id.preview_rg_smart_light_group, "field 'rgLightGroup'", RadioGroup.class);
    target.rbMainStream = Utils.findRequiredViewAsType(source, R.id.preview_rb_main_stream, "field 'rbMainStream'", RadioButton.class);
    target.rbSubStream = Utils.findRequiredViewAsType(source, R.id.preview_rb_sub_stream, "field 'rbSubStream'", RadioButton.class);
    target.rbThirdStream = Utils.findRequiredViewAsType(source, R.id.preview_rb_third_stream, "field 'rbThirdStream'", RadioButton.class);
    target.rgStreamGroup = Utils.findRequiredViewAsType(source, R.id.preview_rg_stream_group, "field 'rgStreamGroup'", RadioGroup.class);
    // Only the method is named in the error text, since the button is not stored in any panel
    // field.
    view = Utils.findRequiredView(source, R.id.preview_btn_menu_jump_playback, "method 'onViewClicked'");
    viewJumpPlayback = view;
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
    BottomMenuPanel target = this.target;
    // Prevents a second unbind from calling setOnClickListener on views that are already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llStreamGroup = null;
    target.ivCollect = null;
    target.rbAutoLight = null;
    target.rbOpenLight = null;
    target.rbCloseLight = null;
    target.llMenuSecondLight = null;
    target.rgLightGroup = null;
    target.rbMainStream = null;
    target.rbSubStream = null;
    target.rbThirdStream = null;
    target.rgStreamGroup = null;

    // Detaching the listeners drops the views' references to this binding and, through the inner
    // classes, to the panel.
    viewCollect.setOnClickListener(null);
    viewCollect = null;
    viewJumpPlayback.setOnClickListener(null);
    viewJumpPlayback = null;
  }
}
