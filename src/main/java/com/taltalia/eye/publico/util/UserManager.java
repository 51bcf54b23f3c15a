/*
 * Keeps the user's settings as single typed values in the private preferences file "user", behind
 * one process-wide instance built on the application context. Each setter goes through a put
 * overload that applies its edit immediately, and each getter supplies its own default for a
 * missing key. Besides account, push, update and live-view flags, it stores per-user device order
 * lists as comma-joined strings. It also reads and writes serialized objects in the cache folder,
 * under keys derived from the stored username.
 */
package com.taltalia.eye.publico.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taltalia.eye.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's saved settings, one preference per value, in the shared preferences file "user".
 */
public class UserManager {
    private static UserManager instance;
    private final Context context;
    private final SharedPreferences sp;

    private UserManager(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot each build an instance. Only the first call's context is
     * used, and only as its application context, so the singleton does not hold on to an Activity.
     */
    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) instance = new UserManager(context.getApplicationContext());
        return instance;
    }

    public static UserManager getInstance() {
        // Lets any code reach the settings without a context by using the App instance.
        return getInstance(App.getInstance());
    }

    private String getString(String key, String def) {
        return sp.getString(key, def);
    }

    private void put(String key, String value) {
        // apply makes the value visible to getters at once and writes the file in the background;
        // all three put overloads share this behaviour.
        sp.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    private void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    // ---- account ----
    public String getUsername() {
        return getString("username", "");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public String getPassword() {
        return getString("password", "");
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public boolean isRememberPwd() {
        return sp.getBoolean("remember_pwd", false);
    }

    public void setRememberPwd(boolean remember) {
        put("remember_pwd", remember);
    }

    public boolean isAutoLogin() {
        return sp.getBoolean("auto_login", false);
    }

    public void setAutoLogin(boolean autoLogin) {
        put("auto_login", autoLogin);
    }

    /** Free login: the device list on this phone, no account server and no alarm page. */
    public boolean isLocalLogin() {
        return sp.getBoolean("local_login", false);
    }

    public void setLocalLogin(boolean localLogin) {
        put("local_login", localLogin);
    }

    public boolean isLoggedIn() {
        return sp.getBoolean("logged_in", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        put("logged_in", loggedIn);
    }

    /** Set by logout; the next start skips the protect dialog and auto-login once. */
    public boolean isLoggedOut() {
        return sp.getBoolean("logged_out", false);
    }

    public void setLogoutFlag(boolean loggedOut) {
        put("logged_out", loggedOut);
    }

    public String getProtectPassword() {
        return getString("protect_password", "");
    }

    public void setProtectPassword(String password) {
        put("protect_password", password);
    }

    // ---- app state ----
    public boolean isGuideShown() {
        return sp.getBoolean("guide_shown", false);
    }

    public void setGuideShown(boolean shown) {
        put("guide_shown", shown);
    }

    public void setHasNewPush(boolean hasNewPush) {
        put("has_new_push", hasNewPush);
    }

    public void setNewMode(boolean newMode) {
        put("new_mode", newMode);
    }

    public void setNewDeviceListMode(boolean newMode) {
        put("new_device_list_mode", newMode);
    }

    public boolean isMobileWarningDisabled() {
        return sp.getBoolean("mobile_warning_disabled", false);
    }

    public void setMobileWarningDisabled(boolean disabled) {
        put("mobile_warning_disabled", disabled);
    }

    public boolean isAlarmBadgeDisabled() {
        return sp.getBoolean("alarm_badge_disabled", false);
    }

    public void setAlarmBadgeDisabled(boolean disabled) {
        put("alarm_badge_disabled", disabled);
    }

    public boolean isDemoAdded() {
        return sp.getBoolean("demo_added", false);
    }

    public void setDemoAdded(boolean added) {
        put("demo_added", added);
    }

    /** PTZ step 1..8 chosen on the PTZ step screen; it is also the speed of PTZ commands. */
    public int getPtzStep() {
        // Defaults to 5 when never set; getSeekbarPosition checks for the key itself and does not
        // use this default.
        return sp.getInt("ptz_step", 5);
    }

    public void setPtzStep(int step) {
        put("ptz_step", step);
    }

    /**
     * Thumb x of the PTZ step bar, read from the one PTZ step preference: the start of the step's
     * segment on the track (1/10 to 9/10 of the screen width, 7 segments), -1 until a step was set.
     */
    public int getSeekbarPosition() {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Step 1 sits at width/10 + 1 and each further step adds 4/35 of the width, the 8/10 track
        // split into 7 segments. Multiplying before dividing keeps integer precision: width 1080
        // and step 5 give 108 + 1 + 4*1080*4/35 = 109 + 493 = 602, and step 8 gives 109 + 864 =
        // 973.
        return sp.contains("ptz_step") ? width / 10 + 1 + (getPtzStep() - 1) * width * 4 / 35 : -1;
    }

    // ---- server ----
    public String getServerAddress() {
        return getString("server_address", "");
    }

    public void setServerAddress(String address) {
        put("server_address", address);
    }

    public String getServerPort() {
        return getString("server_port", "");
    }

    public void setServerPort(String port) {
        put("server_port", port);
    }

    // ---- push ----
    public int getPushPlatform() {
        return sp.getInt("push_platform", -1);
    }

    public void setPushPlatform(int platform) {
        put("push_platform", platform);
    }

    public String getPushToken() {
        return getString("push_token", "");
    }

    public void setPushToken(String token) {
        put("push_token", token);
    }

    public boolean isAlarmNotificationEnabled() {
        // Alarm notification, vibration and sound default to on, while muted and blocked default
        // to off.
        return sp.getBoolean("alarm_notification", true);
    }

    public void setAlarmNotificationEnabled(boolean enabled) {
        put("alarm_notification", enabled);
    }

    public boolean isAlarmNotificationMuted() {
        return sp.getBoolean("alarm_notification_muted", false);
    }

    public void setAlarmNotificationMuted(boolean muted) {
        put("alarm_notification_muted", muted);
    }

    public boolean isAlarmNotificationBlocked() {
        return sp.getBoolean("alarm_notification_blocked", false);
    }

    public void setAlarmNotificationBlocked(boolean blocked) {
        put("alarm_notification_blocked", blocked);
    }

    public boolean isVibrateEnabled() {
        return sp.getBoolean("vibrate", true);
    }

    public void setVibrateEnabled(boolean enabled) {
        put("vibrate", enabled);
    }

    public boolean isSoundEnabled() {
        return sp.getBoolean("sound", true);
    }

    public void setSoundEnabled(boolean enabled) {
        put("sound", enabled);
    }

    // ---- version update ----
    public void setVersionName(String versionName) {
        put("version_name", versionName);
    }

    public void setVersionFeature(String versionFeature) {
        put("version_feature", versionFeature);
    }

    public void setApkReleaseTime(String releaseTime) {
        put("apk_release_time", releaseTime);
    }

    public void setApkSize(String apkSize) {
        put("apk_size", apkSize);
    }

    public String getApkFileName() {
        // Not read from the preferences: returns the static file name held by VersionUpdate.
        return VersionUpdate.apkFileName;
    }

    public void setDownloading(boolean downloading) {
        put("downloading", downloading);
    }

    // ---- live view state and device order ----
    public int getSavedPositionOnPage() {
        return sp.getInt("position_on_page", 0);
    }

    public void setSavedPositionOnPage(int position) {
        put("position_on_page", position);
    }

    public int getSavedWindowNum() {
        return sp.getInt("window_num", 4);
    }

    public void setSavedWindowNum(int num) {
        put("window_num", num);
    }

    public String getCurrentDevicesKey() {
        // Built from the stored username on every call, so each account gets its own cache key and
        // the key follows setUsername at once.
        return "current_devices_" + getUsername();
    }

    public String getSavedDevicesKey() {
        return "saved_devices_" + getUsername();
    }

    /** Reads an object serialized to the cache folder under the key, or null. */
    public Object readCache(String key) {
        // The key is used as the file name inside the app's cache directory, which the system may
        // clear, so a null result must always be handled.
        File file = new File(context.getCacheDir(), key);
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            // Any failure, such as a corrupt file or a stored class that no longer matches,
            // returns null just like a missing file, so callers cannot tell the cases apart.
            return null;
        }
    }

    /** Serializes the object to the cache folder under the key. */
    public void writeCache(String key, Object value) {
        // Overwrites any earlier file for the key; the value and everything it references must be
        // Serializable or writeObject throws.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getCacheDir(), key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            // Failures are only printed, so the caller gets no signal and a later readCache may
            // return null.
            e.printStackTrace();
        }
    }

    public List<String> getStoredOrder(String userKey) {
        // Stored per user key as ids joined by commas under "order_" plus the key, so an id must
        // not contain a comma.
        String order = getString("order_" + userKey, "");
        // A missing or empty entry gives an empty list; otherwise the fixed-size Arrays.asList
        // view is copied into an ArrayList that callers may change. split drops trailing empty
        // parts, so "a,b," reads as [a, b].
        return TextUtils.isEmpty(order) ? new ArrayList<String>()
                : new ArrayList<>(Arrays.asList(order.split(",")));
    }

    public void saveOrder(String userKey, List<String> deviceIds) {
        // An empty list is stored as an empty string, which getStoredOrder reads back as an empty
        // list.
        put("order_" + userKey, TextUtils.join(",", deviceIds));
    }

    public void clearOrder(String userKey) {
        // After removal getStoredOrder returns an empty list for this key.
        sp.edit().remove("order_" + userKey).apply();
    }
}
