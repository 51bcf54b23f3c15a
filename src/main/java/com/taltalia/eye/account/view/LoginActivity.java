/*
 * Hosts the login screen and acts as its LoginContract view. On start it styles the widgets for
 * the background colour and has LoginPresenterImpl fill in saved credentials and checkbox states,
 * which may start an auto-login at once. Taps on login, free login, register, forgot-password and
 * the setting icon either call the presenter or open other screens. The server dialog rewrites
 * ServerConfig and restarts the process. Results from the register screen come back through
 * onActivityResult and fill in the fields.
 */
package com.taltalia.eye.account.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.golite.eye.R;
import com.qing.mvpart.util.ClickUtil;
import com.qing.mvpart.util.ColorUtil;
import com.qing.mvpart.util.DrawableUtil;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.account.contract.LoginContract;
import com.taltalia.eye.account.model.LoginModelImpl;
import com.taltalia.eye.account.presenter.LoginPresenterImpl;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.main.view.StartActivity;
import com.taltalia.eye.publico.base.BaseActivity;
import com.taltalia.eye.publico.config.ServerConfig;
import com.taltalia.eye.publico.util.UserManager;

public class LoginActivity extends BaseActivity implements LoginContract.LoginView {

    @BindView(R.id.account_iv_logo) ImageView ivLogo;
    @BindView(R.id.account_tv_app_name) TextView tvAppName;
    @BindView(R.id.et_username) EditText etUserName;
    @BindView(R.id.et_pwd) EditText etPwd;
    @BindView(R.id.bt_login) Button btLogin;
    @BindView(R.id.bt_register) Button btRegister;
    @BindView(R.id.tv_forgot_pwd) TextView tvforgotPwd;
    @BindView(R.id.tv_free_login) TextView tvFreeLogin;
    @BindView(R.id.cb_login_remember_pwd) CheckBox cbRememberPwd;
    @BindView(R.id.cb_login_auto_login) CheckBox cbAutoLogin;
    @BindView(R.id.account_iv_setting) ImageView ivSetting;
    @BindView(R.id.account_login_ll_bottom_logo) LinearLayout llBottomLogo;

    /**
     * Kept as a field so the button listeners made in showServerSettingDialog can dismiss the
     * dialog that is built after them.
     */
    private Dialog loginDialog;
    /**
     * Last values typed in the server dialog; set only when OK is pressed.
     */
    private String serverAddress, serverPort;

    @Override
    public LoginPresenterImpl createPresenter() {
        // Pairs a new LoginModelImpl with this activity as the view; the load and click methods
        // cast getPresenter() back to LoginPresenterImpl.
        return new LoginPresenterImpl(new LoginModelImpl(), this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.account_activity_login;
    }

    @Override
    public void initPage(Bundle savedInstanceState) {

        // Views are styled first; loadAutoLogin runs last because it can log in and leave this
        // screen right away.
        initViews();

        ((LoginPresenterImpl) getPresenter()).loadUsername();
        ((LoginPresenterImpl) getPresenter()).loadPassword();
        ((LoginPresenterImpl) getPresenter()).loadRememberPwd();
        ((LoginPresenterImpl) getPresenter()).loadAutoLogin();

        // With the setting icon GONE, the account_iv_setting case in onViewClicked cannot be
        // reached by tapping it.
        ivSetting.setVisibility(View.GONE);
    }

    private void initViews() {
        ivLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo));
        tvAppName.setVisibility(View.VISIBLE);
        // Restyling happens only when account_bg_color is not dark. The two field icons are then
        // tinted with account_dark_icon_color_filter, and the texts take public_text_white or
        // public_dark_text_hint.
        boolean isBgColorDark = ColorUtil.isDarkColor(getResources().getColor(R.color.account_bg_color));
        if (!isBgColorDark) {
            Drawable usernamePicture = getResources().getDrawable(R.drawable.login_icon_username);
            Drawable passwordPicture = getResources().getDrawable(R.drawable.login_icon_password);
            Drawable nicePwd = DrawableUtil.tintDrawable(passwordPicture, getResources().getColor(R.color.account_dark_icon_color_filter));
            Drawable niceUsername = DrawableUtil.tintDrawable(usernamePicture, getResources().getColor(R.color.account_dark_icon_color_filter));
            etUserName.setCompoundDrawablesWithIntrinsicBounds(niceUsername, null, null, null);
            etPwd.setCompoundDrawablesWithIntrinsicBounds(nicePwd, null, null, null);
            int lightColor = getResources().getColor(R.color.public_text_white);
            int darkColor = getResources().getColor(R.color.public_dark_text_hint);
            tvAppName.setTextColor(lightColor);
            etUserName.setTextColor(lightColor);
            etUserName.setHintTextColor(darkColor);
            etPwd.setTextColor(lightColor);
            etPwd.setHintTextColor(darkColor);
            cbRememberPwd.setTextColor(darkColor);
            cbAutoLogin.setTextColor(darkColor);
            tvFreeLogin.setTextColor(darkColor);
            tvforgotPwd.setTextColor(darkColor);
        }
        // The two string literals differ, so the condition is always true and the bottom logo is
        // always GONE.
        llBottomLogo.setVisibility(!"com.golite.eye".equals("com.briton.eye") ? View.GONE : View.VISIBLE);
    }

    @Override
    protected View[] getFocusViews() {
        return new View[] {etUserName, etPwd};
    }

    @Override
    public void setListeners() {
        // The two checkboxes keep auto-login implying remember-password: unchecking remember also
        // unchecks auto-login, and checking auto-login also checks remember. Each setChecked that
        // changes a box fires that box's listener too, so UserManager gets both updated flags.
        cbRememberPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserManager.getInstance().setRememberPwd(true);
                } else {
                    UserManager.getInstance().setRememberPwd(false);
                    cbAutoLogin.setChecked(false);
                }
            }
        });

        cbAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserManager.getInstance(getActivity()).setAutoLogin(true);
                    cbRememberPwd.setChecked(true);
                } else {
                    UserManager.getInstance(getActivity()).setAutoLogin(false);
                }
            }
        });
    }

    @Override
    public boolean isStatusBarDark() {
        // Uses the same darkness test as initViews, so the status bar and the widget colours
        // follow one rule.
        return ColorUtil.isDarkColor(getResources().getColor(R.color.account_bg_color));
    }

    @Override
    public void releaseResources() {
    }

    @OnClick({R.id.bt_login, R.id.bt_register, R.id.tv_forgot_pwd, R.id.tv_free_login, R.id.account_iv_setting})
    public void onViewClicked(View view) {
        // A tap that ClickUtil.isFastClick reports as too quick for this view id is dropped, so a
        // burst of taps does not start several logins or screens.
        if (ClickUtil.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.bt_login:
                onLoginClick();
                break;
            case R.id.bt_register:
                gotoRegister();
                break;
            case R.id.tv_free_login:
                onFreeLoginClick();
                break;
            case R.id.tv_forgot_pwd:
                gotoResetPassword();
                break;
            case R.id.account_iv_setting:
                showServerSettingDialog();
                break;
        }
    }

    private void onLoginClick() {
        // Both fields are trimmed, so a whitespace-only entry becomes empty and gets the
        // presenter's input prompt, and spaces around a password are not sent.
        String username = etUserName.getText().toString().trim();
        String password = etPwd.getText().toString().trim();

        ((LoginPresenterImpl) getPresenter()).login(username, password, false);
    }

    private void gotoRegister() {
        Intent i = new Intent(this, RegisterActivity.class);
        // Request code 1 is the one onActivityResult matches to take the new account's fields.
        startActivityForResult(i, 1);
    }

    /**
     * Free login uses fixed credentials with isLocalLogin true. That skips both connectivity
     * checks and, on success, stores only the username.
     */
    private void onFreeLoginClick() {
        ((LoginPresenterImpl) getPresenter()).login("nologinuser", "nologinuser", true);
    }

    private void gotoResetPassword() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        // The raw, untrimmed username text goes to the reset screen under the key "userName".
        intent.putExtra("userName", etUserName.getText().toString());
        startActivity(intent);
    }

    private void showServerSettingDialog() {
        LinearLayout layout;
        TextView tvTitle;
        final EditText et_address, et_port;
        Button btn_ok, btn_cancel;
        layout = (LinearLayout) getInflater().inflate(R.layout.alertdialog2,
                null);

        tvTitle = layout.findViewById(R.id.tv_title_alert2);
        et_address = layout.findViewById(R.id.et_address_alert2);
        et_port = layout.findViewById(R.id.et_port_alert2);
        // The stored address and port are shown when non-empty, otherwise the current ServerConfig
        // values. length() is called on them directly, so UserManager must return non-null
        // strings.
        String ipAddress = UserManager.getInstance(getActivity()).getServerAddress();
        et_address.setText(ipAddress.length() == 0 ? ServerConfig.apiHost : ipAddress);
        String serverPortStr = UserManager.getInstance(getActivity()).getServerPort();
        et_port.setText(serverPortStr.length() == 0 ? String.valueOf(ServerConfig.serverPort) : serverPortStr);

        btn_ok = layout.findViewById(R.id.bt_ok_alert2);
        btn_cancel = layout.findViewById(R.id.bt_cancel_alert2);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverAddress = et_address.getText().toString();
                // The address is applied to ServerConfig and UserManager before the port is
                // checked, so an empty port leaves the new address saved while the dialog stays
                // open.
                if (serverAddress.length() == 0) {
                    showMessage(getString(R.string.empty_address));
                    return;
                } else {
                    //修改服务器地址
                    ServerConfig.apiHost = serverAddress;
                    UserManager.getInstance(getActivity()).setServerAddress(serverAddress);
                }

                serverPort = et_port.getText().toString();
                LogUtil.info(new Object[]{"serverPort" + serverPort});
                // A non-empty port that is not an integer makes Integer.parseInt throw
                // NumberFormatException before the port is saved.
                if (serverPort.length() == 0) {
                    showMessage(getString(R.string.empty_port));
                    return;
                } else {
                    //修改服务器端口
                    ServerConfig.serverPort = Integer.parseInt(serverPort);
                    UserManager.getInstance(getActivity()).setServerPort(serverPort);
                }

                // Dismiss comes before restartApp, which ends the process.
                loginDialog.dismiss();
                restartApp();
            }
        });

        loginDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        loginDialog.setContentView(layout);
        Window dialogWindow = loginDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        int height = defaultDisplay.getHeight();
        // The dialog is sized from the display. On a 1080 x 1920 screen it is 864 wide and 537
        // high (1920 * 28 / 100 with integer division), with lp.y set to -384.
        lp.x = 0;
        lp.y = -(height / 5);
        lp.width = width * 4 / 5;
        lp.height = height * 28 / 100;
        dialogWindow.setAttributes(lp);
        loginDialog.show();
    }

    private void restartApp() {
        // StartActivity is requested before the current process is killed, so the app comes back
        // through its start screen in a new process.
        openActivity(StartActivity.class);
        Process.killProcess(Process.myPid());
    }

    @Override
    public void setUsername(String username) {
        etUserName.setText(username);
    }

    @Override
    public void setPassword(String password) {
        etPwd.setText(password);
    }

    @Override
    public void setRememberPwd(boolean isRemember) {
        cbRememberPwd.setChecked(isRemember);
    }

    @Override
    public void setAutoLogin(boolean isAutoLogin) {
        cbAutoLogin.setChecked(isAutoLogin);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void gotoMain() {
        // finish() removes the login screen, so Back from the main screen does not return here.
        openActivity(MainActivity.class);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Case 1 answers gotoRegister; only RESULT_OK with non-null data fills the fields from the
        // "userName" and "userPassword" extras.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String username = data.getStringExtra("userName");
                        String password = data.getStringExtra("userPassword");
                        setUsername(username);
                        setPassword(password);
                    }
                }
                break;
            default:
                break;
        }
    }
}
