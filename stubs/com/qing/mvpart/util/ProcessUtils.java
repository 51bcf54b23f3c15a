/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * ProcessUtils: whether a process of this app with the given name is running.
 */
package com.qing.mvpart.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(processName)) return true;
        }
        return false;
    }
}
