/*
 * Declares the password-reset MVP contract: the model starts a reset for a username and answers
 * through a Listener, and the view shows one result string.
 */
package com.taltalia.eye.account.contract;

import com.qing.mvpart.mvp.Model;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.mvp.View;
import com.taltalia.eye.publico.listener.Listener;

public interface ResetPasswordContract {

    interface ResetPasswordModel extends Model {
        void resetPassword(String username, Listener loadListener);
    }

    interface ResetPasswordView extends View {
        void showResult(String result);
    }

    interface ResetPasswordPresenter extends Presenter {
    }
}
