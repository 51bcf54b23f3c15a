// Stand-in for the camera vendor's SDK: its date-time record, set to "now" when made.
package com.Player.Source;

import java.util.Calendar;

public class Date_Time {
    public int hour;
    public int minute;
    public int second;

    public Date_Time() {
        Calendar now = Calendar.getInstance();
        hour = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
        second = now.get(Calendar.SECOND);
    }
}
