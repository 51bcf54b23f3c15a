/*
 * Validates the sign-up form for the view and, when every field passes, asks the model to register
 * and reports the outcome back to the view. Success shows the new username and password both in a
 * toast and through showAccount. A String failure is shown as a toast.
 */
package com.taltalia.eye.account.presenter;

import android.text.TextUtils;

import com.golite.eye.R;
import com.qing.mvpart.mvp.BasePresenter;
import com.qing.mvpart.util.EmailUtil;
import com.qing.mvpart.util.NetworkUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.account.contract.RegisterContract;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.model.AccountInfo;

public class RegisterPresenterImpl extends BasePresenter<RegisterContract.RegisterModel, RegisterContract.RegisterView> implements RegisterContract.RegisterPresenter {

    public RegisterPresenterImpl(RegisterContract.RegisterModel registerModel, RegisterContract.RegisterView registerView) {
        super(registerModel, registerView);
    }

    public void register(String username, String password, String confirmPwd, String email) {
        // Fields are checked in form order, and the first failure shows its toast and returns, so
        // one problem is reported per tap. For example, password "abc12" passes the empty check
        // but fails the length check, since 5 < 6.
        if (TextUtils.isEmpty(username)) {
            getView().showToast(R.string.input_username);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            getView().showToast(R.string.input_pwd);
            return;
        }
        if (password.length() < 6) {
            getView().showToast(R.string.pwd_length);
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            getView().showToast(R.string.input_confirm_pass);
            return;
        }
        // equals is case-sensitive, so "Secret1" and "secret1" count as different passwords.
        if (!password.equals(confirmPwd)) {
            getView().showToast(R.string.different_password);
            return;
        }
        if (TextUtils.isEmpty(email)) {
            getView().showToast(R.string.input_email);
            return;
        }
        if (!EmailUtil.isEmail(email)) {
            getView().showToast(R.string.email_error);
            return;
        }

        // Connectivity is checked only after all fields are valid.
        if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
            getView().showToast(R.string.net_error);
            return;
        }
        getView().showLoading();

        // This three-argument AccountInfo carries the email, unlike the login one, which carries
        // the local-login flag.
        final AccountInfo info = new AccountInfo(username, password, email);

        getModel().register(info, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                if (isViewAttached()) {
                    getView().hideLoading();
                    // The message is the keep_your_account text and a newline, then the username
                    // label and value, ", ", and the password label and value.
                    String msg = getContext().getString(R.string.keep_your_account) + "\n" +
                            getContext().getString(R.string.username) + info.getUsername() + ", " +
                            getContext().getString(R.string.pwd_register) + info.getPwd();
                    getView().showToast(msg);
                    getView().showAccount(info.getUsername(), info.getPwd());
                }
            }

            @Override
            public void onFailure(Object error) {
                super.onFailure(error);
                if (error instanceof String && isViewAttached()) {
                    getView().hideLoading();
                    getView().showToast((String) error);
                }
            }
        });
    }
}
