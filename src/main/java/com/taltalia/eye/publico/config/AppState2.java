/*
 * Process-wide mutable state shared through static fields, covering the search time range,
 * selected cell, flags, ports, scale and the device list. Screens read and write these fields
 * directly, for example BaseFragment reading isOrientationAuto on resume. Nothing here
 * synchronises or persists them, so they return to these defaults when the process restarts.
 */
package com.taltalia.eye.publico.config;

import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.PlayPosition;

import java.util.ArrayList;
import java.util.List;

public class AppState2 {

    public static String searchEndTime;
    
    public static String searchStartTime;
    
    /**
     * Zero until code records an activity time.
     */
    public static long lastActiveTime;

    /**
     * Starts at the all-zero position.
     */
    public static PlayPosition selectedCell = new PlayPosition(0, 0, 0);

    public static boolean isDebugMode = false;

    /**
     * This flag and mobileDataAllowed both start false, so initially neither a refusal nor a
     * permission is recorded.
     */
    public static boolean mobileDataRefused = false;

    public static boolean mobileDataAllowed = false;
    /** Set to stop the running update download. */
    public static boolean downloadStopped = false;
    /** Time shaft scale: ticks per hour (1, 2 or 12). */
    public static int ticksPerHour = 1;
    /** 设备横竖屏设置 */
    public static boolean isOrientationAuto = true;
    /** 服务端口 */
    public static int serverPort = 8888;
    /** 本地端口 */
    public static int localPort = 5801;
    
    /**
     * Disabled until set elsewhere.
     */
    public static boolean isPushEnabled = false;

    public static boolean isFirstLaunch = false;
    /** 设备加载广播的action */
    public static String deviceLoadAction = "com.taltalia.eye.deviceloadaction";
    /** 当前使用的设备 */
    public static int currentDeviceIndex = -1;
    /**
     * 最后被点击的设备
     */
    @Deprecated
    public static int lastDeviceIndex = -1;
    /**
     * Cache folder of playback thumbnails.
     */
    public static String thumbnailDir = null;

    //############################################# 下面几个是设备列表相关的变量 #############################################

    /** 当前设备列表 */
    public static List<DeviceInfo> deviceList = new ArrayList<>();
    /** 是否已经加载完毕设备列表了 */
    public static boolean isDeviceListLoaded = false;
}
