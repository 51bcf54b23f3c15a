/*
 * Static live-view state shared by the screens: currentPosition starts as a PlayPosition built
 * from three zeros, and all flags start false.
 */
package com.taltalia.eye.publico.config;

import com.taltalia.eye.entity.PlayPosition;

/**
 * Live view globals: the focused window and pause/resume requests around screen lock.
 */
public class PlayState {
    public static PlayPosition currentPosition = new PlayPosition(0, 0, 0);
    public static boolean pendingPause;
    public static boolean pendingResume;
    public static boolean screenUnlocked;
}
