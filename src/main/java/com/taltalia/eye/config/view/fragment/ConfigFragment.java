/*
 * Shows the settings screen: the user name, the PTZ step value, rows that open the password,
 * alarm, help, about and account screens, and a logout button. Clicks from every bound row reach
 * onViewClicked, which drops fast repeats and then switches on the view id. Logout goes through
 * AccountManager behind a loading indicator. On API level 16 or lower, a confirmation dialog comes
 * first, and both success and failure just finish the activity. On newer levels, success opens
 * StartActivity and ends the process. clearLoginState resets the UserManager login flags and
 * cancels notifications.
 */
package com.taltalia.eye.config.view.fragment;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.ClickUtil;
import com.qing.mvpart.util.ToastUtil;
import com.taltalia.eye.account.view.UserSettingActivity;
import com.taltalia.eye.config.view.AboutActivity;
import com.taltalia.eye.config.view.AlarmSettingActivity;
import com.taltalia.eye.config.view.PtzStepActivity;
import com.taltalia.eye.config.view.PwdProtectActivity;
import com.taltalia.eye.main.view.HelloActivity;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.main.view.StartActivity;
import com.taltalia.eye.publico.base.TitlebarBaseFragment;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.utils.AccountManager;

public class ConfigFragment extends TitlebarBaseFragment {

    @BindView(R.id.ll_config_account)
    LinearLayout llAccount;
    @BindView(R.id.tv_config_user_name)
    TextView tvUserName;
    @BindView(R.id.iv_config_user_name_right_arrow)
    ImageView ivUserNameRightArrow;
    @BindView(R.id.tv_config_pwd_protect)
    TextView tvPwdProtect;
    @BindView(R.id.ll_config_ptz_step)
    LinearLayout llPtzStep;
    @BindView(R.id.tv_config_ptz_step)
    TextView tvPtzStep;
    @BindView(R.id.tv_config_alarm_setting)
    TextView tvAlarmSetting;
    @BindView(R.id.tv_config_help)
    TextView tvHelp;
    @BindView(R.id.tv_config_about)
    TextView tvAbout;
    @BindView(R.id.bt_config_logout)
    Button btLogout;

    @Override
    public int getLayoutId() {
        return R.layout.config_fragment_config;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The title bar button toggles the drawer only when the host is MainActivity; in any other
        // host the click does nothing.
        setupTitlebarWithButton(getString(R.string.localesetting_menu), R.drawable.selector_title_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).toggleDrawer();
                }
            }
        });
        // The label follows the same API-level split as logout(): at level 16 or lower it reads as
        // exit, and above that as user logout.
        btLogout.setText(Build.VERSION.SDK_INT <= 16 ? R.string.sideber_exit : R.string.userlogout_menu);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // User info is filled in here, not in onResume, so it reflects the login state when the
        // view was set up.
        refreshUserInfo();
    }

    /**
     * Free (local) login shows a fixed label in place of the user name, hides the arrow and
     * disables the account row; otherwise the stored user name is shown with the arrow visible.
     */
    private void refreshUserInfo() {
        boolean isFreeLogin = UserManager.getInstance().isLocalLogin();
        String userName = isFreeLogin ? getString(R.string.K1050_Free_Login) : UserManager.getInstance().getUsername();
        tvUserName.setText(userName);
        ivUserNameRightArrow.setVisibility(isFreeLogin ? View.GONE : View.VISIBLE);
        llAccount.setEnabled(!isFreeLogin);
    }

    @OnClick({R.id.tv_config_help, R.id.tv_config_about, R.id.bt_config_logout, R.id.ll_config_ptz_step, R.id.tv_config_alarm_setting, R.id.tv_config_pwd_protect, R.id.ll_config_account})
    public void onViewClicked(View view) {
        // Clicks that ClickUtil reports as too quick are dropped before anything opens, on top of
        // the debouncing listeners attached in the binding class.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_config_help:
                // The shared flag is set before the launch, so it already holds true when
                // HelloActivity starts.
                AppState.reviewGuide = true;
                openActivity(HelloActivity.class);
                break;
            case R.id.tv_config_about:
                openActivity(AboutActivity.class);
                break;
            case R.id.bt_config_logout:
                logout();
                break;
            case R.id.ll_config_ptz_step:
                openActivity(PtzStepActivity.class);
                break;
            case R.id.tv_config_alarm_setting:
                openActivity(AlarmSettingActivity.class);
                break;
            case R.id.tv_config_pwd_protect:
                openActivity(PwdProtectActivity.class);
                break;
            case R.id.ll_config_account:
                openActivity(UserSettingActivity.class);
                break;
        }
    }

    /**
     * Chooses the logout path by API level: level 16 or lower defers to showLogoutDialog, and
     * newer levels log out at once with a loading indicator.
     */
    private void logout() {

        if (Build.VERSION.SDK_INT <= 16) {
            // Older systems confirm exit through a dialog
            showLogoutDialog();
        } else {
            showLoading();
            // The listener can run after the fragment has left its activity, which is why each
            // step that needs the activity checks getActivity() first.
            AccountManager.getInstance().logout(1, new LoadListenerImpl() {
                @Override
                public void onSuccess(Object obj) {
                    super.onSuccess(obj);
                    hideLoading();
                    // Login flags are reset before any navigation, so they are already cleared
                    // when StartActivity is opened.
                    clearLoginState();
                    if (getActivity() != null) {
                        openActivity(StartActivity.class);
                        getActivity().finish();
                        // Order here: StartActivity is opened, the host is finished, the thread
                        // sleeps 500 ms, MainActivity.cleanup runs, and the process is killed. The
                        // cast assumes the host activity is MainActivity.
                        SystemClock.sleep(500);
                        ((MainActivity) getActivity()).cleanup();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }

                @Override
                public void onFailure(Object obj) {
                    super.onFailure(obj);
                    hideLoading();
                    // On failure the login flags stay untouched, so the user remains logged in and
                    // only sees the toast.
                    ToastUtil.show(R.string.login_Logout_Failed);
                }
            });
        }
    }

    /**
     * Asks for confirmation; only the positive button logs out, and cancel simply closes the
     * dialog. Nothing is shown if the fragment has no activity.
     */
    public void showLogoutDialog() {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.isExit))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading();
                        AccountManager.getInstance().logout(1, new LoadListenerImpl() {
                            @Override
                            public void onSuccess(Object obj) {
                                super.onSuccess(obj);
                                hideLoading();
                                clearLoginState();
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onFailure(Object obj) {
                                super.onFailure(obj);
                                hideLoading();
                                // Failure is handled like success here: the state is cleared and
                                // the activity finishes, so confirming always leaves the screen
                                // whatever the server answers.
                                clearLoginState();
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
                .show();
    }

    /**
     * Clears the logged-in and auto-login flags and sets the logout flag in the shared
     * UserManager, then cancels every notification this app has posted. The cancel step is skipped
     * when the fragment is detached.
     */
    private void clearLoginState() {
        UserManager.getInstance().setLoggedIn(false);
        UserManager.getInstance().setAutoLogin(false);
        UserManager.getInstance().setLogoutFlag(true);
        if (getActivity() != null) {
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so a step changed in PtzStepActivity shows on return; for example,
        // a stored 5 becomes the text "5".
        String ptzStep = Integer.toString(UserManager.getInstance().getPtzStep());
        tvPtzStep.setText(ptzStep);
    }

    @Override
    public Presenter createPresenter() {
        // No presenter is used; the fragment does its own work.
        return null;
    }
}
