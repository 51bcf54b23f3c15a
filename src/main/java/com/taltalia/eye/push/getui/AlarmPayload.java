/*
 * Holds one alarm push decoded from JSON by the push service. The displayed text sits in the
 * nested aps object, and the other fields describe the camera and the alarm.
 */
package com.taltalia.eye.push.getui;

import java.io.Serializable;

public class AlarmPayload implements Serializable {
    private static final long serialVersionUID = 7911065643097681072L;

    public String CameraName;
    public String CameraId;
    public int AlarmEvent;
    public int DevChNo;
    public String DevUmid;
    public ApsPayload aps;
    public String AlarmId;
    public String AlarmTime;
    public String AlarmBigImg;
    public String AlarmSmallImg;

}
