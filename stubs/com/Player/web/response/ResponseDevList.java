// Stand-in for the camera vendor's cloud client: the reply with the account's device tree.
package com.Player.web.response;

import com.Player.Source.TFileListNode;

import java.util.List;

public class ResponseDevList {
    public Header h;
    public Body b;

    public ResponseDevList(int status, List<TFileListNode> nodes) {
        h = new Header(status);
        if (nodes != null) {
            b = new Body();
            b.nodes = nodes;
        }
    }

    public static class Body {
        public List<TFileListNode> nodes;
    }
}
