/*
 * Drives the login screen. The load methods copy the saved username, password and checkbox states
 * from the model into the view. login validates input, checks connectivity and then runs doLogin,
 * which asks the model to log in. On success it saves the login info before showing success and
 * opening the main screen. Callbacks check isViewAttached and isModelAttached before using either
 * one.
 */
package com.taltalia.eye.account.presenter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.Player.web.websocket.NetTool;
import com.golite.eye.R;
import com.qing.mvpart.mvp.BasePresenter;
import com.qing.mvpart.util.LogUtil;
import com.qing.mvpart.util.NetworkUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.account.contract.LoginContract;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.model.AccountInfo;
import com.taltalia.eye.publico.util.UserManager;

public class LoginPresenterImpl extends BasePresenter<LoginContract.LoginModel, LoginContract.LoginView> implements LoginContract.LoginPresenter {

    public LoginPresenterImpl(LoginContract.LoginModel loginModel, LoginContract.LoginView loginView) {
        super(loginModel, loginView);
    }

    public void loadUsername() {
        getView().setUsername(getUsername());
    }

    private String getUsername() {
        return getModel().getSavedUsername();
    }

    public void loadPassword() {
        String savePassword = "";
        // The saved password is shown only when remember-password is on; otherwise the field is
        // set to an empty string.
        if (getModel().isRememberPwd()) {
            savePassword = getModel().getSavedPassword();
        }
        getView().setPassword(savePassword);
    }

    public void loadRememberPwd() {
        getView().setRememberPwd(getModel().isRememberPwd());
    }

    public void loadAutoLogin() {
        getView().setAutoLogin(isAutoLoginEnabled());
        // Auto-login runs only above API level 16, and only if auto-login is on and the user did
        // not log out. When it is skipped the logout flag is reset to false, so one logout blocks
        // a single auto-login.
        if (Build.VERSION.SDK_INT > 16) {
            if (isAutoLoginEnabled() && !UserManager.getInstance().isLoggedOut()) {
                login(getUsername(), getModel().getSavedPassword(), false);
            } else {
                UserManager.getInstance().setLogoutFlag(false);
            }
        }
    }

    private boolean isAutoLoginEnabled() {
        return getModel().isAutoLogin();
    }

    @SuppressLint("HandlerLeak")
    public void login(String username, String password, final boolean isLocalLogin) {
        // Checks run in order: username, password, then device connectivity. The first failure
        // shows its toast and returns before the loading indicator appears. Local logins skip the
        // connectivity check.
        if (TextUtils.isEmpty(username)) {
            getView().showToast(R.string.input_username);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            getView().showToast(R.string.input_pwd);
            return;
        }

        if (!isLocalLogin && !NetworkUtils.isNetworkAvailable(App.getInstance())) {
            getView().showToast(R.string.net_error);
            return;
        }
        getView().showLoading();

        // The login mode is stored before any request, so it is set even when the login later
        // fails.
        UserManager.getInstance().setLocalLogin(isLocalLogin);
        final AccountInfo info = new AccountInfo(username, password, isLocalLogin);

        if (!isLocalLogin) {
            // Remote logins get a second, asynchronous check from NetTool. A reply with what 0
            // means no network, which hides loading and reports login failure; any other value
            // continues to doLogin.
            NetTool.isNetWorkAvailable(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        LogUtil.warn("isNetWorkAvailable", "no network");
                        if (isViewAttached()) {
                            getView().hideLoading();
                            getView().showToast(R.string.loginfail);
                        }
                    } else {
                        LogUtil.info("isNetWorkAvailable", "has network");
                        doLogin(info);
                    }
                }
            });
        } else {
            doLogin(info);
        }
    }

    private void doLogin(final AccountInfo info) {
        getModel().login(info, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // Saving comes before gotoMain, so the stored credentials and logged-in flag are
                // in place when the main screen opens.
                if (isModelAttached()) getModel().saveLoginInfo(info);
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showToast(R.string.login_succeed);
                    getView().gotoMain();
                }
            }

            @Override
            public void onFailure(Object error) {
                super.onFailure(error);
                // Only a String error is shown, as a toast, after loading is hidden.
                if (error instanceof String && isViewAttached()) {
                    getView().hideLoading();
                    getView().showToast((String) error);
                }
            }
        });
    }
}
