/*
 * Drives the playback page inside MainActivity. setUp opens it with switchFragment, and each test
 * picks channels and a time range by feeding a picker answer back through receiveResult, then
 * waits for each window's PlayerCore to reach player state 2 before acting. Player work runs on
 * worker threads while the Android clock stays paused, so waitFor alternates idling the main
 * looper with short real sleeps until a condition holds. Tests then touch the time shaft, the
 * window grid and the bottom menu, and read results from the page's player map, device map and
 * playback infos, all keyed by window index. Static fields on PlaybackPresenter, PlaybackState,
 * ClickUtil and PlaybackFragment outlive a test, so setUp resets the ones that would change the
 * next test's start.
 */
package com.taltalia.eye.playback;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.Player.Core.PlayerCore;
import com.golite.eye.R;
import com.qing.mvpart.util.ClickUtil;
import com.taltalia.eye.entity.AlarmMessage;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.PlayBackInfo;
import com.taltalia.eye.entity.PlayNode;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.playback.presenter.PlaybackPresenter;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.config.PlaybackState;
import com.taltalia.eye.publico.model.SearchParam;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeScaleShaft;
import com.taltalia.eye.time.DateTimeUtil;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The playback page's jobs, hosted in MainActivity as the drawer opens it, on the SDK stand-in.
 * The play-state loop sleeps with SystemClock.sleep on a worker thread: here that sleep waits for
 * real there, so the Android clock moves only as the test idles the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackJobsTest.WorkerSleep.class)
public class PlaybackJobsTest {
    /**
     * One hour in milliseconds. Range starts and expected positions are built from whole hours
     * before now.
     */
    private static final long HOUR = 3600000L;
    /**
     * The controller is kept so the picture test can pause and resume the activity around
     * delivering the picker answer.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> host;
    private MainActivity activity;
    /**
     * Reassigned by open when a test shows a fresh playback fragment, so later helpers act on the
     * newest page.
     */
    private PlaybackFragment page;
    /**
     * pick reads this when building the answer, so a test sets it before each pick.
     */
    private int fileType = 255;                              // the record type the picker answers

    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class WorkerSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // On the main looper, sleep advances the paused clock instantly, since a real wait
            // would not move Android time.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                advanceBy(Duration.ofMillis(millis));
            } else {
                // Worker threads sleep for real, capped at 50 ms, so a worker's 1000 ms wait takes
                // 50 ms of real time. The interrupt flag is restored so the worker's own loop can
                // still see it.
                try { Thread.sleep(Math.min(millis, 50)); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // The user allows what the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // External storage is reported as mounted; the snapshot test expects a saved-picture
        // toast.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        PlaybackPresenter.isPictureMode = false;
        PlaybackState.openedFromPreview = false;
        // Putting the static lastClickTime well in the past keeps a value left by an earlier test
        // from affecting the first click.
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", -100000L);
        host = Robolectric.buildActivity(MainActivity.class).setup();
        activity = host.get();
        activity.switchFragment("PlaybackFragment");
        // 100 ms lets the fragment transaction run, so findFragmentByTag finds the page.
        idle(100);
        page = (PlaybackFragment) activity.getSupportFragmentManager().findFragmentByTag("PlaybackFragment");
    }

    /**
     * Builds one channel whose connection string carries the device id and channel number. The
     * device id is id plus ch, so channel("dev1", 0) has id "dev10", the value the swap and jump
     * tests compare.
     */
    static DeviceInfo channel(String id, int ch) {
        DeviceInfo d = new DeviceInfo();
        PlayNode node = new PlayNode();
        node.connecParams = "DevId=" + id + ",DevIp=127.0.0.1,DevPort=34567,DevUser=admin,DevPwd=,DevChNo=" + ch
                + ",DevStreamNo=0,StreamAll=2,VendorId=1009";
        node.setName(id + " ch" + ch);
        node.setDeviceId(id + ch);
        d.setPlaynode(node);
        d.setDeviceId(id + ch);
        return d;
    }

    /** The user taps "+" in the title, and the picker answers as it does: code 200, channels, type, range. */
    private void pick(long start, long end, DeviceInfo... channels) {
        // Idles a second before tapping, as click does, so taps in a row are a second apart in
        // Android time.
        idle(1000);
        ((CommonTitleBar) page.getView().findViewById(R.id.publico_titlebar)).getRightImageButton().performClick();
        idle(500);
        // The picker request the page made is needed so receiveResult can route the answer back to
        // that request.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<DeviceInfo> list = new ArrayList<>();
        for (DeviceInfo c : channels) list.add(c);
        Intent answer = new Intent().putExtra("selectedDevices", list).putExtra("fileType", fileType)
                .putExtra("startTime", time(start)).putExtra("endTime", time(end));
        // receiveResult calls the page's onActivityResult with code 200 and the answer, which
        // starts the search.
        shadowOf(activity).receiveResult(asked, 200, answer);
        // Window i holds the i-th channel. Its PlayerCore exists only after the search opens it,
        // hence the null check before the state.
        for (int i = 0; i < channels.length; i++) {
            final int w = i;
            waitFor(() -> core(w) != null && core(w).PlayCoreGetCameraPlayerState() == 2);
        }
    }

    private PlayerCore core(int window) {
        // The player map is keyed by window. It holds null for a window with nothing opened or
        // after its player is removed.
        return page.getPlayerCores().getPlayerMap().get(window);
    }

    private long playedAt(int window) {
        // The value is treated as seconds since the epoch; multiplying by 1000 makes it comparable
        // with the millisecond times the tests build.
        return core(window).GetCurrentTime_Int() * 1000L;
    }

    static String time(long millis) {
        // Formats in the default time zone with Locale.US digits. This is the text form the picker
        // answer and AlarmMessage carry.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(millis);
    }

    static long hourStart(long millis) {
        // Rounds down on the epoch's hour grid: 3,900,000 gives 3,600,000. This matches the local
        // top of the hour only in zones offset by whole hours.
        return millis - millis % HOUR;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while pool threads do their work (about 6 s at least). */
    public static void waitFor(BooleanSupplier done) {
        // At most 300 rounds of 100 ms looper time plus 20 ms of real sleep, which is 30 s of
        // Android time. The real sleep gives pool threads a chance to run.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(100);
            // If the thread is interrupted, the loop returns at once without the final assertion.
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        // After the last round the condition is checked once more, and the test fails with "timed
        // out" if it still does not hold.
        assertTrue("timed out", done.getAsBoolean());
    }

    private void click(int id) {
        // Idles a second before the tap and 100 ms after it, so consecutive clicks are spread out
        // and their immediate effects have run.
        idle(1000);
        page.getView().findViewById(id).performClick();
        idle(100);
    }

    private static void touch(View v, int action, float x, float y, long at) {
        // Down time and event time are both at. Gesture handling reads the gaps between event
        // times for long press and double tap, so callers pass increasing times.
        MotionEvent e = MotionEvent.obtain(at, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    // Job 1: pick, search, the files show on the shaft, playback starts and stops at the range end.
    @Test
    public void searchShowsRecordingsPlaysAndStopsAtRangeEnd() {
        // The range starts ten minutes past the hour three hours ago and spans two hours. It
        // therefore touches three hour slots, which matches the three shaft entries, and the first
        // entry starts at the top of start's hour.
        long start = hourStart(System.currentTimeMillis()) - 3 * HOUR + 600000L;
        pick(start, start + 2 * HOUR, channel("dev1", 0));
        TimeScaleShaft shaft = page.getView().findViewById(R.id.scalePanel);
        waitFor(() -> shaft.getTimeShaftData() != null && shaft.getTimeShaftData().size() == 3);
        assertEquals(hourStart(start), shaft.getTimeShaftData().get(0).getStart().getTimeInMillis());
        // Playback begins at the range start, within a minute after it, even though the first
        // entry starts ten minutes earlier.
        assertTrue(playedAt(0) >= start && playedAt(0) < start + 60000L);
        idle(2 * HOUR);                                      // the recording plays on to the range's end
        // Two hours of Android time pass at once; waitFor then gives the worker's play loop real
        // time to notice the end.
        waitFor(() -> core(0).PlayCoreGetCameraPlayerState() == 4);
        // The device entry for window 0 must be marked stopped as well as its player.
        assertTrue(page.getPlayerCores().getDeviceMap().get(0).isStop());
    }

    // The record type reaches the device: an "Alarm" search finds other recordings than a "Timed" one.
    @Test
    public void alarmAndTimedSearchesFindDifferentRecordings() {
        long start = hourStart(System.currentTimeMillis()) - 4 * HOUR;
        TimeScaleShaft shaft = page.getView().findViewById(R.id.scalePanel);
        // Both searches use the same channel and the same range; only fileType differs, so a
        // different first recording start shows the type reached the device.
        fileType = 2;
        pick(start, start + 3 * HOUR - 1000, channel("dev1", 0));
        waitFor(() -> shaft.getTimeShaftData() != null && shaft.getTimeShaftData().size() == 1);
        long alarm = shaft.getTimeShaftData().get(0).getStart().getTimeInMillis();
        fileType = 1;
        pick(start, start + 3 * HOUR - 1000, channel("dev1", 0));
        // The same shaft is read after the second pick. Its single entry must start at a different
        // time from the first search's entry.
        waitFor(() -> shaft.getTimeShaftData().size() == 1 && shaft.getTimeShaftData().get(0).getStart().getTimeInMillis() != alarm);
    }

    // Job 1 with three channels: every window plays and follows its own state (playing, paused,
    // stopped at the range end), not only the selected one.
    @Test
    public void multiChannelSearchEachWindowFollowsItsState() {
        long start = hourStart(System.currentTimeMillis()) - 2 * HOUR;
        // Three channels, two of them on the same device, fill windows 0, 1 and 2 in order.
        pick(start, start + HOUR, channel("dev1", 1), channel("dev1", 3), channel("dev2", 0));
        String connecting = activity.getString(R.string.connecting);
        // The label holds the window's name followed by its state. Waiting until windows 1 and 2
        // no longer show connecting means both have a real state.
        waitFor(() -> !stateText(1).contains(connecting) && !stateText(2).contains(connecting));
        ViewGroup pager = page.getView().findViewById(R.id.gv_windows);
        // Cell 2 of the pager's first page. Tapping its centre selects window 2, so pause acts
        // only there.
        View cell2 = ((ViewGroup) pager.getChildAt(0)).getChildAt(2);
        tap(pager, cell2.getLeft() + cell2.getWidth() / 2f, cell2.getTop() + cell2.getHeight() / 2f);
        String pause = activity.getString(R.string.pause);
        click(R.id.menu_pause);
        waitFor(() -> stateText(2).endsWith(pause));
        // Window 1 still does not show paused, so each label follows its own window rather than
        // the selection.
        assertFalse(stateText(1).endsWith(pause));
        // The second pause click resumes window 2 so that all three windows can reach the range
        // end.
        click(R.id.menu_pause);
        idle(HOUR);                                          // each window plays on to the range's end
        for (int i = 0; i < 3; i++) {
            final int w = i;
            waitFor(() -> core(w).PlayCoreGetCameraPlayerState() == 4 && page.getPlayerCores().getDeviceMap().get(w).isStop());
        }
    }

    private String stateText(int window) {
        View cell = page.getPlayConfig().getCellLayouts().get(window);
        // The label sits in the cell's parent, next to the video cell returned by getCellLayouts.
        return ((android.widget.TextView) ((View) cell.getParent()).findViewById(R.id.device_name)).getText().toString();
    }

    // Job 2: dragging the shaft seeks the window's player; the zoom button cycles 60/30/5 minutes.
    @Test
    public void dragOnShaftSeeksAndZoomCycles() {
        long start = hourStart(System.currentTimeMillis()) - 4 * HOUR;
        pick(start, start + 3 * HOUR, channel("dev1", 0));
        TimeScaleShaft shaft = page.getView().findViewById(R.id.scalePanel);
        waitFor(() -> shaft.getTimeShaftData() != null);
        // The test assumes one hour spans 60 dp on the shaft at its starting scale. At density 1
        // that is 60 px, so dragging left by that amount moves the time forward one hour.
        float hourPx = 60 * activity.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        touch(shaft, MotionEvent.ACTION_DOWN, 300, 20, t);
        // The move and the up event come 5 s apart each, which makes this a slow drag.
        touch(shaft, MotionEvent.ACTION_MOVE, 300 - hourPx, 20, t + 5000);
        // The shaft is drawn once between the move and the up event, as the screen would draw
        // between touch events.
        shaft.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 100, android.graphics.Bitmap.Config.ARGB_8888)));
        touch(shaft, MotionEvent.ACTION_UP, 300 - hourPx, 20, t + 10000);
        // The seek lands near start plus one hour: from one minute before it to two minutes after
        // it.
        waitFor(() -> playedAt(0) >= start + HOUR - 60000L);
        assertTrue(playedAt(0) < start + HOUR + 120000L);

        Button zoom = page.getView().findViewById(R.id.scaleAdjustBtn);
        String minute = activity.getString(R.string.minute);
        // Each click steps the scale 60, 30, 5 and back to 60 minutes. The text is the number
        // followed by the localized minute string.
        zoom.performClick();
        assertEquals("30" + minute, zoom.getText().toString());
        zoom.performClick();
        assertEquals("5" + minute, zoom.getText().toString());
        zoom.performClick();
        assertEquals("60" + minute, zoom.getText().toString());
    }

    // Job 3: select a window, swap by drag, 1 <-> 4 windows by double tap, delete by drag upward.
    @Test
    public void windowsSelectSwapSwitchDelete() {
        long start = hourStart(System.currentTimeMillis()) - 2 * HOUR;
        // Window 0 gets dev10 and window 1 gets dev20.
        pick(start, start + HOUR, channel("dev1", 0), channel("dev2", 0));
        ViewGroup pager = page.getView().findViewById(R.id.gv_windows);
        ViewGroup grid = (ViewGroup) pager.getChildAt(0);
        View cell0 = grid.getChildAt(0), cell1 = grid.getChildAt(1);
        float x0 = cell0.getLeft() + cell0.getWidth() / 2f, y0 = cell0.getTop() + cell0.getHeight() / 2f;
        float x1 = cell1.getLeft() + cell1.getWidth() / 2f, y1 = cell1.getTop() + cell1.getHeight() / 2f;
        // Tapping window 1's centre makes it the focus position.
        tap(pager, x1, y1);
        assertEquals(1, page.getPlayConfig().getFocusPosition());

        drag(pager, x0, y0, x1, y1);            // long press on window 0, drop on window 1
        // After the drag the devices trade windows: dev20 is now in window 0 and dev10 in window
        // 1.
        assertEquals("dev20", page.getPlayerCores().getDeviceMap().get(0).getDeviceId());
        assertEquals("dev10", page.getPlayerCores().getDeviceMap().get(1).getDeviceId());

        long t = SystemClock.uptimeMillis();
        // Two 30 ms taps start 120 ms apart, within the double-tap timeout, so they count as a
        // double tap that switches the grid to one window.
        touch(pager, MotionEvent.ACTION_DOWN, x1, y1, t);
        touch(pager, MotionEvent.ACTION_UP, x1, y1, t + 30);
        touch(pager, MotionEvent.ACTION_DOWN, x1, y1, t + 120);
        touch(pager, MotionEvent.ACTION_UP, x1, y1, t + 150);
        idle(500);
        assertEquals(1, page.getPlayConfig().getWindowNum());
        // setWindowNum restores four windows, since the double tap is only checked in one
        // direction.
        page.setWindowNum(4);
        idle(500);

        // Window 1's player must be running again after the layout change before it is dragged
        // off.
        waitFor(() -> core(1) != null && core(1).PlayCoreGetCameraPlayerState() == 2);
        tap(pager, x1, y1);                     // a playing window may be dragged away
        // Dropping above the grid at y -50 removes the window: both its player and its device
        // entry must be gone.
        drag(pager, x1, y1, x1, -50);
        assertNull(core(1));
        assertNull(page.getPlayerCores().getDeviceMap().get(1));
    }

    private static void tap(View v, float x, float y) {
        // Events use the current uptime so they line up with the looper's clock, with 50 ms from
        // down to up.
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, x, y, t);
        touch(v, MotionEvent.ACTION_UP, x, y, t + 50);
        idle(500);
    }

    private static void drag(View v, float x, float y, float toX, float toY) {
        touch(v, MotionEvent.ACTION_DOWN, x, y, SystemClock.uptimeMillis());
        // Holding past the long-press timeout before moving turns the gesture into a window drag
        // instead of a tap.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        touch(v, MotionEvent.ACTION_MOVE, toX, toY, SystemClock.uptimeMillis());
        touch(v, MotionEvent.ACTION_UP, toX, toY, SystemClock.uptimeMillis());
        // A second after the drop lets the swap or removal finish.
        idle(1000);
    }

    // Job 4: pause/resume, snapshot, record, sound, stop all, from the bottom menu.
    @Test
    public void bottomMenuPauseSnapshotRecordSoundStop() {
        long start = hourStart(System.currentTimeMillis()) - 2 * HOUR;
        pick(start, start + HOUR, channel("dev1", 0));
        click(R.id.menu_pause);
        // Pause sets IsPausing on the window's player, and the second click clears it.
        assertTrue(core(0).IsPausing);
        click(R.id.menu_pause);
        assertFalse(core(0).IsPausing);
        click(R.id.menu_capture);
        // The snapshot reports its result by toast, with the saved-picture string as the text.
        assertEquals(activity.getString(R.string.pic_saved), ShadowToast.getTextOfLatestToast());
        click(R.id.menu_record);
        // GetIsSnapVideo reflects recording; the second click stops it.
        assertTrue(core(0).GetIsSnapVideo());
        click(R.id.menu_record);
        assertFalse(core(0).GetIsSnapVideo());
        click(R.id.menu_sound);                              // the audio opens on the pool's thread
        // The voice flag changes only after the pool thread runs, hence waitFor rather than an
        // immediate assert.
        waitFor(() -> !core(0).GetIsVoicePause());
        click(R.id.menu_close);
        // Stop all must empty the player map, removing every window's player.
        waitFor(() -> page.getPlayerCores().getPlayerMap().isEmpty());
    }

    // Job 5: forward and rewind speeds from the popup list; the badge shows on the button.
    @Test
    public void speedFromPopupShowsBadge() {
        long start = hourStart(System.currentTimeMillis()) - 2 * HOUR;
        pick(start, start + HOUR, channel("dev1", 0));
        click(R.id.playback_iv_menu_forward_speed);
        // The speed popup is a dialog that appears after the click. Row 4 of its list is expected
        // to give the x16 badge.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        chooseSpeed(4);
        waitFor(() -> "x16".equals(badge(R.id.playback_iv_menu_forward_speed)));
        // getSpeed(0) reports the mode window 0 now uses after choosing a forward speed.
        assertEquals(1, page.getPlayerCores().getSpeed(0).getMode());
        click(R.id.playback_iv_menu_rewind_speed);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        chooseSpeed(2);
        waitFor(() -> "x2".equals(badge(R.id.playback_iv_menu_rewind_speed)));
        // Choosing a rewind speed clears the forward badge to an empty string, so only one
        // direction shows a speed.
        assertEquals("", badge(R.id.playback_iv_menu_forward_speed));
    }

    private void chooseSpeed(int row) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.publico_lv_list);
        // getView builds the row view that performItemClick passes to the listener; the position
        // and the id are both row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle(100);
    }

    private String badge(int id) {
        // badgeText is read by reflection from the speed button.
        return ReflectionHelpers.getField(page.getView().findViewById(id), "badgeText");
    }

    // Job 6: jump to live view of the channel; opened from live view it searches today; after
    // leaving by the drawer, an alarm's playback searches from a minute before the alarm.
    @Test
    public void liveViewJumpsAndAlarmSearch() {
        long start = hourStart(System.currentTimeMillis()) - 2 * HOUR;
        pick(start, start + HOUR, channel("dev1", 0));
        // Jumping to live view opens PreviewFragment with the current channel as the first entry
        // of its devicelist argument.
        click(R.id.playback_iv_menu_jump_preview);
        idle(500);
        PreviewFragment live = (PreviewFragment) activity.getSupportFragmentManager().findFragmentByTag("PreviewFragment");
        List<DeviceInfo> shown = (List<DeviceInfo>) live.getArguments().getSerializable("devicelist");
        assertEquals("dev10", shown.get(0).getDeviceId());

        // Live view opens playback of its channel, as PreviewPresenter.openPlayback does.
        PlaybackState.openedFromPreview = true;
        // With openedFromPreview set, opening with today's SearchParam must search from today's
        // midnight.
        page = open("searchParam", SearchParam.getTodaySearchTimeInstance());
        waitFor(() -> page.getPlayerCores().getPlayBackInfos().get(0) != null);
        PlayBackInfo today = page.getPlayerCores().getPlayBackInfos().get(0);
        // Only the date part of now is compared, so the check holds at any time of day.
        assertEquals(time(System.currentTimeMillis()).substring(0, 10) + " 00:00:00", time(DateTimeUtil.toMillis(today.getStartTime())));

        // The user leaves by the drawer; later an alarm opens playback.
        activity.switchFragment("DeviceManageFragment");
        idle(500);
        // The alarm is half an hour into the range, so the expected search start is start plus 30
        // minutes minus one minute.
        long alarm = start + 1800000L;
        page = open("messageInfo", new AlarmMessage(1, "a1", "", 0, time(alarm), "dev10"));
        waitFor(() -> page.getPlayerCores().getPlayBackInfos().get(0) != null);
        assertEquals(alarm - 60000L, DateTimeUtil.toMillis(page.getPlayerCores().getPlayBackInfos().get(0).getStartTime()));
    }

    private static java.util.Calendar cal(long millis) {
        // A Calendar in the default zone, the type onTimeChanged takes, as a shaft drag would hand
        // it.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    // Seek rules: by time a drag is kept within the range (past its end: 2 s before it); by file a
    // time in a later file plays that file from the offset, and at a file's end the next follows.
    @Test
    public void seekLimitsAndNextFile() {
        long start = hourStart(System.currentTimeMillis()) - 4 * HOUR;
        pick(start, start + 3 * HOUR, channel("dev1", 0));
        // A time two hours past the range end is clamped. Playback lands within 4 s before the
        // end, which is the 2 s margin plus a little for the player clock.
        page.onTimeChanged(cal(start + 5 * HOUR));
        waitFor(() -> playedAt(0) >= start + 3 * HOUR - 4000L);
        // A time before the range plays from the range start, within a minute after it.
        page.onTimeChanged(cal(start - HOUR));
        waitFor(() -> playedAt(0) < start + 60000L);

        page.getPlayerCores().getAbilityChannel(0).setAbilityData(new byte[]{32, 0, 0, 0});   // no play by time
        // When seeking by file, a time 70 minutes into the hour-aligned range lies in the second
        // file, index 1. Playback starts ten minutes into that file.
        page.onTimeChanged(cal(start + HOUR + 600000L));
        waitFor(() -> playedAt(0) >= start + HOUR + 600000L && playedAt(0) < start + HOUR + 660000L);
        assertEquals(1, page.getPlayerCores().getPlayBackInfos().get(0).getFileIndex());
        // Three seconds before file 1 ends, playback must run on into file index 2, past start
        // plus two hours.
        page.onTimeChanged(cal(start + 2 * HOUR - 3000L));
        waitFor(() -> page.getPlayerCores().getPlayBackInfos().get(0).getFileIndex() == 2
                && core(0).PlayCoreGetCameraPlayerState() == 2 && playedAt(0) >= start + 2 * HOUR);
    }

    // Job 7: picture mode shows the device's stored pictures per window; next, previous, pause.
    @Test
    public void pictureModeSlideshow() {
        idle(1000);
        // The photo button turns on picture mode, a static flag on PlaybackPresenter that setUp
        // turns off.
        page.getView().findViewById(R.id.playback_rb_photo).performClick();
        idle(500);
        assertTrue(PlaybackPresenter.isPictureMode);
        long start = hourStart(System.currentTimeMillis()) - 4 * HOUR;
        ((CommonTitleBar) page.getView().findViewById(R.id.publico_titlebar)).getRightImageButton().performClick();
        idle(500);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The answer is delivered while the activity is paused and is followed by resume, the
        // order in which a closing picker returns.
        host.pause();
        ArrayList<DeviceInfo> list = new ArrayList<>();
        list.add(channel("dev1", 0));
        shadowOf(activity).receiveResult(asked, 200, new Intent().putExtra("selectedDevices", list)
                .putExtra("fileType", 255).putExtra("startTime", time(start)).putExtra("endTime", time(start + 3 * HOUR)));
        host.resume();
        // loadedMap, picIndexes and pausedMap are static maps keyed by window. This waits until
        // window 0 reports its pictures loaded.
        waitFor(() -> PlaybackFragment.loadedMap.get(0));
        idle(1000);
        page.getView().findViewById(R.id.playback_iv_menu_next_photo).performClick();
        // Next moves window 0's picture index from 0 to 1 and also pauses the slideshow.
        assertEquals(1, (int) PlaybackFragment.picIndexes.get(0));
        assertTrue(PlaybackFragment.pausedMap.get(0));
        idle(1000);
        page.getView().findViewById(R.id.playback_iv_menu_pre_photo).performClick();
        // Previous steps the index back to 0.
        assertEquals(0, (int) PlaybackFragment.picIndexes.get(0));
        click(R.id.menu_pause);
        // Pause in the bottom menu toggles the slideshow back to running.
        assertFalse(PlaybackFragment.pausedMap.get(0));
    }

    private PlaybackFragment open(String key, java.io.Serializable value) {
        // Builds a fresh fragment with dev10 in devicelist and one extra argument under the given
        // key, shows it through switchToPlayback in place of the current page, and returns it so
        // the test can follow the new page.
        PlaybackFragment f = new PlaybackFragment();
        Bundle args = new Bundle();
        ArrayList<DeviceInfo> list = new ArrayList<>();
        list.add(channel("dev1", 0));
        args.putSerializable("devicelist", list);
        args.putSerializable(key, value);
        f.setArguments(args);
        activity.switchToPlayback(f);
        idle(500);
        return f;
    }
}
