/*
 * Turns a TDateTime into a Calendar or epoch milliseconds in the default time zone.
 */
package com.taltalia.eye.time;

import android.support.annotation.NonNull;

import com.Player.Source.TDateTime;

import java.util.Calendar;

public class DateTimeUtil {
    public static long toMillis(@NonNull TDateTime dateTime) {
        return toCalendar(dateTime).getTimeInMillis();
    }

    public static Calendar toCalendar(@NonNull TDateTime dateTime) {
        // Every field is set below, so nothing from the current time is left over.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, dateTime.iYear);
        // TDateTime months start at 1 and Calendar months at 0, so iMonth 3 becomes 2, which is
        // March.
        calendar.set(Calendar.MONTH, dateTime.iMonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dateTime.iDay);
        calendar.set(Calendar.HOUR_OF_DAY, dateTime.iHour);
        calendar.set(Calendar.MINUTE, dateTime.iMinute);
        calendar.set(Calendar.SECOND, dateTime.iSecond);
        // Calendar is lenient by default, so out-of-range values roll over; for example, iDay 32
        // in January becomes February 1.
        calendar.set(Calendar.MILLISECOND, dateTime.iMinsecond);
        return calendar;
    }

}
