/*
 * Runs a password reset for a username. After an empty check and a connectivity check, it shows
 * loading and asks the model, whose success result is the address the reset mail went to. An empty
 * result is reported as an unregistered username; otherwise maskEmail masks the address before the
 * view shows it.
 */
package com.taltalia.eye.account.presenter;

import android.text.TextUtils;

import com.golite.eye.R;
import com.qing.mvpart.mvp.BasePresenter;
import com.qing.mvpart.util.NetworkUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.account.contract.ResetPasswordContract;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;

public class ResetPasswordPresenterImpl extends BasePresenter<ResetPasswordContract.ResetPasswordModel,
        ResetPasswordContract.ResetPasswordView> implements ResetPasswordContract.ResetPasswordPresenter {

    public ResetPasswordPresenterImpl(ResetPasswordContract.ResetPasswordModel resetPasswordModel,
                                      ResetPasswordContract.ResetPasswordView resetPasswordView) {
        super(resetPasswordModel, resetPasswordView);
    }

    public void resetPassword(String username) {
        if (TextUtils.isEmpty(username)) {
            getView().showToast(R.string.input_username);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
            getView().showToast(R.string.net_error);
            return;
        }
        getView().showLoading();

        getModel().resetPassword(username, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // The success result must be a String or this cast throws; null and empty both
                // take the not-registered branch.
                String receiveEmail = (String) result;
                if (TextUtils.isEmpty(receiveEmail)) {
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().showResult(getContext().getString(R.string.login_username_not_registered));
                    }
                } else {
                    receiveEmail = maskEmail(receiveEmail);
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().showResult(getContext().getString(R.string.has_sent) + " : " + receiveEmail);
                    }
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

    private String maskEmail(String receiveEmail) {
        int index = receiveEmail.indexOf('@');
        String substring = receiveEmail.substring(0, index);
        StringBuilder builder = new StringBuilder();
        if (substring.length() > 3) {
            for (int j = 3; j < substring.length(); j++) {
                builder.append('*');
            }
            receiveEmail = receiveEmail.substring(0, 3) + builder + receiveEmail.substring(index);
        } else {
            for (int j = 0; j < substring.length(); j++) {
                builder.append('*');
            }
            receiveEmail = builder + receiveEmail.substring(index);
        }
        return receiveEmail;
    }
}
