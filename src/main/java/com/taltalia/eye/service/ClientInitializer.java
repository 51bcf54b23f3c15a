/*
 * Configures the ClientCore SDK client and connects it, keeping two static flags that other code
 * can read. initialized becomes true when setupClient finishes, and loaded becomes true when
 * CoreApi.initClient reports success. initSdk calls the listener's onComplete first, then
 * configures the client and may disable push for a stored user. It then starts the connect, whose
 * success or failure goes back to the same listener. ensureInit runs setupClient only while
 * initialized is false.
 */
package com.taltalia.eye.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.Player.web.websocket.ClientCore;
import com.qing.mvpart.util.AppUtils;
import com.qing.mvpart.util.DeviceUtils;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.publico.config.ServerConfig;
import com.taltalia.eye.publico.listener.Listener;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.DateUtil;
import com.taltalia.eye.publico.util.LanguageUtil;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.push.PushConfigManager;
import com.taltalia.eye.remote.api.CoreApi;
import com.taltalia.eye.utils.AccountManager;
import com.stream.NewAllStreamParser;

public class ClientInitializer {
    private static final String VENDOR_CLIENT_FLAG = "exvd";
    private static final String VENDOR_APP_NAME = "examplevendor";

    /**
     * Set true only at the end of setupClient and never reset here; ensureInit reads it.
     */
    public static boolean initialized = false;
    /**
     * Only a successful initClient callback sets this; a failure leaves it unchanged.
     */
    public static boolean loaded = false;

    public static void initSdk(final Listener listener) {
        listener.onComplete();
        setupClient();
        String clientID = PushConfigManager.getInstance().getOrLoadToken(ServerConfig.apiVersion);
        // This uid feeds only the push decision below and the debug log.
        final String uid = AccountManager.getInstance().readUserMessage(getAppContext(), 1);
        LogUtil.debug("初始化sdk -readUserMess(1):" + uid + ",clientID:" + clientID);
        // Alarm push is disabled only while no user is logged in (uid non-empty and not
        // "nologinuser"), and only when a push client ID exists.
        if (!UserManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(uid)
                && !uid.equals("nologinuser") && !TextUtils.isEmpty(clientID)) {
            PushConfigManager.getInstance().disablePush(uid);
        }
        CoreApi.initClient(new LoadListenerImpl() {
            @Override
            public void onSuccess(Object data) {
                // Connected: connectivity changes no longer start the SDK again.
                loaded = true;
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(Object error) {
                listener.onFailure(error);
            }
        });
    }

    private static Context getAppContext() {
        return App.getInstance();
    }

    public static ClientCore setupClient() {
        NewAllStreamParser.in_headType = 1;
        ClientCore client = ClientCore.getInstance();
        // Without supported models the flag stays C0000 with count 1. Otherwise the model strings
        // are joined with no separator and the count is their number: models X1 and Y2 give flag
        // X1Y2 with count 2.
        String clientFlag = "C0000";
        int size = 1;
        if (ServerConfig.supportedModels.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String model : ServerConfig.supportedModels) {
                sb.append(model);
            }
            clientFlag = sb.toString();
            size = ServerConfig.supportedModels.length;
        }
        ClientCore.setClientCustomFlag(clientFlag, size);
        client.setSaveDirName(DateUtil.getSaveDirName(getAppContext()));
        int langValue = LanguageUtil.getLanguageId(getAppContext());
        ClientCore.isAppointServer = false;
        // setupHost receives the configured host and port, the device id, the language id and the
        // app version code as a string.
        client.setupHost(getAppContext(), ServerConfig.apiHost, ServerConfig.serverPort,
                DeviceUtils.getDeviceId(getAppContext()), langValue, "YOUR_APP_ID",
                String.valueOf(AppUtils.getVersionCode(getAppContext())), "");

        // The vendor flag and app name are set only when apiHost differs from api.service.example;
        // on that host the parser is left as it is.
        if (!"api.service.example".equals(ServerConfig.apiHost)) {
            Log.i("sDevVendorFlag", "sDevVendorFlag: " + VENDOR_CLIENT_FLAG);
            NewAllStreamParser.SetVendorClientFlag(VENDOR_CLIENT_FLAG, VENDOR_APP_NAME);
        }
        // Set only after every step above has run, so an exception partway through lets a later
        // ensureInit call run setup again.
        initialized = true;
        return client;
    }

    public static void ensureInit() {
        if (!initialized) {
            setupClient();
        }
    }
}
