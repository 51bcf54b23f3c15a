/*
 * Immutable record-search query. Both factory methods return the same all-types range covering the
 * current local day.
 */
package com.taltalia.eye.publico.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Record search: type (1 normal, 2 alarm, 4 other, 255 all) and "yyyy-MM-dd HH:mm:ss" start and end.
 */
public class SearchParam implements Serializable {
    private int type;
    private String startTime;
    private String endTime;

    /**
     * Values are stored as given; the type is not checked against the listed codes and the end is
     * not checked to follow the start.
     */
    public SearchParam(int type, String startTime, String endTime) {
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public static SearchParam getDefaultInstance() {
        return getTodaySearchTimeInstance();
    }

    /**
     * All record types of today, 00:00:00 to 23:59:59.
     */
    public static SearchParam getTodaySearchTimeInstance() {
        // Locale.US keeps the digits ASCII whatever the default locale; the day comes from the
        // phone's default time zone, so the range spans the local calendar day.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        return new SearchParam(255, day + " 00:00:00", day + " 23:59:59");
    }

    public int getType() {
        return type;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
