// Stand-in for the camera vendor's SDK: a device's alarm settings in the SDK's own form.
package com.Player.Source;

import com.Player.web.response.DevAlarmInfo;

public class TAlarmSetInfor {
    /** 1 = alarms are sent to phones, 0 = not. */
    public int iNotifyState;
    /** Comma-separated alarm type codes that raise an alarm. */
    public String sAlarmTypeTable;
    public int iNotifyType_1, iNotifyType_2, iNotifyType_3, iNotifyType_4, iNotifyType_5, iNotifyType_6;
    public String sNotifyParam_1, sNotifyParam_2, sNotifyParam_3, sNotifyParam_4, sNotifyParam_5, sNotifyParam_6;

    public static TAlarmSetInfor toTAlarmSetInfor(DevAlarmInfo info) {
        if (info == null) return null;
        TAlarmSetInfor set = new TAlarmSetInfor();
        set.iNotifyState = info.notify_state;
        set.sAlarmTypeTable = info.alarm_types;
        set.iNotifyType_1 = info.notify_type;
        set.sNotifyParam_1 = info.notify_param;
        return set;
    }
}
