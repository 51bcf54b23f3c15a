/*
 * Passes a password-reset request for a username to the AccountManager singleton, whose result
 * reaches the caller through the Listener.
 */
package com.taltalia.eye.account.model;

import com.qing.mvpart.base.BaseModel;
import com.taltalia.eye.account.contract.ResetPasswordContract;
import com.taltalia.eye.publico.listener.Listener;
import com.taltalia.eye.utils.AccountManager;

public class ResetPasswordModelImpl extends BaseModel implements ResetPasswordContract.ResetPasswordModel {

    @Override
    public void resetPassword(String username, Listener loadListener) {
        AccountManager.getInstance().resetPassword(username, loadListener);
    }
}
