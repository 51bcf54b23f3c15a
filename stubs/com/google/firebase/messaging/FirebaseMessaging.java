package com.google.firebase.messaging;

/**
 * Stand-in for Firebase messaging (com.google.firebase.messaging.FirebaseMessaging): holds the
 * auto-init setting. The push token comes from FirebaseInstanceId; messages reach the app through
 * FirebaseMessagingService.deliverMessage.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    /**
     * Always starts true; Firebase keeps the setting across runs and reads a manifest default.
     */
    private boolean autoInitEnabled = true;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public synchronized void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }
}
