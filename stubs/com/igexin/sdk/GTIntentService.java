package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Stand-in for the getui push SDK (com.igexin.sdk): the app's receiver of push events. The app
 * registers its subclass with PushManager.registerPushIntentService; PushManager creates one
 * instance on the app context and calls these callbacks on the caller's thread.
 */
public abstract class GTIntentService extends Service {

    /** Gives an instance PushManager made the app context and runs onCreate. */
    void attach(Context context) {
        // Stands in for the system start: PushManager makes the instance, not Android, so
        // onStartCommand and onDestroy never run on it.
        attachBaseContext(context);
        onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
