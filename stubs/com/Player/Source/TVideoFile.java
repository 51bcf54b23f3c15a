// Stand-in for the camera vendor's SDK: one recording file on a device (months 1-based).
package com.Player.Source;

import java.io.Serializable;

public class TVideoFile implements Serializable {
    public String FileName;
    public int nFileSize;
    public int iCreateMode;
    public int syear, smonth, sday, shour, sminute, ssecond;
    public int eyear, emonth, eday, ehour, eminute, esecond;

}
