/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * DeviceUtils: the device id (Settings.Secure.ANDROID_ID).
 */
package com.qing.mvpart.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
