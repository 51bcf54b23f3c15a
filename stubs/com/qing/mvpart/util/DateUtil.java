/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * DateUtil: date text in the "yyyy-MM-dd HH:mm:ss" form (format, parse), durations as
 * [HH:]mm:ss, and Date to Calendar.
 */
package com.qing.mvpart.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(Date date) { return format(date, DATE_TIME); }

    public static String formatTime(Date date) { return format(date, DATE_TIME); }

    /** Null when the text is not in the "yyyy-MM-dd HH:mm:ss" form. */
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.getDefault()).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" text, 0 when it does not parse. */
    public static long parseTime(String text) {
        Date date = parseDate(text);
        return date == null ? 0 : date.getTime();
    }

    public static String formatDuration(int seconds) {
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
