/*
 * Tests AlarmListAdapter on its own, with no activity or account. Each test builds AlarmMessage
 * objects and runs AlarmManager.fillAlarmDetails over them before building the adapter, then
 * inspects the row and header views it returns. All alarms name a device id that no list holds, so
 * rows fall back to the unknown-device name. Read marks go through DeviceDbService, the same store
 * the adapter reads when it renders.
 */
package com.taltalia.eye.alarm;

import android.content.Context;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.golite.eye.R;
import com.taltalia.eye.alarm.adapter.AlarmListAdapter;
import com.taltalia.eye.db.DeviceDbService;
import com.taltalia.eye.entity.AlarmMessage;
import com.taltalia.eye.publico.model.EditMode;
import com.taltalia.eye.service.AlarmManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.taltalia.eye.alarm.AlarmListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private AlarmListAdapter adapter(AlarmMessage... alarms) {
        List<AlarmMessage> list = new ArrayList<>(Arrays.asList(alarms));
        // Details are filled in before the adapter is built, because the adapter shows what this
        // step adds.
        AlarmManager.getInstance().fillAlarmDetails(list, ctx);
        return new AlarmListAdapter(ctx, list, EditMode.Normal);
    }

    private static AlarmMessage alarm(int event, String id, String time) {
        // The arguments are event code, alarm id, an empty field, 0, the time and a device id that
        // matches no device.
        return new AlarmMessage(event, id, "", 0, time, "no-such-device");
    }

    /** Each event code shows its label; an unknown code shows none. */
    @Test
    public void typeLabels() {
        // Codes and labels pair by index; 99 pairs with 0, which means an empty label is expected.
        int[] codes = {2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 21, 99};
        int[] labels = {R.string.channel_type3, R.string.ALARM_TYPE_VIDEO_BLIND, R.string.ALARM_TYPE_VIDEO_LOSS,
                R.string.channel_type4, R.string.ALARM_TYPE_VIDEO_CROSS, R.string.ALARM_TYPE_VIDEO_AREA,
                R.string.alarm_type_in, R.string.alarm_type_out, R.string.alarm_type_foget, R.string.alarm_type_pickup,
                R.string.alarm_type_move, R.string.alarm_type_face, R.string.alarm_type_loitering,
                R.string.alarm_type_forbidden_parking, R.string.alarm_type_gathering, 0};
        FrameLayout parent = new FrameLayout(ctx);
        for (int i = 0; i < codes.length; i++) {
            // A new adapter per code, each with its own alarm id, so rows do not share read marks.
            AlarmListAdapter a = adapter(alarm(codes[i], "t" + i, "2026-12-14 10:00:00"));
            assertEquals(labels[i] == 0 ? "" : ctx.getString(labels[i]), text(a.getView(0, null, parent), R.id.tv_alarmtype));
        }
    }

    /** Alarms of one day share a section and its header; the row shows the time of day; unknown devices are named so. */
    @Test
    public void groupedByDay() {
        AlarmListAdapter a = adapter(alarm(2, "g1", "2026-12-14 23:59:59"), alarm(2, "g2", "2026-12-14 00:00:00"),
                alarm(2, "g3", "2026-12-13 23:59:59"));
        // Two alarms at either end of the same day share one header id.
        assertEquals(a.getHeaderId(0), a.getHeaderId(1));
        // The earlier day's section gets the next header id, one higher.
        assertEquals(a.getHeaderId(1) + 1, a.getHeaderId(2));
        FrameLayout parent = new FrameLayout(ctx);
        assertEquals("2026-12-13", text(a.getHeaderView(2, null, parent), R.id.header));
        TextView time = a.getView(1, null, parent).findViewById(R.id.tv_time);
        // The row shows only the time part of the alarm's timestamp.
        assertEquals("00:00:00", time.getText().toString());
        assertEquals(ctx.getString(R.string.unKnow_device), text(a.getView(1, null, parent), R.id.tv_devname));
    }

    /** A read mark turns the row grey; deleting that alarm or clearing all drops the marks. */
    @Test
    public void readMarks() {
        DeviceDbService db = DeviceDbService.getInstance(ctx);
        AlarmMessage first = alarm(2, "r1", "2026-12-14 10:00:00");
        AlarmListAdapter a = adapter(first, alarm(3, "r2", "2026-12-14 11:00:00"));
        // The mark is stored after the adapter is built, but getView still draws row 0 grey, so
        // rows read the mark when they render.
        db.addAlarmSelect("r1");
        FrameLayout parent = new FrameLayout(ctx);
        assertEquals(0xffdfdfe1, ((TextView) a.getView(0, null, parent).findViewById(R.id.tv_time)).getCurrentTextColor());
        assertEquals(0xffff4242, ((TextView) a.getView(1, null, parent).findViewById(R.id.tv_time)).getCurrentTextColor());

        // Keyed by list position, 0 here.
        SparseArray<AlarmMessage> gone = new SparseArray<>();
        gone.put(0, first);
        a.removeAlarms(gone);
        assertEquals(1, a.getCount());
        // Removing an alarm also deletes its read mark.
        assertNull(db.getAlarmSelect("r1"));

        db.addAlarmSelect("r2");
        a.clearAlarms();
        assertEquals(0, a.getCount());
        // Clearing all alarms deletes every read mark as well.
        assertNull(db.getAlarmSelect("r2"));
    }
}
