package com.igexin.sdk.message;

/**
 * Stand-in for the getui push SDK (com.igexin.sdk): the result of a command, told to
 * GTIntentService.onReceiveCommandResult. Its action code says which subclass it is.
 */
public class GTCmdMessage {

    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
