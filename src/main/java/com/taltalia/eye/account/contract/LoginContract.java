/*
 * Declares the MVP contract for the login screen: the model reads the saved username, password and
 * the remember-password and auto-login flags, and performs login through a Listener callback. The
 * view shows these values and can move to the main screen, and the presenter interface adds
 * nothing to Presenter.
 */
package com.taltalia.eye.account.contract;

import com.qing.mvpart.mvp.Model;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.mvp.View;
import com.taltalia.eye.publico.listener.Listener;
import com.taltalia.eye.publico.model.AccountInfo;

public interface LoginContract {

    interface LoginModel extends Model {
        String getSavedUsername();

        String getSavedPassword();

        boolean isRememberPwd();

        boolean isAutoLogin();

        void login(AccountInfo accountInfo, Listener loadListener);

        void saveLoginInfo(AccountInfo accountInfo);
    }

    interface LoginView extends View {
        void setUsername(String username);

        void setPassword(String password);

        void setRememberPwd(boolean isRemember);

        void setAutoLogin(boolean isAutoLogin);

        void gotoMain();
    }

    interface LoginPresenter extends Presenter {
    }
}
