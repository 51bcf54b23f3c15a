/*
 * Receives FCM messages and registration tokens: a message's data map is read into an
 * AlarmMessageInfo and handed to AlarmNotifier, and each new token is passed to
 * PushConfigManager.uploadToken as platform 1.
 */
package com.taltalia.eye.push.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.push.AlarmNotifier;
import com.taltalia.eye.push.PushConfigManager;
import com.taltalia.eye.push.entity.AlarmMessageInfo;

import java.util.Map;

public class FcmPushMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        if (message == null || message.getData() == null) {
            LogUtil.error("Push_Fcm", new Object[]{"receive message = null or message.getData() = null"});
            return;
        }
        LogUtil.debug("Push_Fcm", new Object[]{"收到推送 Message ID: " + message.getMessageId()});
        if (message.getData().size() > 0) {
            LogUtil.debug("Push_Fcm", new Object[]{"收到推送 Message data payload: " + message.getData()});
        }
        if (message.getNotification() != null) {
            LogUtil.debug("Push_Fcm", new Object[]{"收到通知 Message Notification Body: " + message.getNotification().getBody()});
        }
        AlarmMessageInfo info = new AlarmMessageInfo();
        Map<String, String> data = message.getData();
        // Every key and value is written to the log at error level.
        for (String key : data.keySet()) {
            LogUtil.error("Push_Fcm", new Object[]{key + " = " + data.get(key)});
        }
        try {
            // A missing or non-numeric AlarmEvent makes parseInt throw, which drops the whole
            // message; missing CameraName or AlarmTime are not checked and simply stay null.
            info.alarmEvent = Integer.parseInt(data.get("AlarmEvent"));
            info.cameraName = data.get("CameraName");
            info.alarmTime = data.get("AlarmTime");
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }
        if (info == null) {
            return;
        }
        AlarmNotifier.getInstance().showAlarmNotification(info);
    }

    /**
     * The new token goes through uploadToken's checks, so it is ignored while not logged in, while
     * a registration is in flight, or when PUSH_MODE forbids FCM.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogUtil.info("Push_Fcm", new Object[]{"onNewToken: " + token});
        // 1: FCM
        PushConfigManager.getInstance().uploadToken(1, token);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);
        LogUtil.error("Push_Fcm", new Object[]{"onSendError: " + msgId});
        exception.printStackTrace();
    }

}
