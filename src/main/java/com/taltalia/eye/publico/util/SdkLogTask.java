/*
 * Turns the camera SDK's logging on by setting its static LogOut.isShow flag, then writes one log
 * line confirming it.
 */
package com.taltalia.eye.publico.util;

import com.Player.Source.LogOut;
import com.qing.mvpart.util.LogUtil;

/**
 * Turns the camera SDK's log output on; queued once per process from the launch screen.
 */
public class SdkLogTask implements Runnable {

    @Override
    public void run() {
        LogOut.isShow = true;
        LogUtil.log("examplecam", "sdk log on");
    }
}
