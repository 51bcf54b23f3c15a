/*
 * Connects ConfigFragment to its layout. The constructor looks up each view by id, casts it to the
 * field's type and stores it on the fragment, and unbind later nulls those fields again. Seven
 * views also get a DebouncingOnClickListener that forwards to onViewClicked. Those seven are kept
 * in private fields so unbind can detach their listeners. The superclass binding is set up first
 * in the constructor and torn down last in unbind.
 */
package com.taltalia.eye.config.view.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.golite.eye.R;
import com.taltalia.eye.publico.base.TitlebarBaseFragment_ViewBinding;

public class ConfigFragment_ViewBinding extends TitlebarBaseFragment_ViewBinding {
  /**
   * Set by the constructor and nulled at the start of unbind; a null value means the bindings are
   * already cleared.
   */
  private ConfigFragment target;

  private View viewAccount;

  private View viewPwdProtect;

  private View viewPtzStep;

  private View viewAlarmSetting;

  private View viewHelp;

  private View viewAbout;

  private View viewLogout;

  @UiThread
  public ConfigFragment_ViewBinding(final ConfigFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, with the quoted description in the message,
    // so the layout must contain every id bound here.
    view = Utils.findRequiredView(source, R.id.ll_config_account, "field 'llAccount' and method 'onViewClicked'");
    // castView checks that the found view is a LinearLayout before it is assigned to the fragment
    // field.
    target.llAccount = Utils.castView(view, R.id.ll_config_account, "field 'llAccount'", LinearLayout.class);
    viewAccount = view;
    // Every clickable view gets its own listener instance, but all of them call the same
    // onViewClicked, which tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views with no click handler are found and cast in one call and are not kept here, since
    // there is no listener to remove later.
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_config_user_name, "field 'tvUserName'", TextView.class);
    target.ivUserNameRightArrow = Utils.findRequiredViewAsType(source, R.id.iv_config_user_name_right_arrow, "field 'ivUserNameRightArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_config_pwd_protect, "field 'tvPwdProtect' and method 'onViewClicked'");
    target.tvPwdProtect = Utils.castView(view, R.id.tv_config_pwd_protect, "field 'tvPwdProtect'", TextView.class);
    viewPwdProtect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_config_ptz_step, "field 'llPtzStep' and method 'onViewClicked'");
    target.llPtzStep = Utils.castView(view, R.id.ll_config_ptz_step, "field 'llPtzStep'", LinearLayout.class);
    viewPtzStep = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvPtzStep = Utils.findRequiredViewAsType(source, R.id.tv_config_ptz_step, "field 'tvPtzStep'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_config_alarm_setting, "field 'tvAlarmSetting' and method 'onViewClicked'");
    target.tvAlarmSetting = Utils.castView(view, R.id.tv_config_alarm_setting, "field 'tvAlarmSetting'", TextView.class);
    viewAlarmSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_config_help, "field 'tvHelp' and method 'onViewClicked'");
    target.tvHelp = Utils.castView(view, R.id.tv_config_help, "field 'tvHelp'", TextView.class);
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_config_about, "field 'tvAbout' and method 'onViewClicked'");
    target.tvAbout = Utils.castView(view, R.id.tv_config_about, "field 'tvAbout'", TextView.class);
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_config_logout, "field 'btLogout' and method 'onViewClicked'");
    target.btLogout = Utils.castView(view, R.id.bt_config_logout, "field 'btLogout'", Button.class);
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    ConfigFragment target = this.target;
    // Because target is nulled right after this check, a second unbind call fails here instead of
    // touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields keeps it from holding views after they are released.
    target.llAccount = null;
    target.tvUserName = null;
    target.ivUserNameRightArrow = null;
    target.tvPwdProtect = null;
    target.llPtzStep = null;
    target.tvPtzStep = null;
    target.tvAlarmSetting = null;
    target.tvHelp = null;
    target.tvAbout = null;
    target.btLogout = null;

    // Listeners are detached before the references are dropped, so the views stop pointing back at
    // the fragment through onViewClicked.
    viewAccount.setOnClickListener(null);
    viewAccount = null;
    viewPwdProtect.setOnClickListener(null);
    viewPwdProtect = null;
    viewPtzStep.setOnClickListener(null);
    viewPtzStep = null;
    viewAlarmSetting.setOnClickListener(null);
    viewAlarmSetting = null;
    viewHelp.setOnClickListener(null);
    viewHelp = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;

    // The superclass is unbound last, the reverse of the constructor order.
    super.unbind();
  }
}
