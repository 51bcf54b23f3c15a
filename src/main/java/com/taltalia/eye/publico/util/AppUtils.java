/*
 * Static helpers: connectivity queries through ConnectivityManager, pass-throughs to the saved
 * mobile-data warning setting and to DateUtil.contains, and parseTime, which converts a time text
 * into the SDK's TDateTime fields.
 */
package com.taltalia.eye.publico.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Player.Source.TDateTime;

import java.util.Calendar;
import java.util.Date;

/**
 * Network checks and the time conversion the playback search uses.
 */
public class AppUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service yields null, which both network checks treat as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the network type is checked, not whether it is connected, so a mobile network that
        // is still connecting already counts as mobile.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** The user turned the mobile-data warning off. */
    public static boolean isTipDisabled(Context context) {
        return UserManager.getInstance(context).isMobileWarningDisabled();
    }

    public static boolean contains(Integer[] array, int value) {
        return DateUtil.contains(array, value);
    }

    /** A time text from TimeUtil.format as the SDK's date-time record (month 1-based). */
    public static TDateTime parseTime(String time) {
        Date date = TimeUtil.parse(time);
        Calendar c = Calendar.getInstance();
        // If TimeUtil.parse returns null, the Calendar keeps the current moment, so the record
        // holds the present time instead of failing.
        if (date != null) c.setTime(date);
        TDateTime t = new TDateTime();
        t.iYear = c.get(Calendar.YEAR);
        // Calendar months run from 0 to 11, so March arrives as 2 and is stored as 3.
        t.iMonth = c.get(Calendar.MONTH) + 1;
        t.iDay = c.get(Calendar.DAY_OF_MONTH);
        t.iHour = c.get(Calendar.HOUR_OF_DAY);
        t.iMinute = c.get(Calendar.MINUTE);
        t.iSecond = c.get(Calendar.SECOND);
        return t;
    }
}
