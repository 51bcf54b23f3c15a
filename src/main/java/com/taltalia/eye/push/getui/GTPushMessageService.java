/*
 * Receives callbacks from the push SDK's intent service and turns pass-through messages into alarm
 * notifications. Each incoming message is first acknowledged to the SDK. Its bytes are then parsed
 * as JSON into AlarmPayload and handed to AlarmNotifier when an alert body is present. The client
 * id goes to PushConfigManager as a token, and the online state is written to its static
 * getuiOnline flag. Command results are only logged, with set-tag codes mapped to readable text,
 * and notification arrival and click callbacks are logged as well.
 */
package com.taltalia.eye.push.getui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.push.AlarmNotifier;
import com.taltalia.eye.push.PushConfigManager;
import com.taltalia.eye.push.entity.AlarmMessageInfo;

public class GTPushMessageService extends GTIntentService {
    private final static String TAG = "Push_GT";
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtil.d(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appId = msg.getAppid();
        String taskId = msg.getTaskId();
        String messageId = msg.getMessageId();
        byte[] payload = msg.getPayload();
        LogUtil.d(TAG, "onReceiveMessageData -> appid = " + appId +
                "\ntaskid = " + taskId +
                "\nmessageid = " + messageId +
                "\npkg = " + msg.getPkgName() +
                "\ncid = " + msg.getClientId());

        // Feedback is sent for every message before the payload is checked, so a null or
        // unparseable payload is still acknowledged. The returned flag is only logged and changes
        // nothing.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
        Log.d(TAG, "call sendFeedbackMessage = " + ((result)?"SUCCESS":"FAILED"));

        if (payload == null) {
            LogUtil.e(TAG, "receiver payload = null");
        } else {
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            // An empty string skips parsing altogether and logs no error.
            String data = new String(payload);
            LogUtil.d(TAG, "receiver payload = " + data);
            if (!TextUtils.isEmpty(data)) {
                AlarmPayload alarmPayload = null;
                try {
                    // Malformed JSON throws JSONException, which is caught below, so alarmPayload
                    // stays null and the check that follows sends it to the error log.
                    alarmPayload = JSONObject.parseObject(data, AlarmPayload.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A notification is shown only when the nested aps.alert.body is non-empty. A
                // payload that is not JSON, or a missing level at any point, falls to the error log.
                if (alarmPayload != null && alarmPayload.aps != null && alarmPayload.aps.alert != null &&  !TextUtils.isEmpty(alarmPayload.aps.alert.body)) {
                    AlarmNotifier.getInstance().showAlarmNotification(new AlarmMessageInfo(alarmPayload));
                } else {
                    LogUtil.e(TAG, "receive alarmMessage has error!");
                }
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        LogUtil.i(TAG, "onReceiveClientId -> " + "clientId = " + clientId);
        // Runs each time the SDK reports its client id, and the id is forwarded as the token every
        // time with no check for a repeat.
        PushConfigManager.getInstance().uploadToken(0, clientId);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtil.i(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
        // Mirrors the online state, so going offline sets getuiOnline back to false.
        PushConfigManager.getuiOnline = online;
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtil.i(TAG, "onReceiveCommandResult -> " + cmdMessage);

        // Only actions 10009 and 10006 get detailed logging, and each casts the message to the
        // matching subtype. Any other action is logged once above and then ignored.
        int action = cmdMessage.getAction();

        if (action == 10009) {
            logSetTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10006) {
            logFeedbackMessage((FeedbackCmdMessage) cmdMessage);
        }
    }

    private void logSetTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        // The generic failure text is the starting value, so a code not listed in the switch is
        // logged with the same text as case 20005.
        String text = "设置标签失败, 未知异常";
        // The code arrives as a string and is parsed to an int before matching. For example,
        // "20003" selects the case 20003 text and any unlisted number falls through to default.
        switch (Integer.valueOf(code)) {
            case 0:
                text = "设置标签成功";
                break;
            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;
            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;
            case 20003:
                text = "设置标签失败, 标签重复";
                break;
            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;
            case 20005:
                text = "设置标签失败, 未知异常";
                break;
            case 20006:
                text = "设置标签失败, tag 为空";
                break;
            case 20008:
                text = "还未登陆成功";
                break;
            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;
            case 20010:
                text = "已存 tag 超过限制";
                break;
            default:
                break;
        }
        LogUtil.d(TAG, "setTagResult  sn = " + sn + ", code = " + code + ", text = " + text);
    }

    /**
     * Only logs the fields of a feedback command result; nothing else reads them.
     */
    private void logFeedbackMessage(FeedbackCmdMessage feedbackCmdMessage) {
        String appId = feedbackCmdMessage.getAppid();
        String taskId = feedbackCmdMessage.getTaskId();
        String actionId = feedbackCmdMessage.getActionId();
        String result = feedbackCmdMessage.getResult();
        long timeStamp = feedbackCmdMessage.getTimeStamp();

        LogUtil.d(TAG, "onReceiveCommandResult -> " +
                "appid = " + appId +
                "\ntaskid = " + taskId +
                "\nactionid = " + actionId +
                "\nresult = " + result +
                "\ncid = " + feedbackCmdMessage.getClientId() +
                "\ntimestamp = " + timeStamp);
    }

    /**
     * Only logs the arrival; the alarm notifications raised by this class come from
     * onReceiveMessageData, not from here.
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        LogUtil.i(TAG, "onNotificationMessageArrived: " +
                "taskId = " + gtNotificationMessage.getTaskId() +
                " messageId = " + gtNotificationMessage.getMessageId() +
                " title = " + gtNotificationMessage.getTitle() +
                " content = " + gtNotificationMessage.getContent());
    }

    /**
     * Only logs the click; this callback opens no screen and changes no state.
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        LogUtil.i(TAG, "onNotificationMessageClicked: " +
                "taskId = " + gtNotificationMessage.getTaskId() +
                " messageId = " + gtNotificationMessage.getMessageId() +
                " title = " + gtNotificationMessage.getTitle() +
                " content = " + gtNotificationMessage.getContent());
    }

}
