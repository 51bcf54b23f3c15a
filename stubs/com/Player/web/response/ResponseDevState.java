// Stand-in for the camera vendor's cloud client: the reply to an online-state query.
package com.Player.web.response;

import java.util.List;

public class ResponseDevState {
    public Header h;
    public Body b;

    public ResponseDevState(int status, List<DevState> devs) {
        h = new Header(status);
        if (devs != null) {
            b = new Body();
            b.devs = devs;
        }
    }

    public static class Body {
        public List<DevState> devs;
    }
}
