/*
 * Static helpers for date parsing and formatting with SimpleDateFormat in the default locale,
 * which setDateLocale aligns with the app's resources. It also checks file types by extension and
 * answers small Android queries for intents, status bar height and landscape immersive mode. Each
 * format call builds its own SimpleDateFormat, so no formatter instance is shared between threads.
 */
package com.taltalia.eye.publico.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.golite.eye.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and small system helpers shared by the screens.
 */
public class DateUtil {
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Start of the current timed load, reset before each alarm list request. */
    private static long startTime;

    /** Dates follow the language the app's resources use. */
    public static void setDateLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Changes the default locale for the whole process, which every later parseDate and
        // formatDate call here picks up.
        if (locale != null) Locale.setDefault(locale);
    }

    /** Folder name the SDK saves its files under. */
    public static String getSaveDirName(Context context) {
        return context.getString(R.string.app_name);
    }

    public static void resetTime() {
        startTime = System.currentTimeMillis();
    }

    public static Date parseDate(String time, String format) {
        try {
            // A null time throws NullPointerException, which is caught together with
            // ParseException so that both return null; parse(String) ignores trailing text after a
            // match.
            return new SimpleDateFormat(format, Locale.getDefault()).parse(time);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static Date parseDate(String time) {
        return parseDate(time, DEFAULT_FORMAT);
    }

    public static String formatDate(Date date, String format) {
        // Unlike parseDate, nothing here is caught, so a null date or a bad pattern throws to the
        // caller.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static String formatDate(Date date) {
        return formatDate(date, DEFAULT_FORMAT);
    }

    public static boolean contains(Integer[] array, int value) {
        if (array == null) return false;
        for (Integer i : array) {
            // Null elements are skipped; i == value unboxes i and compares the numbers.
            if (i != null && i == value) return true;
        }
        return false;
    }

    public static String getMimeType(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }

    public static boolean isImageFile(String path) {
        // Matching ignores case, so "A.JPG" counts while .gif and .webp do not; a null path
        // throws.
        String name = path.toLowerCase(Locale.ROOT);
        return name.endsWith(".jpeg") || name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".bmp");
    }

    public static boolean isVideoFile(String path) {
        String name = path.toLowerCase(Locale.ROOT);
        return name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".3gp");
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // True when at least one activity resolves the intent, letting callers avoid
        // ActivityNotFoundException.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimen by name and returns 0 when it is absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** In landscape the system bars are hidden again after they were shown. */
    public static void refreshSystemUi(Activity activity) {
        if (activity == null
                || activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        // IMMERSIVE_STICKY lets a swipe show the bars briefly, after which they hide again without
        // another call; in portrait the method returns early and leaves the current flags
        // unchanged.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
