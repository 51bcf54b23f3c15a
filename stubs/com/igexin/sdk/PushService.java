package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the getui push SDK (com.igexin.sdk): the service that holds the push connection.
 * The push server can't be had here, so it only keeps running once started; the app passes its
 * subclass to PushManager.initialize, which starts it.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
