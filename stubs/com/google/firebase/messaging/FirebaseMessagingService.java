package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

/**
 * Stand-in for Firebase messaging (com.google.firebase.messaging.FirebaseMessagingService). The
 * Firebase servers are hosts that can't be had, so a run hands messages in: deliverMessage and
 * deliverNewToken find the app's service the way the real one is found, by the manifest entry
 * with the intent action MESSAGING_EVENT, make one instance of it on the app context and call
 * its callback on the caller's thread.
 */
public class FirebaseMessagingService extends Service {

    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private static FirebaseMessagingService service;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    /** Hands a message to the app's service; false when the manifest names none. */
    public static boolean deliverMessage(Context context, RemoteMessage message) {
        FirebaseMessagingService target = service(context);
        if (target == null) return false;
        target.onMessageReceived(message);
        return true;
    }

    /** Tells the app's service the current token, as on the first start; false when none. */
    public static boolean deliverNewToken(Context context) {
        FirebaseMessagingService target = service(context);
        if (target == null) return false;
        target.onNewToken(FirebaseInstanceId.getInstance().getToken());
        return true;
    }

    /**
     * The instance is made once and kept for the process, so every delivery goes to the same
     * object, built by reflection with the no-argument constructor instead of being started by
     * Android.
     */
    private static synchronized FirebaseMessagingService service(Context context) {
        if (service == null) {
            Intent intent = new Intent(MESSAGING_EVENT).setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
            if (found == null || found.isEmpty()) return null;
            try {
                service = (FirebaseMessagingService) Class.forName(found.get(0).serviceInfo.name).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + found.get(0).serviceInfo.name, e);
            }
            // Attached and created by hand because Android never starts this instance;
            // onStartCommand and onDestroy are never called on it.
            service.attachBaseContext(context.getApplicationContext());
            service.onCreate();
        }
        return service;
    }
}
