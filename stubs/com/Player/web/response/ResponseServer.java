// Stand-in for the camera vendor's cloud client: a server reply that carries only its status.
package com.Player.web.response;

public class ResponseServer {
    public Header h;

    public ResponseServer(int status) {
        h = new Header(status);
    }
}
