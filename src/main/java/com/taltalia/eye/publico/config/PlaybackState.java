package com.taltalia.eye.publico.config;

/**
 * Process-wide playback-page flags kept in static fields.
 */
public class PlaybackState {

    /**
     * Set while the playback page opened from live view is shown.
     */
    public static boolean isPlaybackShowing = false;

    /**
     * Set by live view when it opens playback with a device list and search range; the playback
     * page then searches them on resume and its title button leads back.
     */
    public static boolean openedFromPreview = false;
}
