/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * AndPermissionUtils: runtime permission requests through AndPermission (storage, camera,
 * microphone, or a given list), reporting granted / denied / always denied, and a dialog that
 * leads to the app's settings page when permissions were refused for good.
 */
package com.qing.mvpart.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Setting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermissionUtils {

    public interface PermissionListener {
        void onGranted();

        void onDenied(List<String> deniedPermissions);

        void onAlwaysDenied(List<String> deniedPermissions);
    }

    /** Runs onGranted once the permissions are given; refused for good opens the settings dialog. */
    public abstract static class SimpleRequestPermission implements PermissionListener {
        private final Activity activity;

        public SimpleRequestPermission(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onDenied(List<String> deniedPermissions) { }

        @Override
        public void onAlwaysDenied(List<String> deniedPermissions) {
            showSettingDialog(activity, deniedPermissions, null);
        }
    }

    /** Storage and camera, the app's media permissions. */
    public static void requestPermission(Activity activity, SimpleRequestPermission listener) {
        requestPermissions(activity, listener, concat(Permission.Group.STORAGE, Manifest.permission.CAMERA));
    }

    public static void requestStoragePermission(Activity activity, SimpleRequestPermission listener) {
        requestPermissions(activity, listener, Permission.Group.STORAGE);
    }

    public static void requestStorage(Activity activity, SimpleRequestPermission listener) {
        requestPermissions(activity, listener, Permission.Group.STORAGE);
    }

    public static void requestRecordAudio(Activity activity, SimpleRequestPermission listener) {
        requestPermissions(activity, listener, Permission.Group.MICROPHONE);
    }

    public static void requestDefaultPermissions(Activity activity, PermissionListener listener) {
        requestPermissions(activity, listener, Permission.Group.STORAGE);
    }

    public static void requestPermissions(final Activity activity, final PermissionListener listener, String... permissions) {
        if (AndPermission.hasPermissions(activity, permissions)) {
            listener.onGranted();
            return;
        }
        AndPermission.with(activity).runtime().permission(permissions)
                .onGranted(granted -> listener.onGranted())
                .onDenied(denied -> {
                    if (AndPermission.hasAlwaysDeniedPermission(activity, denied)) {
                        listener.onAlwaysDenied(denied);
                    } else {
                        listener.onDenied(denied);
                    }
                })
                .start();
    }

    /** Asks to allow the permissions in the app's settings page; onComeback runs on return. */
    public static void showSettingDialog(final Activity activity, List<String> permissions, final Setting.Action onComeback) {
        if (activity == null || activity.isFinishing()) return;
        List<String> names = new ArrayList<>();
        for (String p : permissions) names.add(p.substring(p.lastIndexOf('.') + 1));
        new AlertDialog.Builder(activity)
                .setTitle("Permission required")
                .setMessage("Please allow in Settings: " + TextUtils.join(", ", names))
                .setPositiveButton("Settings", (dialog, which) -> {
                    Setting setting = AndPermission.with(activity).runtime().setting();
                    if (onComeback != null) setting.onComeback(onComeback);
                    setting.start();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private static String[] concat(String[] group, String permission) {
        List<String> all = new ArrayList<>(Arrays.asList(group));
        all.add(permission);
        return all.toArray(new String[0]);
    }
}
