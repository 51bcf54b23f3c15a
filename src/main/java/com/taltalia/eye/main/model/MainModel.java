/*
 * Prepares the app at launch: switches the push platform to the configured API version, starts the
 * client SDK with the caller's listener, then creates the image and video directories; the two
 * checks only read UserManager flags.
 */
package com.taltalia.eye.main.model;

import com.qing.mvpart.base.BaseModel;
import com.qing.mvpart.util.FileUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.main.contract.MainContract;
import com.taltalia.eye.publico.config.ServerConfig;
import com.taltalia.eye.publico.listener.Listener;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.push.PushConfigManager;
import com.taltalia.eye.service.ClientInitializer;
import com.taltalia.eye.service.PlayerUtils;

public class MainModel extends BaseModel implements MainContract.Model {

    @Override
    public void loadData(Listener listener) {
        PushConfigManager.getInstance().switchPlatform(ServerConfig.apiVersion);
        // The listener goes only to the SDK initialiser, so the caller's success or failure comes
        // from there; the directory creation below runs as soon as initSdk returns.
        ClientInitializer.initSdk(listener);
        FileUtil.createDirs(PlayerUtils.getImagePath(App.getInstance()));
        FileUtil.createDirs(PlayerUtils.getVideoPath(App.getInstance()));
    }

    @Override
    public boolean isGuideNeeded() {
        // The intro guide is needed until it is marked shown.
        return !UserManager.getInstance().isGuideShown();
    }


    @Override
    public boolean isSecured() {
        // Secured here means only that the auto-login flag is set.
        return UserManager.getInstance().isAutoLogin();
    }
}
