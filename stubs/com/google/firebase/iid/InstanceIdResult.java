package com.google.firebase.iid;

/**
 * Stand-in for the Firebase instance id API (com.google.firebase.iid): the result of
 * FirebaseInstanceId.getInstanceId(), holding the push token.
 */
public class InstanceIdResult {

    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
