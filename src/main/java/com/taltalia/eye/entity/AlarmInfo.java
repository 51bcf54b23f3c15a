/*
 * Value holder for an alarm push: a device id, start and end time strings and an integer type, set
 * only through the four-argument constructor and read through getters; the no-argument constructor
 * leaves the strings null and type 0.
 */
package com.taltalia.eye.entity;

/**
 * 报警推送消息
 */
public class AlarmInfo {
    private String deviceId;
    private String startTime;
    private String endTime;
    private int type;

    public AlarmInfo() {

    }

    public AlarmInfo(String deviceId, String startTime, String endTime, int type) {
        this.deviceId = deviceId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "AlarmInfo [deviceId=" + deviceId + ", startTime=" + startTime
                + ", endTime=" + endTime + ", type=" + type + "]";
    }

}
