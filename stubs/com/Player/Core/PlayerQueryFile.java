// Stand-in for the camera vendor's SDK: the search for recordings on a device. The stand-in
// device records all the time, one file per clock hour, so a search answers for the asked range
// with the hour files up to now. File names read "<device>_<channel>_<yyyyMMddHHmmss of start>".
// The hours take the record types in turn: Timed (1), Alarm (2), Manual (4); a search returns the
// files of the asked type (255 all).
package com.Player.Core;

import com.Player.Source.TDateTime;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class PlayerQueryFile {
    public static final int NPC_D_MON_FILE_CREATE_MODE_ALL = 0;
    static final long HOUR_MS = 3600000L;
    /** Size of one second of recording, in bytes, for recordings and their file sizes. */
    static final int BYTES_PER_SECOND = 1000;
    private static final int[] TYPES = {1, 2, 4};

    /** Recordings of a type (255 all) of the connection's device and channel that overlap [start, end]. */
    public static ArrayList<TVideoFile> QueryFiles(String connParams, TDateTime start, TDateTime end, int fileType) {
        ArrayList<TVideoFile> files = new ArrayList<>();
        TDevNodeInfor dev = TDevNodeInfor.changeToTDevNodeInfor(connParams, 0);
        if (dev == null || start == null || end == null) return files;
        String device = dev.pDevId.isEmpty() ? dev.pAddress : dev.pDevId;
        long from = toMillis(start), to = Math.min(toMillis(end), System.currentTimeMillis());
        for (long hour = from - from % HOUR_MS; hour < to; hour += HOUR_MS) {
            if (fileType != 255 && fileType != TYPES[(int) (hour / HOUR_MS % TYPES.length)]) continue;
            long fileEnd = Math.min(hour + HOUR_MS, System.currentTimeMillis());
            TVideoFile f = new TVideoFile();
            f.FileName = device + "_" + dev.iChNo + "_" + format(hour);
            f.nFileSize = (int) ((fileEnd - hour) / 1000 * BYTES_PER_SECOND);
            f.iCreateMode = NPC_D_MON_FILE_CREATE_MODE_ALL;
            setTimes(f, hour, fileEnd);
            files.add(f);
        }
        return files;
    }

    /** Start of a recording from its file name, or -1 when the name is not one of this device's. */
    static long startOf(String fileName) {
        int cut = fileName == null ? -1 : fileName.lastIndexOf('_');
        if (cut < 0) return -1;
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(fileName.substring(cut + 1)).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(millis);
    }

    static long toMillis(TDateTime t) {
        Calendar c = Calendar.getInstance();
        c.set(t.iYear, t.iMonth - 1, t.iDay, t.iHour, t.iMinute, t.iSecond);
        c.set(Calendar.MILLISECOND, t.iMinsecond);
        return c.getTimeInMillis();
    }

    static long startMillis(TVideoFile f) {
        Calendar c = Calendar.getInstance();
        c.set(f.syear, f.smonth - 1, f.sday, f.shour, f.sminute, f.ssecond);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static long endMillis(TVideoFile f) {
        Calendar c = Calendar.getInstance();
        c.set(f.eyear, f.emonth - 1, f.eday, f.ehour, f.eminute, f.esecond);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static void setTimes(TVideoFile f, long start, long end) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        f.syear = c.get(Calendar.YEAR);
        f.smonth = c.get(Calendar.MONTH) + 1;
        f.sday = c.get(Calendar.DAY_OF_MONTH);
        f.shour = c.get(Calendar.HOUR_OF_DAY);
        f.sminute = c.get(Calendar.MINUTE);
        f.ssecond = c.get(Calendar.SECOND);
        c.setTimeInMillis(end);
        f.eyear = c.get(Calendar.YEAR);
        f.emonth = c.get(Calendar.MONTH) + 1;
        f.eday = c.get(Calendar.DAY_OF_MONTH);
        f.ehour = c.get(Calendar.HOUR_OF_DAY);
        f.eminute = c.get(Calendar.MINUTE);
        f.esecond = c.get(Calendar.SECOND);
    }
}
