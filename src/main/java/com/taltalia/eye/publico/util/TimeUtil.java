/*
 * Converts between Date and text through DateUtil with one shared default pattern, so parse reads
 * back exactly what format writes.
 */
package com.taltalia.eye.publico.util;

import java.util.Date;

/**
 * The time text shown on the search screens; parse reads back what format wrote.
 */
public class TimeUtil {

    public static String format(Date date) {
        return DateUtil.formatDate(date, DateUtil.DEFAULT_FORMAT);
    }

    public static Date parse(String time) {
        return DateUtil.parseDate(time, DateUtil.DEFAULT_FORMAT);
    }
}
