/*
 * Declares the sign-up MVP contract: the model registers an AccountInfo and reports through a
 * Listener, and the view receives the new username and password through showAccount.
 */
package com.taltalia.eye.account.contract;

import com.qing.mvpart.mvp.Model;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.mvp.View;
import com.taltalia.eye.publico.listener.Listener;
import com.taltalia.eye.publico.model.AccountInfo;

public interface RegisterContract {
    interface RegisterModel extends Model {
        /**
         * Creates an account.
         */
        void register(AccountInfo accountInfo, Listener loadListener);
    }

    interface RegisterView extends View {
        void showAccount(String username, String password);
    }

    interface RegisterPresenter extends Presenter {
    }
}
