/*
 * Drives MainActivity's alarm page on the fixture's account. Alarms raised through
 * ClientCore.raiseAlarm show in lv_alarm under day headers, with unread rows drawn in 0xffff4242
 * and read ones in 0xffdfdfe1. The tests cover the side-menu badge, marking an alarm read, the row
 * dialog that hands off to live view, deletion, and search through SelectAlarmChannelActivity,
 * whose result code 202 filters the list. They also cover that screen's minute wheel. Alarms are
 * raised before openMain so the first load sees them; alarms raised later appear only after a
 * refresh. The text helper is shared with the other alarm tests.
 */
package com.taltalia.eye.alarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.golite.eye.R;
import com.taltalia.eye.App;
import com.taltalia.eye.db.DeviceDbService;
import com.taltalia.eye.device.view.SelectAlarmChannelActivity;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.config.AppState2;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.taltalia.eye.publico.event.AlarmNotifyEvent;
import com.taltalia.eye.publico.widget.XRefreshView.XRefreshView;
import com.taltalia.eye.publico.widget.stickyListHeaders.StickyListHeadersAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AlarmListTest extends AlarmFixture {

    /** The raised alarms by day, unread in red; pull to refresh; opening the page clears the badge. */
    @Test
    public void alarmPageListsRaisedAlarms() {
        // Event 2 on Yard's first channel and event 5 on Door; the assertions below expect the
        // Door alarm in row 0 and the Yard alarm in row 1.
        ClientCore.getInstance().raiseAlarm(channel1.getDeviceId(), 2, "");
        ClientCore.getInstance().raiseAlarm(door.getDeviceId(), 5, "");
        MainActivity main = openMain("ConfigFragment");
        // The event turns on the new-alarm mark at the end of the side menu's alarm row; index 2
        // of getCompoundDrawables is the right-hand drawable.
        EventBus.getDefault().post(new AlarmNotifyEvent(true));
        idle();
        assertNotNull(alarmMenuRow(main).getCompoundDrawables()[2]);

        main.switchFragment("AlarmFragment");
        idle();
        ListView list = main.findViewById(R.id.lv_alarm);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Door", text(row, R.id.tv_devname));
        // Event code 5 is labelled with channel_type4.
        assertEquals(main.getString(R.string.channel_type4), text(row, R.id.tv_alarmtype));
        assertEquals(0xffff4242, ((TextView) row.findViewById(R.id.tv_time)).getCurrentTextColor());
        row = list.getAdapter().getView(1, null, list);
        assertEquals("Yard", text(row, R.id.tv_devname));
        // For a DVR channel the device name is the DVR's and the channel name is the channel
        // entry's.
        assertEquals("Yard 1", text(row, R.id.tv_channelname));
        // Row 1's header; both alarms are from today, so it carries today's date.
        View header = ((StickyListHeadersAdapter) list.getAdapter()).getHeaderView(1, null, list);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), text(header, R.id.header));
        // the day header pinned at the list's top, measured as the list measures it, leaves the first row whole
        header.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(header.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        // If the first row started above the header's full height, the pinned header would cover
        // part of it.
        assertTrue(list.getChildAt(0).getTop() >= header.getMeasuredHeight());
        // Showing the alarm page has removed the menu mark that was set before the switch.
        assertNull(alarmMenuRow(main).getCompoundDrawables()[2]);

        // Raised after the page loaded, so it stays hidden until the refresh below; the count then
        // goes from 2 to 3.
        ClientCore.getInstance().raiseAlarm(channel2.getDeviceId(), 3, "");
        // the refresh a finished pull starts
        ((XRefreshView) main.findViewById(R.id.out_refreshview)).startRefresh();
        idle();
        assertEquals(3, list.getAdapter().getCount());
    }

    /** A tap on a row stores it as read and draws it grey. */
    @Test
    public void tapMarksAlarmRead() {
        String id = ClientCore.getInstance().raiseAlarm(channel1.getDeviceId(), 2, "");
        MainActivity main = openMain("AlarmFragment");
        ListView list = main.findViewById(R.id.lv_alarm);
        // Item click at position 0 with id 0, as the list would send it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // getAlarmSelect returns the id only for an alarm stored as read.
        assertEquals(id, DeviceDbService.getInstance(main).getAlarmSelect(id));
        // A fresh row view is taken so the colour reflects the stored read mark.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(0xffdfdfe1, ((TextView) row.findViewById(R.id.tv_time)).getCurrentTextColor());
    }

    /**
     * The row icon opens the dialog; live view is handed the alarm's device. (The live view
     * page itself, another area's, runs its timers from there on, so the looper is not run after.)
     */
    @Test
    public void rowIconOpensLiveViewOfAlarmDevice() {
        // Event 2 is labelled channel_type3, which the dialog text below shows in brackets after
        // the channel name.
        String id = ClientCore.getInstance().raiseAlarm(channel2.getDeviceId(), 2, "");
        MainActivity main = openMain("AlarmFragment");
        ListView list = main.findViewById(R.id.lv_alarm);
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_item_alarm_select).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Yard 2 [" + main.getString(R.string.channel_type3) + "]", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_alarmInfo));
        // Cleared first, so the assertion below shows the preview button set it.
        AppState.previewFromAlarm = false;
        dialog.findViewById(R.id.tv_dialog_alarm_previewFrg).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AppState.previewFromAlarm);
        // Opening the alarm this way also stores it as read.
        assertEquals(id, DeviceDbService.getInstance(main).getAlarmSelect(id));
    }

    /** An alarm of a device the app's device list does not hold opens neither live view nor playback. */
    @Test
    public void alarmOfUnknownDeviceOpensNoPlayer() {
        ClientCore.getInstance().raiseAlarm(door.getDeviceId(), 2, "");
        // Removed after raising but before the page opens, so the alarm points at a device the app
        // no longer lists.
        App.deviceMap.remove(door.getDeviceId());
        MainActivity main = openMain("AlarmFragment");
        ListView list = main.findViewById(R.id.lv_alarm);
        for (int button : new int[] {R.id.tv_dialog_alarm_previewFrg, R.id.tv_dialog_alarm_playBackFrg}) {
            // The dialog is reopened from the row icon for each button tried.
            list.getAdapter().getView(0, null, list).findViewById(R.id.img_item_alarm_select).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(text(dialog.getWindow().getDecorView(), R.id.tv_dialog_alarmInfo).startsWith(main.getString(R.string.unKnow_device)));
            dialog.findViewById(button).performClick();
            idle();
            // The alarm page still showing means no player page replaced it.
            assertFalse(main.getAlarmFragment().isHidden());
        }
    }

    /** A long press deletes one alarm after its confirm; the title button clears all. */
    @Test
    public void deleteOneThenClearAll() {
        String first = ClientCore.getInstance().raiseAlarm(channel1.getDeviceId(), 2, "");
        ClientCore.getInstance().raiseAlarm(door.getDeviceId(), 4, "");
        MainActivity main = openMain("AlarmFragment");
        ListView list = main.findViewById(R.id.lv_alarm);
        // The listener is called directly with a null view; position 1 is the Yard alarm, since
        // Door is row 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Door", text(list.getAdapter().getView(0, null, list), R.id.tv_devname));
        // Queried with no filters, the account still holds just the Door alarm.
        assertEquals(1, ClientCore.getInstance().queryAlarms("", 0, null, null).size());
        // Deleting the already removed alarm again returns false.
        assertFalse(ClientCore.getInstance().deleteAlarm(first));

        ((CommonTitleBar) main.getAlarmFragment().getView().findViewById(R.id.publico_titlebar)).getRightImageButton().performClick();
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, ClientCore.getInstance().queryAlarms("", 0, null, null).size());
        // The toast is checked after clearing all alarms.
        assertEquals(main.getString(R.string.delete_succeed), ShadowToast.getTextOfLatestToast());
    }

    /** The search button opens the channel selector; its result 202 filters the list, until the page is left. */
    @Test
    public void searchByChannelTimeAndType() {
        // Three alarms: channel2 with event 3, channel2 with event 2, channel1 with event 3. The
        // filter below (channel2, type 3, today) matches only the first.
        ClientCore.getInstance().raiseAlarm(channel2.getDeviceId(), 3, "");
        ClientCore.getInstance().raiseAlarm(channel2.getDeviceId(), 2, "");
        ClientCore.getInstance().raiseAlarm(channel1.getDeviceId(), 3, "");
        MainActivity main = openMain("AlarmFragment");
        main.findViewById(R.id.iv_search).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SelectAlarmChannelActivity.class.getName(), asked.getComponent().getClassName());
        // The selector is told it was opened from the alarm page.
        assertTrue(asked.getBooleanExtra("isFromAlarm", false));

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The result carries the chosen DeviceInfo list, the alarm type and a time window covering
        // all of today, as the selector returns them.
        Intent result = new Intent().putExtra("selectedDevices", new ArrayList<>(Arrays.asList(channel2)))
                .putExtra("fileType", 3).putExtra("startTime", f.format(new Date()) + " 00:00:00")
                .putExtra("endTime", f.format(new Date()) + " 23:59:59");
        // Code 202 is the one the alarm page treats as a search result.
        shadowOf(main).receiveResult(asked, 202, result);
        idle();
        ListView list = main.findViewById(R.id.lv_alarm);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Yard 2", text(row, R.id.tv_channelname));
        assertEquals(main.getString(R.string.ALARM_TYPE_VIDEO_BLIND), text(row, R.id.tv_alarmtype));

        // back on the page from another one: the whole list again, and a pull refreshes it
        main.switchFragment("ConfigFragment");
        main.switchFragment("AlarmFragment");
        idle();
        assertEquals(3, list.getAdapter().getCount());
        ClientCore.getInstance().raiseAlarm(door.getDeviceId(), 5, "");
        // A real drag gesture this time, instead of startRefresh; the new Door alarm raises the
        // count from 3 to 4.
        pullDown(main.findViewById(R.id.out_refreshview));
        assertEquals(4, list.getAdapter().getCount());
    }

    /**
     * The search's set-up: the first turn of the start time's minute wheel shows, and so does a turn
     * that ends between two rows, at the row the wheel settles on; the search takes it.
     */
    @Test
    public void firstTurnOfTimeWheelGoesIntoSearch() {
        // The search screen starts from these stored times; 10:09 gives the minute wheel room to
        // move down twice.
        AppState2.searchStartTime = "2025-03-04 10:09:00";
        AppState2.searchEndTime = "2025-03-05 10:00:00";
        MainActivity main = openMain("AlarmFragment");
        main.findViewById(R.id.iv_search).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        SelectAlarmChannelActivity search = Robolectric.buildActivity(SelectAlarmChannelActivity.class, asked).setup().get();
        search.findViewById(R.id.rb_starttime).performClick();
        idle();
        // The time picker's second child is taken as the minute wheel.
        android.widget.NumberPicker minutes = (android.widget.NumberPicker) ((ViewGroup) search.findViewById(R.id.timePicker)).getChildAt(1);
        // Three ninths of the wheel's height is one row.
        dragDown(minutes, 3);   // a slow drag one row down: 09 to 08
        assertEquals("2025-03-04 10:08:00", text(search.getWindow().getDecorView(), R.id.rb_starttime));
        // Two ninths is two thirds of a row; the wheel settles on the nearer row, one further
        // down.
        dragDown(minutes, 2);   // two thirds of a row: the wheel settles a row down, on 07
        assertEquals("2025-03-04 10:07:00", text(search.getWindow().getDecorView(), R.id.rb_starttime));

        search.findViewById(R.id.rl_channel).performClick();
        Intent pick = shadowOf(search).getNextStartedActivityForResult().intent;
        // Code 201 is the channel picker's result, carrying one channel.
        shadowOf(search).receiveResult(pick, 201, new Intent().putExtra("selectedDevices", new ArrayList<>(Arrays.asList(channel1))));
        search.findViewById(R.id.to_playback).performClick();
        // Starting the search sets the result that the alarm page reads, with the time last set on
        // the wheel.
        assertEquals(202, shadowOf(search).getResultCode());
        assertEquals("2025-03-04 10:07:00", shadowOf(search).getResultIntent().getStringExtra("startTime"));
    }

    /** A slow drag down by ninths of the wheel (a row is three), then the frames that let it settle. */
    public static void dragDown(android.widget.NumberPicker wheel, int ninths) {
        // The finger goes down at y 10 and moves to 40 before the measured drag. The drag length
        // is height times ninths divided by 9, in integer arithmetic; for a wheel 270 px high and
        // ninths 3, the last two points are at 130.
        int[] ys = {10, 40, 40 + wheel.getHeight() * ninths / 9, 40 + wheel.getHeight() * ninths / 9};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t0 = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            // Events two seconds apart keep the drag slow, so release does not start a fling.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 2000 * i, actions[i], 20, ys[i], 0));
        }
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms each, about one second. The root is drawn each frame because
        // View.draw calls computeScroll, which advances the wheel's scroller toward its resting
        // row.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            wheel.getRootView().draw(canvas);
        }
    }

    /** A finger drag down the page, far enough to refresh on release. */
    private static void pullDown(View page) {
        // Points in dp, scaled by density below: down at 10, then moves to 60 and 400, released at
        // 400.
        int[] ys = {10, 60, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t0 = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            // Events 100 ms apart; the final pull of 390 dp is what makes release refresh.
            page.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 100 * i, actions[i], 20, ys[i] * page.getResources().getDisplayMetrics().density, 0));
        }
        idle();
    }

    /**
     * Presses the positive button of the newest AlertDialog, then runs the looper so the action's
     * work completes.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Finds the alarm row by its title text and not by position; fails the test if no row has that
     * title.
     */
    public static CheckBox alarmMenuRow(MainActivity main) {
        ListView menu = main.findViewById(R.id.lv_menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            CheckBox box = menu.getAdapter().getView(i, null, menu).findViewById(R.id.main_cb_menu_title);
            if (box.getText().toString().equals(main.getString(R.string.alarmmanager_menu))) return box;
        }
        throw new AssertionError("no alarm menu item");
    }
}
