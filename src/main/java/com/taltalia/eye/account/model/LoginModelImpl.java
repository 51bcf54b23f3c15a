/*
 * Backs the login screen by reading saved credentials and flags from the UserManager singleton and
 * handing the login request to AccountManager. After a successful login, saveLoginInfo writes
 * shared state. For a remote login it sets the AppState flags, stores the username and password,
 * and syncs the push token. For a local login it stores only the username. Both paths then mark
 * the user logged in and record the login with AccountManager.
 */
package com.taltalia.eye.account.model;

import com.qing.mvpart.base.BaseModel;
import com.taltalia.eye.App;
import com.taltalia.eye.account.contract.LoginContract;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.config.ServerConfig;
import com.taltalia.eye.publico.listener.Listener;
import com.taltalia.eye.publico.model.AccountInfo;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.push.PushConfigManager;
import com.taltalia.eye.utils.AccountManager;

public class LoginModelImpl extends BaseModel implements LoginContract.LoginModel {

    @Override
    public String getSavedUsername() {
        return UserManager.getInstance().getUsername();
    }

    @Override
    public String getSavedPassword() {
        return UserManager.getInstance().getPassword();
    }

    @Override
    public boolean isRememberPwd() {
        return UserManager.getInstance().isRememberPwd();
    }

    @Override
    public boolean isAutoLogin() {
        return UserManager.getInstance().isAutoLogin();
    }

    @Override
    public void login(AccountInfo accountInfo, Listener loadListener) {
        AccountManager.getInstance().login(accountInfo, loadListener);
    }

    @Override
    public void saveLoginInfo(AccountInfo accountInfo) {
        UserManager userManager = UserManager.getInstance();

        // The password is written only on the remote path, so a local login leaves any earlier
        // saved password unchanged.
        if (!accountInfo.isLocalLogin()) {
            AppState.isRemoteLogin = true;
            AppState2.isPushEnabled = true;
            userManager.setUsername(accountInfo.getUsername());
            userManager.setPassword(accountInfo.getPwd());
            // Registers this phone for the account's alarm push.
            PushConfigManager.getInstance().syncPushToken(ServerConfig.apiVersion);
        } else
            userManager.setUsername(accountInfo.getUsername());
        userManager.setLoggedIn(true);

        AccountManager.getInstance().recordLogin(App.getInstance(), accountInfo.getUsername(), 1);
    }
}
