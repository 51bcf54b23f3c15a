package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

/**
 * Stand-in for the getui push SDK (com.igexin.sdk.PushManager). The push server is a host that
 * can't be had, so: initialize() gives the app a client id (made once, kept in the preferences file
 * "igexin_stand_in") and starts the app's push service; turnOnPush() tells the registered
 * GTIntentService its pid, the client id and "online". A run hands in what the server would send
 * with deliver(payload), deliverCommand(..) and deliverNotification(..), which call the registered
 * service's callbacks on the caller's thread.
 */
public class PushManager {

    private static final String TAG = "PushManager";
    private static final PushManager instance = new PushManager();

    private Context context;
    private String clientId;
    private Class<? extends GTIntentService> serviceClass;
    private GTIntentService service;
    private boolean on;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context, Class<?> pushService) {
        this.context = context.getApplicationContext();
        SharedPreferences prefs = this.context.getSharedPreferences("igexin_stand_in", Context.MODE_PRIVATE);
        clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        try {
            this.context.startService(new Intent(this.context, pushService));
        } catch (IllegalStateException | SecurityException e) {
            Log.w(TAG, "push service not started: " + e);
        }
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> userServiceClass) {
        // Registering a different class drops the cached instance without onDestroy, and the next
        // callback makes a new one.
        if (userServiceClass != serviceClass) {
            serviceClass = userServiceClass;
            service = null;
        }
    }

    public void turnOnPush(Context context) {
        GTIntentService target;
        synchronized (this) {
            // Returns quietly before initialize(); otherwise the pid, client id and online state
            // reach the service synchronously on this thread, unlike the getui SDK, where they
            // arrive asynchronously.
            if (this.context == null) return;
            on = true;
            target = service();
        }
        if (target == null) return;
        target.onReceiveServicePid(this.context, Process.myPid());
        target.onReceiveClientId(this.context, clientId);
        target.onReceiveOnlineState(this.context, true);
    }

    /** The client id, or null before initialize(). */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /** Acknowledges a delivered message; true when push is on and both ids are given. */
    public synchronized boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        // Only checks the on flag and its arguments; nothing is sent anywhere.
        return on && !TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(messageId);
    }

    /** Hands a pass-through message to the registered service; false when push is not on. */
    public boolean deliver(byte[] payload) {
        GTIntentService target = onService();
        if (target == null) return false;
        target.onReceiveMessageData(context, new GTTransmitMessage(appId(), UUID.randomUUID().toString(),
                UUID.randomUUID().toString(), payload, context.getPackageName(), clientId));
        return true;
    }

    /** Hands a command result to the registered service; false when push is not on. */
    public boolean deliverCommand(GTCmdMessage message) {
        GTIntentService target = onService();
        if (target == null) return false;
        target.onReceiveCommandResult(context, message);
        return true;
    }

    /** Tells the registered service that a notification arrived, or was tapped. */
    public boolean deliverNotification(GTNotificationMessage message, boolean clicked) {
        GTIntentService target = onService();
        if (target == null) return false;
        if (clicked) {
            target.onNotificationMessageClicked(context, message);
        } else {
            target.onNotificationMessageArrived(context, message);
        }
        return true;
    }

    private synchronized GTIntentService onService() {
        return on ? service() : null;
    }

    /**
     * Makes one instance of the registered class on first need; both callers hold the lock and
     * have checked that initialize() set the context.
     */
    private GTIntentService service() {
        if (service == null && serviceClass != null) {
            try {
                service = serviceClass.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + serviceClass.getName(), e);
            }
            service.attach(context);
        }
        return service;
    }

    /** The app id the manifest gives as meta-data PUSH_APPID, or null. */
    private String appId() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("PUSH_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
