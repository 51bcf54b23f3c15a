/*
 * Looks up the login screen's views in a source view and stores them in the LoginActivity's
 * fields. Clicks on the login, register, forgot-password, free-login and setting views all go to
 * the activity's single onViewClicked handler. Each clickable view is also kept in a field of its
 * own so that unbind can later detach its listener. Every lookup is required, so a layout missing
 * any of these ids fails when the binding is built. unbind may run only once, and after it the
 * activity's view fields are null.
 */
package com.taltalia.eye.account.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.golite.eye.R;

/**
 * Binds the login screen's views to their fields; five of them also call onViewClicked.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind sets it to null, which is how a second unbind call is detected.
   */
  private LoginActivity target;
  /**
   * These five fields keep the clickable views so unbind can remove their listeners, since the
   * activity's own fields are nulled first.
   */
  private View view_bt_login;
  private View view_bt_register;
  private View view_tv_forgot_pwd;
  private View view_tv_free_login;
  private View view_account_iv_setting;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: the untyped view is found, cast into the activity field,
    // remembered in a view_ field and then given a listener.
    View view;
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.account_iv_logo, "field 'ivLogo'", ImageView.class);
    target.tvAppName = Utils.findRequiredViewAsType(source, R.id.account_tv_app_name, "field 'tvAppName'", TextView.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUserName'", EditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_login, "field 'btLogin' and method 'onViewClicked'");
    target.btLogin = Utils.castView(view, R.id.bt_login, "field 'btLogin'", Button.class);
    view_bt_login = view;
    // DebouncingOnClickListener passes on one click and drops the ones right after it, so a rapid
    // double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All five listeners call the same handler, and the activity tells the source apart only
        // by the view passed in.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_register, "field 'btRegister' and method 'onViewClicked'");
    target.btRegister = Utils.castView(view, R.id.bt_register, "field 'btRegister'", Button.class);
    view_bt_register = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forgot_pwd, "field 'tvforgotPwd' and method 'onViewClicked'");
    target.tvforgotPwd = Utils.castView(view, R.id.tv_forgot_pwd, "field 'tvforgotPwd'", TextView.class);
    view_tv_forgot_pwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_free_login, "field 'tvFreeLogin' and method 'onViewClicked'");
    target.tvFreeLogin = Utils.castView(view, R.id.tv_free_login, "field 'tvFreeLogin'", TextView.class);
    view_tv_free_login = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The checkboxes and the bottom logo get no listener, so no view_ field keeps them and unbind
    // only nulls them.
    target.cbRememberPwd = Utils.findRequiredViewAsType(source, R.id.cb_login_remember_pwd, "field 'cbRememberPwd'", CheckBox.class);
    target.cbAutoLogin = Utils.findRequiredViewAsType(source, R.id.cb_login_auto_login, "field 'cbAutoLogin'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.account_iv_setting, "field 'ivSetting' and method 'onViewClicked'");
    target.ivSetting = Utils.castView(view, R.id.account_iv_setting, "field 'ivSetting'", ImageView.class);
    view_account_iv_setting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llBottomLogo = Utils.findRequiredViewAsType(source, R.id.account_login_ll_bottom_logo, "field 'llBottomLogo'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws instead of passing silently, because the first call already set
    // target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the activity's view fields are null, so activity code that runs after unbind
    // must not touch them.
    target.ivLogo = null;
    target.tvAppName = null;
    target.etUserName = null;
    target.etPwd = null;
    target.btLogin = null;
    target.btRegister = null;
    target.tvforgotPwd = null;
    target.tvFreeLogin = null;
    target.cbRememberPwd = null;
    target.cbAutoLogin = null;
    target.ivSetting = null;
    target.llBottomLogo = null;

    // Removing the listeners matters as well as dropping the references, because each anonymous
    // listener holds the activity through the captured target.
    view_bt_login.setOnClickListener(null);
    view_bt_login = null;
    view_bt_register.setOnClickListener(null);
    view_bt_register = null;
    view_tv_forgot_pwd.setOnClickListener(null);
    view_tv_forgot_pwd = null;
    view_tv_free_login.setOnClickListener(null);
    view_tv_free_login = null;
    view_account_iv_setting.setOnClickListener(null);
    view_account_iv_setting = null;
  }
}
