/*
 * Butter Knife binding for SelectAlarmChannelActivity: the constructor finds the smart-alarm row
 * and assigns it to llSmartAlarms, and unbind clears that field before the parent binding clears
 * its own.
 */
package com.taltalia.eye.device.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.golite.eye.R;
import com.taltalia.eye.publico.base.TitlebarBaseActivity_ViewBinding;

public class SelectAlarmChannelActivity_ViewBinding extends TitlebarBaseActivity_ViewBinding {
  private SelectAlarmChannelActivity activity;

  @UiThread
  public SelectAlarmChannelActivity_ViewBinding(SelectAlarmChannelActivity activity, View view) {
    super(activity, view);
    this.activity = activity;

    activity.llSmartAlarms = Utils.findRequiredViewAsType(view, R.id.alarm_ll_smart_alarms, "field 'llSmartAlarms'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SelectAlarmChannelActivity activity = this.activity;
    // A second unbind fails here because the activity reference is already cleared.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.llSmartAlarms = null;

    super.unbind();
  }
}
