/*
 * Holds the three fields of an alarm push, copied from an AlarmPayload; the empty constructor
 * leaves them 0 and null to be filled in one by one.
 */
package com.taltalia.eye.push.entity;

import com.taltalia.eye.push.getui.AlarmPayload;

/**
 * One alarm push as the notification shows it: the event code, the camera and the time.
 */
public class AlarmMessageInfo {
    public int alarmEvent;
    public String cameraName;
    public String alarmTime;

    public AlarmMessageInfo() {
    }

    public AlarmMessageInfo(AlarmPayload payload) {
        alarmEvent = payload.AlarmEvent;
        cameraName = payload.CameraName;
        alarmTime = payload.AlarmTime;
    }
}
