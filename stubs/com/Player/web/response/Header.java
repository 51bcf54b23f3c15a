// Stand-in for the camera vendor's cloud client: the header of every server reply.
package com.Player.web.response;

import java.io.Serializable;

public class Header implements Serializable {
    /** Status: 200 success, anything else a failure. */
    public int e;

    public Header(int e) {
        this.e = e;
    }
}
