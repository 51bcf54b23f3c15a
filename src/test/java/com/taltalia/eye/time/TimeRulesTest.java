/*
 * Checks the conversions the playback timeline relies on: device date-time records to Calendar and
 * milliseconds with one-based months, and recorded time regions to the bars TimeScaleShaft draws
 * at two zoom levels. The helpers at() and file() build inputs in the default time zone, all on
 * the last day of a year. drawRegions() sets the static tick count, lays the shaft out 600 by 100
 * pixels with noon at its centre and captures the drawn bars through a Canvas that overrides
 * drawRect. The zoom test puts the static tick count back to 1 when it ends.
 */
package com.taltalia.eye.time;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.golite.eye.R;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeRegion;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeScaleShaft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 2's rules: device times to Calendar/millis, and the recorded regions the time shaft draws. */
@RunWith(RobolectricTestRunner.class)
public class TimeRulesTest {

    /**
     * Builds a Calendar in the default time zone from a one-based month; clear() comes first so no
     * milliseconds or other fields of the current time remain, which lets getTimeInMillis() be
     * compared exactly.
     */
    static Calendar at(int y, int mo, int d, int h, int mi, int s) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months are zero-based, so mo 3 becomes 2, Calendar.MARCH.
        c.set(y, mo - 1, d, h, mi, s);
        return c;
    }

    /**
     * A recording whose start and end fall on the same fixed day, with the given times and create
     * mode; values are not range-checked, so a caller can pass second 60.
     */
    static TVideoFile file(int h1, int m1, int s1, int h2, int m2, int s2, int mode) {
        TVideoFile f = new TVideoFile();
        f.syear = f.eyear = 2026; f.smonth = f.emonth = 12; f.sday = f.eday = 31;
        f.shour = h1; f.sminute = m1; f.ssecond = s1; f.ehour = h2; f.eminute = m2; f.esecond = s2;
        f.iCreateMode = mode;
        return f;
    }

    @Test
    public void deviceTimesConvertWithOneBasedMonths() {
        // iMinsecond must be added as milliseconds: the expected value is the calendar time plus 5
        // ms.
        TDateTime t = new TDateTime();
        t.iYear = 2026; t.iMonth = 3; t.iDay = 1; t.iHour = 10; t.iMinute = 20; t.iSecond = 30; t.iMinsecond = 5;
        assertEquals(at(2026, 3, 1, 10, 20, 30).getTimeInMillis() + 5, DateTimeUtil.toMillis(t));
        // iMonth 3 must land on Calendar.MARCH, whose value is 2.
        assertEquals(Calendar.MARCH, DateTimeUtil.toCalendar(t).get(Calendar.MONTH));

        // The start is 23:59:60 on the year's last day; a lenient Calendar turns it into 00:00:00
        // on the first day of the next year, so month and year both change, while the end at
        // 23:59:59 stays in December.
        TVideoFile f = file(23, 59, 60, 23, 59, 59, 2);   // second 60 rolls into the next minute
        assertEquals(at(2027, 1, 1, 0, 0, 0).getTimeInMillis(), TimeShaftUtil.toStartCalendar(f).getTimeInMillis());
        assertEquals(Calendar.DECEMBER, TimeShaftUtil.toEndCalendar(f).get(Calendar.MONTH));
        // 10:00 to 11:00 is 60 × 60 × 1000 = 3,600,000 ms.
        assertEquals(3600000L, TimeShaftUtil.getDuration(file(10, 0, 0, 11, 0, 0, 0)));

        // The region keeps the file's end time and takes the create mode, 3, as its type.
        TimeRegion r = TimeShaftUtil.createTimeShaft(file(10, 0, 0, 11, 0, 0, 3));
        assertEquals(at(2026, 12, 31, 11, 0, 0).getTimeInMillis(), r.getEnd().getTimeInMillis());
        assertEquals(3, r.getType());
        // With no file, start and end need only agree within 1000 ms, and the type is 0.
        TimeRegion reset = TimeShaftUtil.createTimeShaft(null);
        assertEquals(reset.getStart().getTimeInMillis(), reset.getEnd().getTimeInMillis(), 1000);
        assertEquals(0, reset.getType());
    }

    /** Drawn rectangles (left, right, colour) of the regions, with the centre line at 12:00. */
    private List<float[]> drawRegions(TimeScaleShaft shaft, List<TimeRegion> regions, int ticksPerHour) {
        // ticksPerHour is static, so it is set before setData and drawing, and the zoom test
        // restores it when it ends.
        AppState2.ticksPerHour = ticksPerHour;
        shaft.setData(regions, at(2026, 12, 31, 12, 0, 0));
        // With a 600-pixel width, the centre time 12:00 falls at x = 300.
        shaft.layout(0, 0, 600, 100);
        final List<float[]> rects = new ArrayList<>();
        shaft.draw(new Canvas(Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float l, float t, float r, float b, Paint p) {
                // Anything 90 pixels or taller, such as a full-height fill, and anything 2 pixels
                // or thinner is left out, so the list holds only bars of middle height, in drawing
                // order.
                if (b - t > 2 && b - t < 90) rects.add(new float[]{l, r, p.getColor()});
            }
        });
        return rects;
    }

    /**
     * Resolves a colour resource to its ARGB int, to compare with the colour stored in each
     * captured rectangle.
     */
    private int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    @Test
    public void regionsSitWhereTheirTimesAreAtEachZoom() {
        TimeScaleShaft shaft = new TimeScaleShaft(Robolectric.buildActivity(android.app.Activity.class).get(), null);
        // Each tick spans 60 dp, that is 60 × density pixels; it is named hour because at one tick
        // per hour it covers an hour.
        float hour = 60 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        List<TimeRegion> regions = Arrays.asList(
                new TimeRegion(at(2026, 12, 31, 11, 30, 0), at(2026, 12, 31, 12, 0, 0), 1),
                new TimeRegion(at(2026, 12, 31, 12, 0, 0), at(2026, 12, 31, 12, 15, 0), 2));
        // At one tick per hour, 11:30 to 12:00 spans half a tick, from 300 − hour/2 to 300, and
        // 12:00 to 12:15 a quarter, ending at 300 + hour/4.
        List<float[]> rects = drawRegions(shaft, regions, 1);   // 60 min per tick
        assertEquals(2, rects.size());
        assertEquals(300 - hour / 2, rects.get(0)[0], 0.5);
        assertEquals(300, rects.get(0)[1], 0.5);
        // Type 1 is drawn in the alarm colour, type 2 in the manual colour.
        assertEquals(color(R.color.playback_scale_shaft_time_region_alarm), (int) rects.get(0)[2]);
        assertEquals(300 + hour / 4, rects.get(1)[1], 0.5);
        assertEquals(color(R.color.playback_scale_shaft_time_region_manual), (int) rects.get(1)[2]);

        // At 5 minutes per tick the 15-minute region ends 3 ticks right of centre, while the
        // 30-minute region would begin 6 ticks left of it.
        rects = drawRegions(shaft, regions, 12);                // 5 min per tick: 15 min = 3 ticks
        assertEquals(0, rects.get(0)[0], 0.5);                  // starts before the view: drawn from its left edge
        assertEquals(300 + 3 * hour, rects.get(1)[1], 0.5);

        // A region that ended before the visible span is not drawn.
        rects = drawRegions(shaft, Arrays.asList(new TimeRegion(at(2026, 12, 31, 1, 0, 0), at(2026, 12, 31, 2, 0, 0), 3)), 12);
        // 01:00 to 02:00 ends ten hours before noon, far outside the span a 600-pixel view shows
        // at 5 minutes per tick, so no bar is drawn.
        assertTrue(rects.isEmpty());
        // Restores the static tick count so tests that draw the shaft later start from one tick
        // per hour.
        AppState2.ticksPerHour = 1;
    }
}
