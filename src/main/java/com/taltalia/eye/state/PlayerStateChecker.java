/*
 * Two null-safe checks that compare the camera player state with the fixed codes -138 and -151; a
 * null player gives false.
 */
package com.taltalia.eye.state;

import com.Player.Core.PlayerCore;

public class PlayerStateChecker {
    public static boolean isCameraConnected(PlayerCore player) {
        return player != null && player.PlayCoreGetCameraPlayerState() == -138;
    }

    public static boolean isCameraOffline(PlayerCore player) {
        return player != null && player.PlayCoreGetCameraPlayerState() == -151;
    }
}
