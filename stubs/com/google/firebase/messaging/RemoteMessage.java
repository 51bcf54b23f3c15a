package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase messaging (com.google.firebase.messaging.RemoteMessage): one push
 * message, with its data pairs and an optional notification part.
 */
public class RemoteMessage {

    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final String messageId;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String messageId, Map<String, String> data, Notification notification) {
        this.messageId = messageId;
        this.data = data;
        this.notification = notification;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Returns the map passed in, possibly null; Firebase builds it from the message and never
     * returns null.
     */
    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
