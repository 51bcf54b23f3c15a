// Stand-in for the camera vendor's cloud client: a device's alarm settings as the server keeps them.
package com.Player.web.response;

public class DevAlarmInfo {
    public String dev_id;
    /** 1 = send alarms to phones, 0 = not. */
    public int notify_state;
    /** Comma-separated alarm type codes. */
    public String alarm_types;
    /** How alarms reach the phone (PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH) and to which push key. */
    public int notify_type;
    public String notify_param;
}
