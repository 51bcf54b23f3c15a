// Stand-in for the camera vendor's cloud client: the online state of one device.
package com.Player.web.response;

public class DevState {
    public String dev_id;
    /** 1 online, 0 offline. */
    public int state;

    public DevState(String devId, int state) {
        this.dev_id = devId;
        this.state = state;
    }
}
