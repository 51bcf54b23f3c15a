/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * AppUtil: the app's push key, the "PUSH_APPKEY" meta-data of the application ("" if absent).
 */
package com.qing.mvpart.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtil {
    public static String getPushKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object key = info.metaData == null ? null : info.metaData.get("PUSH_APPKEY");
            return key == null ? "" : String.valueOf(key);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
