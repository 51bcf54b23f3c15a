/*
 * Keeps the device registered for alarm pushes on one of two platforms, 0 (Getui, through
 * PushManager) or 1 (FCM). The chosen platform and token are held in memory and mirrored into
 * UserManager, which serves as the fallback while memory holds nothing. switchPlatform starts a
 * platform SDK and fetchToken or loadToken obtain its token; uploadToken and syncPushToken then
 * send platform name and token through ServerPushManager.enablePush, and disablePush withdraws
 * them. settingAlarmPush marks a registration in flight and is cleared only by the enablePush
 * callbacks, while pushStatus records the server outcome used to skip repeat uploads.
 */
package com.taltalia.eye.push;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.Player.web.websocket.ClientCore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.igexin.sdk.PushManager;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.service.ServerPushManager;
import com.taltalia.eye.publico.config.AppConfig;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.push.getui.GTPushMessageService;
import com.taltalia.eye.push.getui.GTPushService;

public class PushConfigManager {

    public static volatile boolean getuiOnline = false;
    /**
     * Set true when fetchToken or loadToken obtain a non-empty token and false when they get an
     * empty one.
     */
    public static volatile boolean tokenReady = false;
    /**
     * True from the start of an enablePush request until its success or failure callback; while
     * set, uploadToken and syncPushToken return without sending.
     */
    private static volatile boolean settingAlarmPush = false;

    /**
     * -1 means nothing chosen in this process yet, so getPushPlatform reads the stored value.
     */
    private int pushPlatform = -1;
    private String pushToken = "";
    /**
     * -1 unknown, 0 disabled by disablePush, 1 enabled by the server, 2 last enable failed.
     * Only 1 lets uploadToken skip an unchanged token.
     */
    private int pushStatus = -1;

    private PushConfigManager() {
    }

    private static class Holder {
        private static final PushConfigManager instance = new PushConfigManager();
    }

    public static synchronized PushConfigManager getInstance() {
        return Holder.instance;
    }

    public int getPushPlatform() {
        return pushPlatform == -1 ? UserManager.getInstance().getPushPlatform() : pushPlatform;
    }

    public void setPushPlatform(int pushPlatform) {
        this.pushPlatform = pushPlatform;
        UserManager.getInstance().setPushPlatform(pushPlatform);
    }

    public String getPushToken() {
        // An empty in-memory token, as right after construction, falls back to the one kept in
        // UserManager.
        return TextUtils.isEmpty(pushToken) ? UserManager.getInstance().getPushToken() : pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
        UserManager.getInstance().setPushToken(pushToken);
    }

    public void setPushStatus(int pushStatus) {
        this.pushStatus = pushStatus;
    }

    // platform 0: Getui, 1: FCM
    public void switchPlatform(int platform) {
        // Any other value starts no SDK and leaves the platform unchanged, yet a token is still
        // fetched for the current platform.
        switch (platform) {
            case 0:
                initGetui();
                setPushPlatform(0);
                break;
            case 1:
                initFcm();
                setPushPlatform(1);
                break;
        }
        fetchToken(getPushPlatform());
    }

    public void initGetui() {
        LogUtil.info(new Object[]{"初始化个推推送SDK"});
        PushManager.getInstance().initialize(App.getInstance(), GTPushService.class);
        PushManager.getInstance().registerPushIntentService(App.getInstance(), GTPushMessageService.class);
        try {
            PushManager.getInstance().turnOnPush(App.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFcm() {
        LogUtil.info(new Object[]{"初始化FCM推送SDK"});
        try {
            // Auto-init lets the Firebase SDK generate a token on its own; it is switched on only
            // when currently off.
            if (!FirebaseMessaging.getInstance().isAutoInitEnabled()) {
                FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchToken(int platform) {
        switch (platform) {
            case 0:
                // Getui returns its client id synchronously, so pushToken is updated before this
                // method returns.
                String tokenGT = PushManager.getInstance().getClientid(getAppContext());
                LogUtil.info(new Object[]{"tokenGT = " + tokenGT});
                if (!TextUtils.isEmpty(tokenGT)) {
                    tokenReady = true;
                    setPushToken(tokenGT);
                } else {
                    tokenReady = false;
                }
                break;
            case 1:
                try {
                    // FCM answers asynchronously: pushToken and tokenReady change in the listener
                    // after fetchToken has returned, and a failed task leaves both untouched.
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                @Override
                                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                    if (!task.isSuccessful() || task.getResult() == null) {
                                        LogUtil.error(new Object[]{"getInstanceId failed " + task.getException()});
                                        return;
                                    }
                                    String tokenFcm = task.getResult().getToken();
                                    LogUtil.info(new Object[]{"tokenFcm = " + tokenFcm});
                                    if (!TextUtils.isEmpty(tokenFcm)) {
                                        tokenReady = true;
                                        setPushToken(tokenFcm);
                                    } else {
                                        tokenReady = false;
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public String getOrLoadToken(int platform) {
        // Any saved token is returned as is; only when none exists is the platform switched and a
        // token loaded.
        return TextUtils.isEmpty(getPushToken()) ? switchAndLoadToken(platform) : getPushToken();
    }

    private String switchAndLoadToken(int platform) {
        // switchPlatform also starts fetchToken, so for FCM the listener may later overwrite the
        // token loadToken returns.
        switchPlatform(platform);
        return loadToken(getPushPlatform());
    }

    private String loadToken(int platform) {
        String token = "";
        switch (platform) {
            case 0:
                token = PushManager.getInstance().getClientid(getAppContext());
                LogUtil.info(new Object[]{"tokenGT = " + token});
                break;
            case 1:
                // This synchronous call can return null before FCM has generated a token, in which
                // case tokenReady ends up false and an empty result goes back.
                token = FirebaseInstanceId.getInstance().getToken();
                LogUtil.info(new Object[]{"tokenFcm = " + token});
                break;
        }
        if (!TextUtils.isEmpty(token)) {
            tokenReady = true;
            setPushToken(token);
        } else {
            tokenReady = false;
        }
        return token;
    }

    /**
     * Checks run in a fixed order and each can return early: a registration already in flight, no
     * login or a local-list login, an empty token, a token equal to the saved one while pushStatus
     * is 1, a platform AppConfig.PUSH_MODE does not allow, and in mode 10 a move from FCM back to
     * Getui.
     */
    public synchronized void uploadToken(int pushPlatform, String pushToken) {
        LogUtil.debug(new Object[]{"pushPlatform = " + pushPlatform + " , pushToken = " + pushToken});
        if (settingAlarmPush) {
            LogUtil.info(new Object[]{"current is setting alarm push..."});
            return;
        }
        if (!ClientCore.getInstance().IsLogin() || ClientCore.getInstance().isLocalList()) {
            LogUtil.info(new Object[]{"current is no yet login or local login,not send push param"});
            return;
        }
        // Old values are read before setPushPlatform and setPushToken overwrite them, so the
        // comparisons below see the previous registration.
        int oldPlatform = getPushPlatform();
        String oldToken = getPushToken();
        int oldStatus = pushStatus;
        if (TextUtils.isEmpty(pushToken)) {
            LogUtil.warn("push token is null!");
            return;
        }
        // Only status 1 skips; after a failed enable (status 2) the same token is sent again.
        if (oldStatus == 1 && pushToken.equals(oldToken)) {
            LogUtil.info(new Object[]{"push already enable and push token is equal old,not send registration to server"});
            return;
        }
        // push mode 10 allows either platform
        if (!((AppConfig.PUSH_MODE == 10) || (AppConfig.PUSH_MODE == pushPlatform))) {
            LogUtil.warn("AppConfig.PUSH_MODE = " + AppConfig.PUSH_MODE + ", deny to switch push platform ");
            return;
        }
        if (AppConfig.PUSH_MODE == 10) {
            // A switch from Getui to FCM goes through, but once on FCM a Getui token is refused.
            if (oldPlatform == 1 && pushPlatform == 0) {
                LogUtil.info(new Object[]{"current push platform is fcm,deny to switch push platform"});
                return;
            }
        }
        settingAlarmPush = true;
        LogUtil.info(new Object[]{"start set alarm push"});
        // Platform and token are saved before the server answers, so a failed enable still leaves
        // them stored, with pushStatus 2.
        setPushPlatform(pushPlatform);
        setPushToken(pushToken);
        String platformStr = getPlatformName(pushPlatform);
        ServerPushManager.getInstance().enablePush(platformStr, pushToken, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                setPushStatus(1);
                // Clearing the flag in both callbacks is what lets later uploadToken and
                // syncPushToken calls send again.
                settingAlarmPush = false;
            }

            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                setPushStatus(2);
                settingAlarmPush = false;
            }
        });
    }

    /**
     * Registers the saved or freshly loaded token under platform. Unlike uploadToken it checks
     * neither login state nor AppConfig.PUSH_MODE and does not skip when pushStatus is already 1.
     */
    public void syncPushToken(int platform) {
        if (settingAlarmPush) {
            LogUtil.info(new Object[]{"current is setting alarm push..."});
            return;
        }
        // Loads a token only when none is saved, which switches platform as a side effect.
        String token = getOrLoadToken(platform);
        if (TextUtils.isEmpty(token)) {
            LogUtil.warn("push token is null!");
            return;
        }
        settingAlarmPush = true;
        setPushPlatform(platform);
        setPushToken(token);
        LogUtil.info(new Object[]{"start set alarm push"});
        String platformStr = getPlatformName(getPushPlatform());
        ServerPushManager.getInstance().enablePush(platformStr, token, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                setPushStatus(1);
                settingAlarmPush = false;
            }

            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                setPushStatus(2);
                settingAlarmPush = false;
            }
        });
    }

    /**
     * Sends the given uid with the current platform name and token; only a successful reply sets
     * pushStatus to 0, a failure leaves it as it was, and settingAlarmPush is neither checked nor
     * set.
     */
    public void disablePush(String uid) {
        String platformStr = getPlatformName(getPushPlatform());
        ServerPushManager.getInstance().disablePush(uid, platformStr, getPushToken(), new LoadListenerImpl() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                setPushStatus(0);
            }
        });
    }

    private static Context getAppContext() {
        return App.getInstance();
    }

    /**
     * Maps 0 to getui and 1 to fcm, the names the server calls receive; any other id gives an
     * empty string.
     */
    private String getPlatformName(int platformId) {
        String platformName = "";
        switch (platformId) {
            case 0:
                platformName = "getui";
                break;
            case 1:
                platformName = "fcm";
                break;
        }
        return platformName;
    }

}
