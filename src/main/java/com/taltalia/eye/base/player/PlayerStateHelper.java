/*
 * Combines PlayerUtils state checks into the two yes-or-no questions that pages ask of a
 * PlayerCore.
 */
package com.taltalia.eye.base.player;

import com.Player.Core.PlayerCore;
import com.taltalia.eye.service.PlayerUtils;

/**
 * Player state questions asked by the pages, read from the codes the SDK reports.
 */
public class PlayerStateHelper {
    /** Playing or paused. */
    public static boolean isWorking(PlayerCore player) {
        // True when either check holds, so a paused player still counts as working.
        return PlayerUtils.isPlaying(player) || PlayerUtils.isPaused(player);
    }

    /** Idle/ready or stopped. */
    public static boolean isIdle(PlayerCore player) {
        return PlayerUtils.isIdle(player);
    }
}
