// Stand-in for the camera vendor's cloud client: its probe of whether the platform server can be
// reached. The stand-in server is in memory, so it is reachable once the client was pointed at it.
package com.Player.web.websocket;

import android.os.Handler;

public class NetTool {
    /** Posts what 1 (reachable) or 0 (no network: the client has no host yet) to the handler. */
    public static void isNetWorkAvailable(Handler handler) {
        handler.sendEmptyMessage(ClientCore.getInstance().isHostSet() ? 1 : 0);
    }
}
