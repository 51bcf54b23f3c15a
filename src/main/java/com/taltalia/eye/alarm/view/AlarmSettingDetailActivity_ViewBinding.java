/*
 * Looks up the detail screen's all-types checkbox and smart-alarms layout by id and stores them in
 * the target's fields, after the base binding has run. unbind clears these fields and then lets
 * the base class clear its own.
 */
package com.taltalia.eye.alarm.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.golite.eye.R;
import com.taltalia.eye.publico.base.TitlebarBaseActivity_ViewBinding;

public class AlarmSettingDetailActivity_ViewBinding extends TitlebarBaseActivity_ViewBinding {
  private AlarmSettingDetailActivity target;

  @UiThread
  public AlarmSettingDetailActivity_ViewBinding(AlarmSettingDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup requires the view to exist with the given type; the quoted field name only
    // labels the error.
    target.cbTypeAll = Utils.findRequiredViewAsType(source, R.id.alarm_cb_type_all, "field 'cbTypeAll'", CheckBox.class);
    target.rlSmartAlarms = Utils.findRequiredViewAsType(source, R.id.alarm_rl_smart_alarms, "field 'rlSmartAlarms'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AlarmSettingDetailActivity target = this.target;
    // Calling unbind a second time throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbTypeAll = null;
    target.rlSmartAlarms = null;

    super.unbind();
  }
}
