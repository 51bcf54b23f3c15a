/*
 * Turns server-side alarm push on or off for this phone through one shared instance. Enabling
 * sends the push config with the app's current language id, then fixed values 1, 0 and two empty
 * strings. Disabling sends a push request that names the user. Both paths pass the caller's
 * listener straight to CoreApi, so the outcome arrives there and nothing is kept here.
 */
package com.taltalia.eye.service;

import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.publico.listener.Listener;
import com.taltalia.eye.publico.util.LanguageUtil;
import com.taltalia.eye.remote.api.CoreApi;

/**
 * Holder idiom: INSTANCE is built when Holder is first used, and class initialisation runs once,
 * so every caller shares one object.
 */
public class ServerPushManager {

    private ServerPushManager() { }

    /**
     * The holder already makes creation happen once, so the lock here only serialises calls to
     * this getter.
     */
    public static synchronized ServerPushManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 开启推送功能
     */
    public void enablePush(String platform, String token, final Listener listener) {
        // Enabling goes through setPushConfig with enabled = 1. Disabling uses the separate
        // sendPushRequest call, which also carries the userID.
        sendPushSetting(1, platform, token, listener);
    }

    /**
     * 关闭推送功能
     */
    public void disablePush(String userID, String platform, String token, final Listener listener) {
        LogUtil.debug("未登陆状态下设置禁用报警推送功能");
        sendPushRequest(0, userID, platform, token, listener);
    }

    /**
     * Both senders lock the same instance, so they never run at the same time.
     */
    private synchronized void sendPushSetting(int enabled, String platform, String token, final Listener listener) {
        // The language is read on every call, so a language the user picked since the last call
        // goes out with the next enable.
        final int languageID = LanguageUtil.getLanguageId(App.getInstance());
        CoreApi.setPushConfig(enabled, languageID, token, 1, 0, "", "", platform, listener);
    }

    private synchronized void sendPushRequest(int enable, String userID, String platform, String token, Listener listener) {
        CoreApi.sendPushRequest(enable, userID, token, platform, listener);
    }

    private static class Holder {
        private static final ServerPushManager INSTANCE = new ServerPushManager();
    }
}
