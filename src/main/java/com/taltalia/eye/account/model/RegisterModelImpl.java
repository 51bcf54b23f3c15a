/*
 * Hands sign-up requests straight to the AccountManager singleton, which reports the outcome
 * through the given Listener.
 */
package com.taltalia.eye.account.model;

import com.qing.mvpart.base.BaseModel;
import com.taltalia.eye.account.contract.RegisterContract;
import com.taltalia.eye.publico.listener.Listener;
import com.taltalia.eye.publico.model.AccountInfo;
import com.taltalia.eye.utils.AccountManager;

/**
 * Model for sign-up; its register method creates the account.
 */
public class RegisterModelImpl extends BaseModel implements RegisterContract.RegisterModel {

    @Override
    public void register(AccountInfo accountInfo, Listener loadListener) {
        // Adds no checks of its own; RegisterPresenterImpl validates the fields before calling.
        AccountManager.getInstance().register(accountInfo, loadListener);
    }
}
