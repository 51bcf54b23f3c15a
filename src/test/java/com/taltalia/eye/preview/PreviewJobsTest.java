/*
 * Robolectric tests that drive PreviewFragment, the live view, through its user jobs. Each test
 * builds the fragment in a bare FragmentActivity or inside MainActivity and waits for players that
 * start on worker pools. It then drives the grid with synthetic touches and the bottom menu with
 * clicks, and asserts on the presenter's window model, device map and player map and on fields of
 * each PlayerCore. Timing rests on two clocks: the main looper's paused clock, moved by idle, and
 * real wall time that worker threads sleep through, given by settle. The static click guards are
 * reset before each test. Some tests also set the "player.lan.devices" system property or add to
 * DeviceNodeManager.deviceNodes, and must clear them at the end.
 */
package com.taltalia.eye.preview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDevNodeInfor;
import com.golite.eye.R;
import com.taltalia.eye.alarm.AlarmListTest;
import com.taltalia.eye.device.DeviceManageTest;
import com.taltalia.eye.device.view.AddDeviceActivity;
import com.taltalia.eye.device.view.SelectChannelActivity;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.PlayNode;
import com.taltalia.eye.entity.PlayWindow;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.play.helper.PlayCellUtils;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.remote.api.CoreApi;
import com.taltalia.eye.service.PlayerUtils;
import com.taltalia.eye.utils.DeviceNodeManager;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.widget.playwindow.DragDropGrid;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static com.taltalia.eye.device.DeviceManageTest.signIn;
import static com.taltalia.eye.playback.PlaybackJobsTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The RealSleepClock shadow replaces SystemClock for every test in this class, so all helpers
 * below share its split behaviour.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewJobsTest.RealSleepClock.class)
public class PreviewJobsTest {

    /**
     * The play-state loop and the stop queue pace themselves with SystemClock.sleep on worker
     * threads; under Robolectric that only moves the clock, so they would flood the main thread.
     * Here worker threads really sleep; the main thread's clock moves as before.
     */
    @Implements(SystemClock.class)
    public static class RealSleepClock extends ShadowPausedSystemClock {
        /**
         * Dispatches on the calling thread's looper. On the main thread the paused clock jumps
         * ahead by ms, so posted tasks due within ms become runnable at the next idle. Any other
         * thread blocks in wall time, so a background loop calling sleep(500) really waits half a
         * second between passes.
         */
        @Implementation
        protected static void sleep(long ms) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
            } else {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so a loop that checks it can end; the sleep
                    // simply returns early.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Runs before every test, because the guards outlive a test while the looper and clock they
     * were timed against do not.
     */
    @Before
    public void tapsAllowed() throws Exception {
        // butterknife re-enables taps from a posted task, and the fast-tap guard is static: a test's
        // looper and clock are dropped with them
        java.lang.reflect.Field taps = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        // setAccessible lets reflection write the field whatever its declared access; set(null, …)
        // works because the field is static.
        taps.setAccessible(true);
        taps.set(null, true);
        // Calls the static fast-click guard once at the start of each test, before any test click
        // runs against it.
        com.qing.mvpart.util.ClickUtil.isFastClick(0);
    }

    /** Lets the worker loops run a pass, then runs the main thread up to the given time. */
    static void settle(long ms) {
        // The 1200 ms real sleep gives the worker threads, which now sleep for real, time to run
        // at least one pass. Only then are their posted results drained on the main thread. For
        // example, settle(400) waits 1.2 s of wall time, then runs main-thread tasks due within
        // the next 400 ms of the paused clock.
        try {
            Thread.sleep(1200);
        } catch (InterruptedException e) {
            // An interrupt here fails the test instead of letting it go on with half-settled
            // state.
            throw new RuntimeException(e);
        }
        idle(ms);
    }

    /**
     * Builds one channel entry on device "dev1": the name becomes the cell's label and ch is both
     * dev_ch_no and the channel inside the connection string.
     */
    static DeviceInfo channel(String name, int ch) {
        PlayNode node = new PlayNode();
        node.setName(name);
        node.dev_ch_no = ch;
        node.connecParams = TDevNodeInfor.toConnParams("dev1", "127.0.0.1", 5800, "admin", "", ch, 0, 3, 0);
        return new DeviceInfo(node);
    }

    /**
     * Channels are named cam0 … cam(n-1) on channel numbers 0 … n-1, so window i starts with
     * channel i.
     */
    static PreviewFragment open(int channels) {
        ArrayList<DeviceInfo> list = new ArrayList<>();
        for (int i = 0; i < channels; i++) list.add(channel("cam" + i, i));
        return open(list);
    }

    /**
     * The list reaches the fragment only through its "devicelist" argument. commitNow attaches it
     * to the activity's content view at once, so its views and presenter exist on return. idle(0)
     * then runs tasks already posted, without moving the clock.
     */
    static PreviewFragment open(ArrayList<DeviceInfo> list) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("devicelist", list);
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "PreviewFragment").commitNow();
        idle(0);
        return fragment;
    }

    /**
     * Runs every main-looper task due within ms, advancing the paused clock by that much; idle(0)
     * runs only what is already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View cell(PreviewFragment f, int index) {
        // Index is the window's position across all pages, not the position on the current page.
        return f.getGridView().getGridChild(index);
    }

    static PlayerCore core(PreviewFragment f, int index) {
        // The player map is keyed by window index and can hold null until a player has been
        // created for that window.
        return f.getPresenter().getDeviceProvider().getPlayerMap().get(index);
    }

    /** Waits until the window's player plays: players start on the app's pools. */
    static void plays(PreviewFragment f, int index) {
        // Checks for null first, because the map entry appears only once the player exists. A
        // player state of 2 is the playing state that the tests below assert.
        waitFor(() -> core(f, index) != null && core(f, index).PlayCoreGetCameraPlayerState() == 2);
    }

    static String label(PreviewFragment f, int index) {
        // The device_name text holds the channel name together with status text such as connecting
        // or connect_fail, so callers test with contains.
        return ((TextView) cell(f, index).findViewById(R.id.device_name)).getText().toString();
    }

    /** A view of the bottom menu. */
    static View menu(PreviewFragment f, int id) {
        // Takes the first child fragment as the bottom menu; another child fragment added before
        // it would make every menu lookup miss.
        return f.getChildFragmentManager().getFragments().get(0).getView().findViewById(id);
    }

    static void click(PreviewFragment f, int id) {
        idle(1000); // past the fast-click guard
        menu(f, id).performClick();
        // Runs the work the click posted, without moving the clock.
        idle(0);
    }

    /** A finger on the grid: down on one cell, up on another (same cell = tap, after a hold = drag). */
    static void touch(PreviewFragment f, int from, int to, boolean hold, float upY) {
        // Coordinates are cell centres in the grid's own frame. Both events carry the same down
        // time t, so the grid sees a single gesture.
        DragDropGrid grid = f.getGridView().getGrid();
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        float ax = a.getLeft() + a.getWidth() / 2f, ay = a.getTop() + a.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
        // Holding 1000 ms of paused clock between down and move passes the long-press timeout,
        // which turns the gesture into a drag; without hold, down and up on one cell make a tap.
        if (hold) idle(1000);
        // A non-zero upY replaces the release height. For example, -50 lifts the finger above the
        // grid, which job2 uses to remove a window's channel.
        float bx = b.getLeft() + b.getWidth() / 2f, by = upY != 0 ? upY : b.getTop() + b.getHeight() / 2f;
        long u = SystemClock.uptimeMillis();
        // Only a drag sends a move, so a tap reaches the grid as down and up alone.
        if (hold) grid.dispatchTouchEvent(MotionEvent.obtain(t, u, MotionEvent.ACTION_MOVE, bx, by, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, u, MotionEvent.ACTION_UP, bx, by, 0));
        idle(0);
    }

    @Test
    public void job1ChannelsPlayLiveWithStateSpinnerAndRefresh() {
        ArrayList<DeviceInfo> list = new ArrayList<>();
        list.add(channel("cam0", 0));
        list.add(channel("cam1", 1));
        list.get(1).getPlaynode().connecParams = "DevId=dev1,DevChNo=1"; // no stream: the SDK cannot connect
        PreviewFragment f = open(list);
        // After settle(0) the worker loop has run but the main clock has not moved, so window 0
        // still shows the spinner and the connecting label.
        settle(0);
        assertNotNull(cell(f, 0).findViewById(R.id.progressbarid));
        assertTrue(label(f, 0).contains(f.getString(R.string.connecting)));
        // Moving the main clock 400 ms, then draining once more, lets the play-state loop report
        // playing and remove the spinner.
        settle(400);
        settle(0);
        assertEquals(2, core(f, 0).PlayCoreGetCameraPlayerState());
        assertNull(cell(f, 0).findViewById(R.id.progressbarid));
        // A channel that cannot connect shows the failure and the refresh button.
        assertTrue(label(f, 1).contains(f.getString(R.string.connect_fail)));
        assertNotNull(cell(f, 1).findViewById(R.id.refreshid));
    }

    @Test
    public void job2SplitPageSelectSwapDeletePlayAllStopAll() {
        PreviewFragment f = open(6);
        // Six channels open in the nine-window split.
        assertEquals(9, f.getPresenter().getWindowModel().getWindowNum());
        ((RadioButton) menu(f, R.id.bt_four)).setChecked(true);
        idle(400);
        assertEquals(4, f.getPresenter().getWindowModel().getWindowNum());
        // Six channels in the four-window split fill two pages of four cells, so the grid holds 8
        // children and 8 / 4 = 2.
        assertEquals(2, f.getGridView().getGrid().getChildCount() / 4);
        settle(400);
        // A tap on cell 2 moves the focus there, and the presenter's current player becomes that
        // window's player.
        touch(f, 2, 2, false, 0);
        assertEquals(2, f.getPresenter().getWindowModel().getFocusPosition());
        assertSame(core(f, 2), f.getPresenter().getPlayerCore());
        DeviceInfo second = f.getPresenter().getDeviceProvider().getDeviceMap().get(1);
        // A held drag from cell 1 to cell 3 moves the channel that was in window 1 into window 3.
        touch(f, 1, 3, true, 0);
        assertSame(second, f.getPresenter().getDeviceProvider().getDeviceMap().get(3));
        settle(400);
        settle(0);
        click(f, R.id.bt_all_close);                         // the players stop and start on pool threads
        // Both conditions are awaited, because the player state and the swap of the stop and play
        // buttons come from different threads.
        waitFor(() -> core(f, 0).PlayCoreGetCameraPlayerState() != 2 && menu(f, R.id.bt_all_play).getVisibility() == View.VISIBLE);
        click(f, R.id.bt_all_play);
        waitFor(() -> core(f, 0).PlayCoreGetCameraPlayerState() == 2 && menu(f, R.id.bt_all_close).getVisibility() == View.VISIBLE);
        touch(f, 2, 2, false, 0);
        // A tap focuses window 2, then a held drag released above the grid removes its channel,
        // leaving that map entry null.
        touch(f, 2, 2, true, -50);
        assertNull(f.getPresenter().getDeviceProvider().getDeviceMap().get(2));
    }

    /**
     * Grants the storage and audio permissions that capture, recording and talk ask for, opens n
     * playing channels and taps window 0 so it is focused.
     */
    static PreviewFragment playing(int channels) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        PreviewFragment f = open(channels);
        settle(400);
        settle(0);
        touch(f, 0, 0, false, 0);
        return f;
    }

    static int files(String dir) {
        // listFiles returns null for a directory that does not exist yet, which counts as zero
        // files.
        File[] list = new File(dir).listFiles();
        return list == null ? 0 : list.length;
    }

    @Test
    public void job3SnapshotRecordSoundTalk() {
        PreviewFragment f = playing(1);
        String images = PlayerUtils.getImagePath(f.getActivity()), videos = PlayerUtils.getVideoPath(f.getActivity());
        int before = files(images);
        click(f, R.id.menu_capture);
        // The capture writes its file before the click returns, so the count is checked right
        // after the click.
        assertEquals(before + 1, files(images));
        assertEquals(f.getString(R.string.pic_saved), ShadowToast.getTextOfLatestToast());
        int videosBefore = files(videos);
        click(f, R.id.menu_record);
        // Lets the recording run and its state loop mark the cell with the record icon before
        // recording stops.
        settle(2000);
        assertNotNull(cell(f, 0).findViewById(R.id.record_icon));
        click(f, R.id.menu_record);
        settle(0);
        assertNull(cell(f, 0).findViewById(R.id.record_icon));
        // Stopping the recording leaves exactly one new file in the video directory.
        assertEquals(videosBefore + 1, files(videos));
        click(f, R.id.menu_sound);                           // the audio opens and closes on the pool
        waitFor(() -> !core(f, 0).GetIsVoicePause());
        click(f, R.id.menu_sound);
        waitFor(() -> core(f, 0).GetIsVoicePause());
        click(f, R.id.menu_mic);
        settle(0);
        // The mic button turns on push-to-talk on the focused window's player.
        assertTrue(core(f, 0).GetIsPPT());
    }

    @Test
    public void job4StreamSmartLightScale() {
        PreviewFragment f = playing(1);
        click(f, R.id.menu_stream);
        ((RadioButton) menu(f, R.id.preview_rb_sub_stream)).setChecked(true);
        waitFor(() -> f.getPresenter().getDeviceProvider().getDeviceMap().get(0).getPreviewStream() == 1);   // on an io thread
        click(f, R.id.menu_smartLight);
        // Opening the smart-light menu sets the presenter's function mode to 3 once the device
        // answers.
        waitFor(() -> f.getPresenter().getFuncMode() == 3);
        ((RadioButton) menu(f, R.id.preview_rb_open_light)).setChecked(true);
        // Waits until the player answers this custom call with 1 in the first byte, after the
        // open-light choice.
        waitFor(() -> core(f, 0).CallCustomFunc(2102, new byte[]{0})[0] == 1);
        assertTrue(((RadioButton) menu(f, R.id.preview_rb_open_light)).isChecked());
        ImageView picture = PlayCellUtils.getPreviewImage(0, f.getPresenter().getWindowModel());
        ImageView.ScaleType tiled = picture.getScaleType();
        click(f, R.id.menu_corridorMode);
        // Corridor mode gives the preview image a different scale type from the one it had before.
        assertNotEquals(tiled, PlayCellUtils.getPreviewImage(0, f.getPresenter().getWindowModel()).getScaleType());
    }

    @Test
    public void talkStartsAndStopsOnACameraAndOnARecorderChannel() throws Exception {
        // The user allows what the app asks for in its manifest.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The system property, together with the node of id 7 added to the static
        // DeviceNodeManager.deviceNodes, sets up the recorder that window 1's channel belongs to.
        System.setProperty("player.lan.devices", "dev1:Recorder:4:5800");
        PlayNode node = new PlayNode();
        node.node.dwNodeId = 7;
        DeviceInfo recorder = new DeviceInfo(node);
        recorder.setChannels(4);
        DeviceNodeManager.deviceNodes.add(recorder);
        ArrayList<DeviceInfo> list = new ArrayList<>();                // a camera, and channel 1 of the recorder
        list.add(channel("cam", 0));
        list.add(channel("rec", 1));
        // Making the node's parent id 7 ties this channel to the recorder added above.
        list.get(1).getPlaynode().node.dwParentNodeId = 7;
        PreviewFragment f = open(list);
        settle(400);
        settle(0);
        // For each window: tap to focus, mic on, check push-to-talk, then mic off and check it has
        // ended.
        for (int w = 0; w < 2; w++) {
            touch(f, w, w, false, 0);
            click(f, R.id.menu_mic);
            settle(0);
            assertTrue(core(f, w).GetIsPPT());
            click(f, R.id.menu_mic);
            assertFalse(core(f, w).GetIsPPT());
        }
        // The static node list and the system property outlive the test, so both are removed; this
        // runs only if every assertion passed.
        DeviceNodeManager.deviceNodes.removeIf(d -> d == recorder);
        System.clearProperty("player.lan.devices");
    }

    @Test
    public void mainStreamChosenOnASubStreamWindowPlaysAtOnceAndStays() {
        PreviewFragment f = playing(2);
        assertEquals(512, core(f, 0).GetFrameBitRate()); // sub stream
        click(f, R.id.menu_stream);
        ((RadioButton) menu(f, R.id.preview_rb_main_stream)).setChecked(true);
        settle(600);
        // The player's frame bit rate rises from the sub stream's 512 to the main stream's 2048.
        assertEquals(2048, core(f, 0).GetFrameBitRate());
        touch(f, 1, 1, false, 0);
        // Focusing window 1 and then window 0 again makes the menu reload window 0's state.
        touch(f, 0, 0, false, 0);
        settle(0);
        assertTrue(((RadioButton) menu(f, R.id.preview_rb_main_stream)).isChecked());
        assertEquals(0, f.getPresenter().getDeviceProvider().getDeviceMap().get(0).getPreviewStream());
    }

    @Test
    public void job5PtzPadLensPresetsAndWindowButton() {
        PreviewFragment f = playing(1);
        // The PTZ button puts the focused window into full screen.
        f.getView().findViewById(R.id.preview_iv_ptz).performClick();
        idle(0);
        assertTrue(f.getPresenter().getWindowModel().isFullScreen());
        // In PTZ mode a swipe on the picture turns the camera, and it stops shortly after.
        long s0 = SystemClock.uptimeMillis();
        View grid = f.getGridView();
        // A swipe from x 300 to x 100 moves the finger leftward, which sends PTZ_RIGHT to the
        // player.
        grid.dispatchTouchEvent(MotionEvent.obtain(s0, s0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(s0, s0 + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(s0, s0 + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(PreviewFragment.PTZ_RIGHT, core(f, 0).ptzCommand);
        // After 600 ms of paused clock the posted stop has run.
        idle(600);
        assertEquals(PreviewFragment.PTZ_STOP, core(f, 0).ptzCommand);
        ((CheckBox) menu(f, R.id.bt_focal_length)).setChecked(true);
        // Checking the focal-length box opens a popup; a press on its zoom-in button sends
        // PTZ_ZOOM_IN and the release sends PTZ_STOP.
        View zoomIn = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_focal_length);
        long t = SystemClock.uptimeMillis();
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(PreviewFragment.PTZ_ZOOM_IN, core(f, 0).ptzCommand);
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(PreviewFragment.PTZ_STOP, core(f, 0).ptzCommand);
        ((CheckBox) menu(f, R.id.bt_preset)).setChecked(true);
        View preset = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        idle(0);
        View popup = preset.getRootView();                   // placed where the code puts it, it stays on the screen
        // The popup's top y plus its height must not pass AppState.screenHeight.
        assertTrue(((WindowManager.LayoutParams) popup.getLayoutParams()).y + popup.getHeight() <= AppState.screenHeight);
        preset.findViewById(R.id.btn_presetSet).performClick();
        assertEquals(8, core(f, 0).ptzCommand);
        // The clock moves 1000 ms between the two preset buttons so the second press is not
        // dropped as a fast click.
        idle(1000);
        preset.findViewById(R.id.btn_presetGoto).performClick();
        assertEquals(39, core(f, 0).ptzCommand);
    }

    /** In the bottom menu and in the full-screen side menu: a reopened preset popup sends the 0 it shows; a cancelled lens press stops. */
    @Test
    public void ptzPopupsStartAtPresetZeroAndACancelledLensPressStops() {
        PreviewFragment f = playing(1);
        // Pass 0 uses the bottom menu; pass 1 enters PTZ full screen and uses the vertical side
        // menu.
        for (int m = 0; m < 2; m++) {
            if (m == 1) f.getView().findViewById(R.id.preview_iv_ptz).performClick();
            View menu = m == 0 ? f.getChildFragmentManager().getFragments().get(0).getView() : f.getView().findViewById(R.id.preview_vertical_menu);
            ((CheckBox) menu.findViewById(R.id.bt_preset)).setChecked(true);
            View preset = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            idle(0);
            // Dragging the picker's child 2 down by 3 moves the shown preset number away from 0.
            AlarmListTest.dragDown((NumberPicker) ((ViewGroup) preset.findViewById(R.id.presetPicker)).getChildAt(2), 3);
            idle(1000);
            preset.findViewById(R.id.btn_presetGoto).performClick();
            assertNotEquals(0, core(f, 0).ptzSpeed);             // the picked number
            long t = SystemClock.uptimeMillis();                 // a tap outside closes the popup
            // An ACTION_OUTSIDE on the popup's root closes it; the next check of the box opens a
            // fresh popup.
            preset.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 1, 1, 0));
            ((CheckBox) menu.findViewById(R.id.bt_preset)).setChecked(true);
            preset = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            idle(1000);
            preset.findViewById(R.id.btn_presetGoto).performClick();
            assertEquals(39, core(f, 0).ptzCommand);
            // The reopened popup sends preset 0, the number it shows, not the number picked
            // before.
            assertEquals(0, core(f, 0).ptzSpeed);
            ((CheckBox) menu.findViewById(R.id.bt_focal_length)).setChecked(true);
            View zoomIn = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_focal_length);
            t = SystemClock.uptimeMillis();
            zoomIn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            assertEquals(PreviewFragment.PTZ_ZOOM_IN, core(f, 0).ptzCommand);
            // A cancelled press must also stop the lens, just as a release does.
            zoomIn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
            assertEquals(PreviewFragment.PTZ_STOP, core(f, 0).ptzCommand);
        }
    }

    @Test
    public void job6SaveAndRestoreChannelSet() {
        PreviewFragment f = playing(3);
        click(f, R.id.preview_iv_menu_collect);
        assertEquals(f.getString(R.string.general_setup_succeed), ShadowToast.getTextOfLatestToast());
        // An empty device list makes the new fragment load the saved set instead.
        PreviewFragment restored = open(new ArrayList<DeviceInfo>());
        settle(400);
        settle(0);
        assertEquals("cam2", restored.getPresenter().getDeviceProvider().getDeviceMap().get(2).getDevicename());
        assertEquals(2, core(restored, 2).PlayCoreGetCameraPlayerState());
    }

    @Test
    public void job6JumpToPlaybackOfTheFocusedChannelForToday() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<DeviceInfo> list = new ArrayList<>();
        list.add(channel("cam0", 0));
        PreviewFragment f = new PreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("devicelist", list);
        f.setArguments(args);
        // switchToPreview hosts the fragment inside MainActivity, which owns the fragment the jump
        // switches to.
        main.switchToPreview(f);
        idle(0);
        settle(400);
        settle(0);
        touch(f, 0, 0, false, 0);
        click(f, R.id.preview_btn_menu_jump_playback);
        Fragment playback = main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment");
        // The playback fragment must be both present under its tag and visible.
        assertTrue(playback instanceof PlaybackFragment && playback.isVisible());
        assertEquals("cam0", ((PlaybackFragment) playback).getPlayerCores().getDeviceMap().get(0).getDevicename());
    }

    /** Window rules: a split change keeps the focused window, pages cover every channel, hidden windows stop. */
    @Test
    public void splitChangesKeepFocusPageAndStopHiddenWindows() {
        // Six channels with focus on window 5.
        PreviewFragment f = open(6);
        settle(400);
        touch(f, 5, 5, false, 0);
        PlayWindow w = f.getPresenter().getWindowModel();
        PlayerCore first = core(f, 0);
        ((RadioButton) menu(f, R.id.bt_four)).setChecked(true);
        idle(400);
        // In the four-window split, window 5 is on page 5 / 4 = 1, the grid holds 8 cells and the
        // focus stays on 5.
        assertEquals(1, w.getCurrentPage());
        assertEquals(5, w.getFocusPosition());
        assertEquals(8, f.getGridView().getGrid().getChildCount());
        ((RadioButton) menu(f, R.id.bt_one)).setChecked(true);
        idle(400);
        settle(400);
        // In the one-window split each window is its own page, so the page is 5. Window 5 plays
        // and the now hidden window 0 stops.
        assertEquals(5, w.getCurrentPage());
        assertEquals(5, w.getFocusPosition());
        assertEquals(2, core(f, 5).PlayCoreGetCameraPlayerState());
        assertNotEquals(2, first.PlayCoreGetCameraPlayerState());
        ((RadioButton) menu(f, R.id.bt_four)).setChecked(true);
        idle(400);
        // Back in four windows, page 1 again, and 5 % 4 = 1 is the focus's position on that page.
        assertEquals(1, w.getCurrentPage());
        assertEquals(1, w.getPositionOnPage());
    }

    /** A quick swipe across the grid; dx < 0 goes to the next page. */
    static void swipe(PreviewFragment f, float dx) {
        // The move goes halfway and the release the full dx within 20 ms, so it reads as a fling
        // rather than a hold. The settles then let the page change stop and start players.
        View grid = f.getGridView();
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300 + dx, 100, 0));
        settle(0);
        settle(400);
        settle(0);
    }

    /** The main screen of a logged-in user with these recorders, 2 channels each ("Gate": "Gate 1", "Gate 2"). */
    static MainActivity mainWith(String... recorders) {
        // A user name made from nanoTime gives each call a fresh account, so recorders added by
        // earlier tests do not appear.
        signIn("v" + System.nanoTime());
        for (String name : recorders) {
            // Each recorder is added with 2 channels. The handler on the main looper makes the
            // server's answer arrive on the main thread, where settle drains it.
            CoreApi.addDevice(name, 0, 1, 2, 1009, "SN" + name, "", 0, "admin", "", 2, 0, 0, "", new Handler(Looper.getMainLooper()));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(400);
        return main;
    }

    static PreviewFragment liveView(MainActivity main) {
        // The live view is looked up by its tag, which MainActivity gives it.
        return (PreviewFragment) main.getSupportFragmentManager().findFragmentByTag("PreviewFragment");
    }

    /** "+" on an empty window, a tap on each given channel of the picker, its answer back to the live view. */
    static void addFromPicker(MainActivity main, int window, int... groupChannel) {
        // groupChannel holds pairs of group and child, so (1, 0) picks the first channel of the
        // second recorder in the picker.
        idle(1000); // past the fast-tap guard
        cell(liveView(main), window).findViewById(R.id.adddeviceid).performClick();
        // The "+" on an empty window starts the picker for a result; the picker is built from that
        // exact intent.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        SelectChannelActivity picker = Robolectric.buildActivity(SelectChannelActivity.class, asked.intent).setup().get();
        idle(1000);
        ExpandableListView list = picker.findViewById(R.id.device_elv_channel_list);
        for (int i = 0; i < groupChannel.length; i += 2) {
            list.expandGroup(groupChannel[i]);
            // A child's packed position is turned into the list's flat position, because
            // performItemClick and the adapter count rows flat.
            int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupChannel[i], groupChannel[i + 1]));
            list.performItemClick(list.getAdapter().getView(flat, null, list), flat, list.getAdapter().getItemId(flat));
        }
        // In the one-window split the first tap already finishes the picker, so the to-preview
        // button is pressed only when the picker is still open.
        if (!picker.isFinishing()) picker.findViewById(R.id.device_bt_to_preview).performClick();
        // Hands the picker's result to MainActivity, which gives it to the live view.
        shadowOf(main).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle(400);
        settle(0);
    }

    /** Page rule: a swipe makes the grid's page the current one; its windows play, those of the page left stop. */
    @Test
    public void swipeToAnotherPagePlaysThatPage() {
        // Six channels in the four-window split, so page 0 holds windows 0–3 and page 1 holds
        // windows 4 and 5.
        PreviewFragment f = open(6);
        ((RadioButton) menu(f, R.id.bt_four)).setChecked(true);
        idle(400);
        settle(400);
        settle(0);
        PlayWindow w = f.getPresenter().getWindowModel();
        PlayerCore first = core(f, 0);
        assertEquals(2, first.PlayCoreGetCameraPlayerState());
        swipe(f, -200);
        // A leftward swipe of 200 makes page 1 the current page of both the grid and the window
        // model, and the focus moves to its first window, 4.
        assertEquals(1, f.getGridView().getCurrentPage());
        assertEquals(1, w.getCurrentPage());
        assertEquals(4, w.getFocusPosition());
        assertSame(core(f, 4), f.getPresenter().getPlayerCore());
        assertEquals(R.drawable.play_sharp_round_rect_selected_window,
                shadowOf(PlayCellUtils.getCellLayout(4, w).getBackground()).getCreatedFromResId());
        plays(f, 4);
        plays(f, 5);
        // Window 0 stops once its page has left the screen.
        assertNotEquals(2, first.PlayCoreGetCameraPlayerState());
        swipe(f, 200);
        assertEquals(0, w.getCurrentPage());
        plays(f, 0);
        plays(f, 3);
    }

    static String name(PreviewFragment f, int window) {
        // An empty window has no map entry, so the name is null.
        DeviceInfo d = f.getPresenter().getDeviceProvider().getDeviceMap().get(window);
        return d == null ? null : d.getDevicename();
    }

    @Test
    public void job7AddChannelsFromThePickerToTheTappedWindows() {
        MainActivity main = mainWith("Gate", "Yard");
        PreviewFragment f = liveView(main);
        ((RadioButton) menu(f, R.id.bt_one)).setChecked(true);
        idle(400);
        // Group 1, child 0 is "Yard 1", and in one window the first tap finishes the picker.
        addFromPicker(main, 0, 1, 0);     // one window: the first tap answers
        assertEquals("Yard 1", name(f, 0));
        plays(f, 0);
        ((RadioButton) menu(f, R.id.bt_four)).setChecked(true);
        idle(400);
        // Taps on "Gate 2" (0, 1) and "Yard 2" (1, 1) from window 1 fill windows 1 and 2, and
        // window 3 stays empty.
        addFromPicker(main, 1, 0, 1, 1, 1);   // "Yard 1" stays checked and in window 0
        assertEquals("Yard 1", name(f, 0));
        assertEquals("Gate 2", name(f, 1));
        assertEquals("Yard 2", name(f, 2));
        assertNull(name(f, 3));
        plays(f, 1);
        plays(f, 2);
    }

    /** A recorder that its channel count query does not find is asked again: found later, its new count reaches the server. */
    @Test
    public void job8ARecorderNotFoundIsAskedAgainForItsChannels() {
        MainActivity main = mainWith("Gate");                // 2 channels on the server, not on the LAN yet
        PreviewFragment f = liveView(main);
        addFromPicker(main, 0, 0, 0);
        plays(f, 0);
        settle(0);
        settle(0);                                           // its queries find nothing
        // From here on the recorder can be found, and waitFor polls the server until it records 4
        // channels.
        System.setProperty("player.lan.devices", "SNGate:Gate:4:5800");
        waitFor(() -> DeviceManageTest.channelsOf("Gate") == 4);
        System.clearProperty("player.lan.devices");
    }

    @Test
    public void job8AnEditedDeviceReachesItsWindows() {
        MainActivity main = mainWith("Gate");
        PreviewFragment f = liveView(main);
        // The pairs (0, 0) and (0, 1) put both channels of "Gate" into windows 0 and 1.
        addFromPicker(main, 0, 0, 0, 0, 1);
        main.switchFragment("DeviceManageFragment");
        idle(1000);
        ListView devices = main.getDeviceManageFragment().getView().findViewById(R.id.devlist);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        CommonTitleBar bar = form.findViewById(R.id.publico_titlebar);
        // The title bar's right button first switches the form into editing and, pressed again,
        // saves.
        bar.getRightImageButton().performClick(); // edit
        ((TextView) form.findViewById(R.id.et_name)).setText("Dock");
        ((TextView) form.findViewById(R.id.et_pwd)).setText("secret");
        bar.getRightImageButton().performClick(); // save
        settle(0);
        assertEquals(f.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        main.switchFragment("PreviewFragment");
        settle(400);
        settle(0);
        assertEquals("Dock 1", name(f, 0));
        assertEquals("Dock 2", name(f, 1));
        // The new password reaches the player of window 1 through its DeviceNo.
        assertTrue(core(f, 1).DeviceNo.contains("secret"));
        plays(f, 1);
    }
    /** Opened from a device's form, and after a swipe, the menu shows the selected window's stream, record and sound. */
    @Test
    public void menuShowsTheWindowTheLiveViewSelectsItself() {
        System.setProperty("player.lan.devices", "SNPier:Pier:6:5800");
        signIn("m" + System.nanoTime());
        // The device has 6 channels, so in the four-window split window 4 sits on page 1.
        CoreApi.addDevice("Pier", 0, 1, 2, 1009, "SNPier", "", 0, "admin", "", 6, 0, 2, "", new Handler(Looper.getMainLooper()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(400);
        main.switchFragment("DeviceManageFragment");
        idle(1000);
        ListView devices = main.getDeviceManageFragment().getView().findViewById(R.id.devlist);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, asked.intent).setup().get();
        settle(0);
        // The form's to-preview button ends the form with a result, which is delivered to
        // MainActivity by hand.
        form.findViewById(R.id.to_preview).performClick();
        shadowOf(main).receiveResult(asked.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        settle(400);
        settle(0);
        PreviewFragment f = liveView(main);
        plays(f, 0);
        settle(0);
        ImageView stream = (ImageView) menu(f, R.id.menu_stream);
        assertEquals(R.drawable.selector_playback_btn_sub_stream, shadowOf(stream.getDrawable()).getCreatedFromResId());
        // The stream icon and radio show the sub stream of window 0 when the live view opens.
        assertTrue(((RadioButton) menu(f, R.id.preview_rb_sub_stream)).isChecked());
        ((RadioButton) menu(f, R.id.bt_four)).setChecked(true);
        idle(400);
        settle(400);
        click(f, R.id.menu_stream);
        ((RadioButton) menu(f, R.id.preview_rb_main_stream)).setChecked(true);   // window 0 to main, and recording
        click(f, R.id.menu_record);
        settle(0);
        swipe(f, -200);
        assertEquals(4, f.getPresenter().getWindowModel().getFocusPosition());
        assertEquals(R.drawable.selector_playback_btn_sub_stream, shadowOf(stream.getDrawable()).getCreatedFromResId());
        // After the swipe the focus is on window 4, so the menu shows its sub stream and its
        // not-recording icon, not window 0's state.
        assertTrue(((RadioButton) menu(f, R.id.preview_rb_sub_stream)).isChecked());
        assertEquals(R.drawable.selector_playback_btn_record, shadowOf(((ImageView) menu(f, R.id.menu_record)).getDrawable()).getCreatedFromResId());
        ((RadioButton) menu(f, R.id.preview_rb_main_stream)).setChecked(true);
        // Choosing main for window 4 sets its preview stream to 0 on a worker thread, so the test
        // waits for it.
        waitFor(() -> f.getPresenter().getDeviceProvider().getDeviceMap().get(4).getPreviewStream() == 0);
        System.clearProperty("player.lan.devices");
    }
}
