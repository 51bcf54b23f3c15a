/*
 * Runnable that, when run, looks up the PlayerCore stored under one window index in the provider's
 * player map and passes it to the listener's addToStopQueue, then clears the public posted flag. A
 * null provider or callback makes run return at once and leaves posted unchanged.
 */
package com.taltalia.eye.play.callback;

import com.Player.Core.PlayerCore;
import com.taltalia.eye.entity.NeedStopPcManager;

/**
 * 取 PlayerCore 并交给回调的任务。<br/>
 */
public class CoreCallbackTask implements Runnable {
    public boolean posted;
    private NeedStopPcManager playerProvider;
    private int windowIndex;
    private NeedStopPcManager.OnNeedStopPcListener callback;

    public CoreCallbackTask(NeedStopPcManager playerProvider, int windowIndex, NeedStopPcManager.OnNeedStopPcListener callback) {
        this.playerProvider = playerProvider;
        this.windowIndex = windowIndex;
        this.callback = callback;
    }

    @Override
    public void run() {
        if(playerProvider == null || callback == null)
            return;

        PlayerCore core = playerProvider.getPlayerMap().get(windowIndex);
        callback.addToStopQueue(core);
        posted = false;
    }
}
