// Stand-in for the camera vendor's cloud client: one alarm a device raised, as the server keeps it.
package com.Player.web.response;

public class AlarmRecord {
    public String alarm_id;
    public String dev_id;
    public int alarm_event;
    public String alarm_info;
    /** "yyyy-MM-dd HH:mm:ss". */
    public String alarm_time;
}
