// Stand-in for the camera vendor's cloud client: the reply with a device's alarm settings.
package com.Player.web.response;

public class ResponseQueryAlarmSettings {
    public Header h;
    public DevAlarmInfo b;

    public ResponseQueryAlarmSettings(int status, DevAlarmInfo info) {
        h = new Header(status);
        b = info;
    }
}
