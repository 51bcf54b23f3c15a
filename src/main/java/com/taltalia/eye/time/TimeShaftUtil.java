/*
 * Builds a timeline TimeRegion from a TVideoFile's start and end fields. Both times become
 * Calendars in the default time zone, with milliseconds set to zero.
 */
package com.taltalia.eye.time;

import android.support.annotation.NonNull;

import com.Player.Source.TVideoFile;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeRegion;

import java.util.Calendar;

public class TimeShaftUtil {

    public static TimeRegion createTimeShaft(TVideoFile file) {
        TimeRegion timeShaftInfo;
        // A null file gives an empty TimeRegion from the no-argument constructor.
        if (file == null) { //重置时间轴
            timeShaftInfo = new TimeRegion();
        } else {
            Calendar startCalendar = toStartCalendar(file);
            Calendar endCalendar = toEndCalendar(file);
            // The file's iCreateMode is passed as the region's third argument.
            timeShaftInfo = new TimeRegion(startCalendar, endCalendar, file.iCreateMode);
        }
        return timeShaftInfo;
    }

    public static Calendar toStartCalendar(@NonNull TVideoFile file) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, file.syear);
        // Months are 1-based in the file and 0-based in Calendar, so smonth 12 becomes 11.
        calendar.set(Calendar.MONTH, file.smonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, file.sday);
        calendar.set(Calendar.HOUR_OF_DAY, file.shour);
        calendar.set(Calendar.MINUTE, file.sminute);
        calendar.set(Calendar.SECOND, file.ssecond);
        // Calendar.getInstance carries the current milliseconds, which would otherwise add up to
        // 999 ms to the time.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The file is not checked for null here, so a null file throws NullPointerException.
     */
    public static Calendar toEndCalendar(TVideoFile file) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, file.eyear);
        calendar.set(Calendar.MONTH, file.emonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, file.eday);
        calendar.set(Calendar.HOUR_OF_DAY, file.ehour);
        calendar.set(Calendar.MINUTE, file.eminute);
        calendar.set(Calendar.SECOND, file.esecond);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Length of the file in milliseconds, from its start to its end time.
     */
    public static long getDuration(TVideoFile file) {
        // For example, a start of 10:00:00 and an end of 10:05:30 on the same day give 330000; an
        // end earlier than the start gives a negative value.
        return toEndCalendar(file).getTimeInMillis() - toStartCalendar(file).getTimeInMillis();
    }
}
