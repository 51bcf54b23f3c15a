package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Stand-in for the Firebase instance id API (com.google.firebase.iid.FirebaseInstanceId). The
 * Firebase servers are hosts that can't be had, so the push token is made here, once per process.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never returns null here, unlike Firebase, whose getToken returns null until a token has been
     * fetched.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>(new InstanceIdResult(getToken()), null);
    }
}
