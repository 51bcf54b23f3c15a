/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * LogUtil: logging through android.util.Log with a fluent config (getConfig()) that switches the
 * debug/error/verbose/info levels and console printing on or off, sets the tag, and can append
 * lines to daily files in the app's files dir, deleting files older than maxSaveDays.
 */
package com.qing.mvpart.util;

import android.util.Log;

import com.qing.mvpart.BaseApp;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
    private static final Config CONFIG = new Config();

    public static class Config {
        boolean debug = true, error = true, verbose = true, info = true, print = true, writeFile;
        String tagPrefix = "", tag = "LogUtil";
        int maxSaveDays = 7;

        public Config setDebugEnabled(boolean on) { debug = on; return this; }
        public Config setErrorEnabled(boolean on) { error = on; return this; }
        public Config setVerboseEnabled(boolean on) { verbose = on; return this; }
        public Config setInfoEnabled(boolean on) { info = on; return this; }
        public Config setTagPrefix(String prefix) { tagPrefix = prefix == null ? "" : prefix; return this; }
        public Config setTag(String t) { tag = t; return this; }
        public Config setPrintEnabled(boolean on) { print = on; return this; }
        public Config setWriteFileEnabled(boolean on) { writeFile = on; return this; }
        public Config setMaxSaveDays(int days) { maxSaveDays = days; return this; }
    }

    public static Config getConfig() {
        return CONFIG;
    }

    private static void out(boolean enabled, int priority, String tag, Object... msgs) {
        if (!enabled) return;
        StringBuilder sb = new StringBuilder();
        if (msgs != null) for (Object m : msgs) sb.append(sb.length() > 0 ? " " : "").append(m);
        String fullTag = CONFIG.tagPrefix + (tag != null ? tag : CONFIG.tag);
        Log.println(priority, fullTag, sb.toString());
        if (CONFIG.writeFile) writeFile(fullTag + ": " + sb);
    }

    private static synchronized void writeFile(String line) {
        if (BaseApp.getApp() == null) return;
        File dir = new File(BaseApp.getApp().getFilesDir(), "log");
        if (!dir.exists() && !dir.mkdirs()) return;
        long oldest = System.currentTimeMillis() - CONFIG.maxSaveDays * 24L * 3600 * 1000;
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) if (f.lastModified() < oldest) f.delete();
        Date now = new Date();
        try (FileWriter w = new FileWriter(new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log"), true)) {
            w.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + line + "\n");
        } catch (Exception ignored) {
        }
    }

    public static void d(String msg) { out(CONFIG.debug, Log.DEBUG, null, msg); }
    public static void d(String tag, String msg) { out(CONFIG.debug, Log.DEBUG, tag, msg); }
    public static void i(String msg) { out(CONFIG.info, Log.INFO, null, msg); }
    public static void i(String tag, String msg) { out(CONFIG.info, Log.INFO, tag, msg); }
    public static void e(String tag, String msg) { out(CONFIG.error, Log.ERROR, tag, msg); }

    public static void debug(String msg) { out(CONFIG.debug, Log.DEBUG, null, msg); }
    public static void debug(Object... msgs) { out(CONFIG.debug, Log.DEBUG, null, msgs); }
    public static void debug(String tag, String msg) { out(CONFIG.debug, Log.DEBUG, tag, msg); }
    public static void debug(String tag, Object... msgs) { out(CONFIG.debug, Log.DEBUG, tag, msgs); }
    public static void debugWithTag(String tag, String msg) { out(CONFIG.debug, Log.DEBUG, tag, msg); }

    public static void info(String msg) { out(CONFIG.info, Log.INFO, null, msg); }
    public static void info(Object... msgs) { out(CONFIG.info, Log.INFO, null, msgs); }
    public static void info(String tag, String msg) { out(CONFIG.info, Log.INFO, tag, msg); }
    public static void info(String tag, Object... msgs) { out(CONFIG.info, Log.INFO, tag, msgs); }

    public static void warn(String msg) { out(CONFIG.error, Log.WARN, null, msg); }
    public static void warn(String tag, String msg) { out(CONFIG.error, Log.WARN, tag, msg); }

    public static void error(String msg) { out(CONFIG.error, Log.ERROR, null, msg); }
    public static void error(Object... msgs) { out(CONFIG.error, Log.ERROR, null, msgs); }
    public static void error(String tag, Object... msgs) { out(CONFIG.error, Log.ERROR, tag, msgs); }
    public static void errorWithTag(String tag, String msg) { out(CONFIG.error, Log.ERROR, tag, msg); }

    public static void log(String msg) { out(CONFIG.debug, Log.DEBUG, null, msg); }
    public static void log(Object... msgs) { out(CONFIG.debug, Log.DEBUG, null, msgs); }
    public static void log(String tag, String msg) { out(CONFIG.debug, Log.DEBUG, tag, msg); }
    public static void logInfo(String msg) { out(CONFIG.info, Log.INFO, null, msg); }
    public static void logEvent(String msg) { out(CONFIG.info, Log.INFO, "event", msg); }
    public static void logTimed(String msg) { out(CONFIG.debug, Log.DEBUG, null, System.currentTimeMillis() + " " + msg); }

    public static void print(Object... msgs) { out(CONFIG.print, Log.VERBOSE, null, msgs); }
    public static void print(String tag, String msg) { out(CONFIG.print, Log.VERBOSE, tag, msg); }
}
