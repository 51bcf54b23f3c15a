/*
 * Holds screen and navigation flags plus display values as mutable static fields that any screen
 * reads and writes directly, with no locking or saving. AppInitializer.init is the only shown
 * writer of the screen size.
 */
package com.taltalia.eye.publico.config;

/**
 * Process-wide screen and navigation state in static fields. Every value returns to its default
 * when the process restarts.
 */
public class AppState {
    /** The SDK log task was queued in this process. */
    public static boolean isSdkLogOpened = false;
    /** The guide is opened from Help to be seen again; its start button only closes it. */
    public static boolean reviewGuide = false;
    /** The live view or playback page is showing (the mobile-data warning applies). */
    public static boolean isPreviewMode = false;
    /** Set by the device page before it opens live view. */
    public static boolean previewMode = false;
    public static boolean isMainActive = false;
    public static boolean isLocalMode = false;
    public static boolean isNetworkPromptShown = false;
    public static boolean isRemoteLogin = false;

    /**
     * Pixel size of the display, copied from DisplayMetrics by AppInitializer.init; both stay 0
     * until init has run.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int systemUiVisibility;

    public static boolean needRefresh = false;
    public static boolean stopPcRunning = false;
    public static boolean isPlaybackEntered = false;
    public static boolean returnToPreview = false;
    public static boolean previewFromPlayback = false;
    public static boolean previewFragmentPending = false;
    public static boolean previewFromAlarm = false;
}
