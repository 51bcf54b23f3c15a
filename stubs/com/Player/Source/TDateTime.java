// Stand-in for the camera vendor's SDK: its date-time record (month 1-based).
package com.Player.Source;

import java.io.Serializable;

public class TDateTime implements Serializable {
    public int iYear;
    public int iMonth;
    public int iDay;
    public int iHour;
    public int iMinute;
    public int iSecond;
    public int iMinsecond;

}
