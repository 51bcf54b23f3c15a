package com.taltalia.eye.preview;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDevNodeInfor;
import com.golite.eye.R;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.PlayNode;
import com.taltalia.eye.entity.PlayWindow;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.play.helper.PlayCellUtils;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.service.PlayerUtils;
import com.taltalia.eye.publico.widget.playwindow.DragDropGrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static com.taltalia.eye.playback.PlaybackJobsTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
        @Implementation
        protected static void sleep(long ms) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
            } else {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** Lets the worker loops run a pass, then runs the main thread up to the given time. */
    static void settle(long ms) {
        try {
            Thread.sleep(1200);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle(ms);
    }

    static DeviceInfo channel(String name, int ch) {
        PlayNode node = new PlayNode();
        node.setName(name);
        node.dev_ch_no = ch;
        node.connecParams = TDevNodeInfor.toConnParams("dev1", "127.0.0.1", 5800, "admin", "", ch, 0, 3, 0);
        return new DeviceInfo(node);
    }

    static PreviewFragment open(int channels) {
        ArrayList<DeviceInfo> list = new ArrayList<>();
        for (int i = 0; i < channels; i++) list.add(channel("cam" + i, i));
        return open(list);
    }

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

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View cell(PreviewFragment f, int index) {
        return f.getGridView().getGridChild(index);
    }

    static PlayerCore core(PreviewFragment f, int index) {
        return f.getPresenter().getDeviceProvider().getPlayerMap().get(index);
    }

    static String label(PreviewFragment f, int index) {
        return ((TextView) cell(f, index).findViewById(R.id.device_name)).getText().toString();
    }

    /** A view of the bottom menu. */
    static View menu(PreviewFragment f, int id) {
        return f.getChildFragmentManager().getFragments().get(0).getView().findViewById(id);
    }

    static void click(PreviewFragment f, int id) {
        idle(1000); // past the fast-click guard
        menu(f, id).performClick();
        idle(0);
    }

    /** A finger on the grid: down on one cell, up on another (same cell = tap, after a hold = drag). */
    static void touch(PreviewFragment f, int from, int to, boolean hold, float upY) {
        DragDropGrid grid = f.getGridView().getGrid();
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        float ax = a.getLeft() + a.getWidth() / 2f, ay = a.getTop() + a.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
        if (hold) idle(1000);
        float bx = b.getLeft() + b.getWidth() / 2f, by = upY != 0 ? upY : b.getTop() + b.getHeight() / 2f;
        long u = SystemClock.uptimeMillis();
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
        settle(0);
        assertNotNull(cell(f, 0).findViewById(R.id.progressbarid));
        assertTrue(label(f, 0).contains(f.getString(R.string.connecting)));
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
        assertEquals(9, f.getPresenter().getWindowModel().getWindowNum());
        ((RadioButton) menu(f, R.id.bt_four)).setChecked(true);
        idle(400);
        assertEquals(4, f.getPresenter().getWindowModel().getWindowNum());
        assertEquals(2, f.getGridView().getGrid().getChildCount() / 4);
        settle(400);
        touch(f, 2, 2, false, 0);
        assertEquals(2, f.getPresenter().getWindowModel().getFocusPosition());
        assertSame(core(f, 2), f.getPresenter().getPlayerCore());
        DeviceInfo second = f.getPresenter().getDeviceProvider().getDeviceMap().get(1);
        touch(f, 1, 3, true, 0);
        assertSame(second, f.getPresenter().getDeviceProvider().getDeviceMap().get(3));
        settle(400);
        settle(0);
        click(f, R.id.bt_all_close);                         // the players stop and start on pool threads
        waitFor(() -> core(f, 0).PlayCoreGetCameraPlayerState() != 2 && menu(f, R.id.bt_all_play).getVisibility() == View.VISIBLE);
        click(f, R.id.bt_all_play);
        waitFor(() -> core(f, 0).PlayCoreGetCameraPlayerState() == 2 && menu(f, R.id.bt_all_close).getVisibility() == View.VISIBLE);
        touch(f, 2, 2, false, 0);
        touch(f, 2, 2, true, -50);
        assertNull(f.getPresenter().getDeviceProvider().getDeviceMap().get(2));
    }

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
        File[] list = new File(dir).listFiles();
        return list == null ? 0 : list.length;
    }

    @Test
    public void job3SnapshotRecordSoundTalk() {
        PreviewFragment f = playing(1);
        String images = PlayerUtils.getImagePath(f.getActivity()), videos = PlayerUtils.getVideoPath(f.getActivity());
        int before = files(images);
        click(f, R.id.menu_capture);
        assertEquals(before + 1, files(images));
        assertEquals(f.getString(R.string.pic_saved), ShadowToast.getTextOfLatestToast());
        int videosBefore = files(videos);
        click(f, R.id.menu_record);
        settle(2000);
        assertNotNull(cell(f, 0).findViewById(R.id.record_icon));
        click(f, R.id.menu_record);
        settle(0);
        assertNull(cell(f, 0).findViewById(R.id.record_icon));
        assertEquals(videosBefore + 1, files(videos));
        click(f, R.id.menu_sound);                           // the audio opens and closes on the pool
        waitFor(() -> !core(f, 0).GetIsVoicePause());
        click(f, R.id.menu_sound);
        waitFor(() -> core(f, 0).GetIsVoicePause());
        click(f, R.id.menu_mic);
        settle(0);
        assertTrue(core(f, 0).GetIsPPT());
    }

    @Test
    public void job4StreamSmartLightScale() {
        PreviewFragment f = playing(1);
        click(f, R.id.menu_stream);
        ((RadioButton) menu(f, R.id.preview_rb_sub_stream)).setChecked(true);
        waitFor(() -> f.getPresenter().getDeviceProvider().getDeviceMap().get(0).getPreviewStream() == 1);   // on an io thread
        click(f, R.id.menu_smartLight);
        waitFor(() -> f.getPresenter().getFuncMode() == 3);
        ((RadioButton) menu(f, R.id.preview_rb_open_light)).setChecked(true);
        waitFor(() -> core(f, 0).CallCustomFunc(2102, new byte[]{0})[0] == 1);
        assertTrue(((RadioButton) menu(f, R.id.preview_rb_open_light)).isChecked());
        ImageView picture = PlayCellUtils.getPreviewImage(0, f.getPresenter().getWindowModel());
        ImageView.ScaleType tiled = picture.getScaleType();
        click(f, R.id.menu_corridorMode);
        assertNotEquals(tiled, PlayCellUtils.getPreviewImage(0, f.getPresenter().getWindowModel()).getScaleType());
    }

    @Test
    public void job5PtzPadLensPresetsAndWindowButton() {
        PreviewFragment f = playing(1);
        f.getView().findViewById(R.id.preview_iv_ptz).performClick();
        idle(0);
        assertTrue(f.getPresenter().getWindowModel().isFullScreen());
        // In PTZ mode a swipe on the picture turns the camera, and it stops shortly after.
        long s0 = SystemClock.uptimeMillis();
        View grid = f.getGridView();
        grid.dispatchTouchEvent(MotionEvent.obtain(s0, s0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(s0, s0 + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(s0, s0 + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(PreviewFragment.PTZ_RIGHT, core(f, 0).ptzCommand);
        idle(600);
        assertEquals(PreviewFragment.PTZ_STOP, core(f, 0).ptzCommand);
        ((CheckBox) menu(f, R.id.bt_focal_length)).setChecked(true);
        View zoomIn = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_focal_length);
        long t = SystemClock.uptimeMillis();
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(PreviewFragment.PTZ_ZOOM_IN, core(f, 0).ptzCommand);
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(PreviewFragment.PTZ_STOP, core(f, 0).ptzCommand);
        ((CheckBox) menu(f, R.id.bt_preset)).setChecked(true);
        View preset = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        preset.findViewById(R.id.btn_presetSet).performClick();
        assertEquals(8, core(f, 0).ptzCommand);
        idle(1000);
        preset.findViewById(R.id.btn_presetGoto).performClick();
        assertEquals(39, core(f, 0).ptzCommand);
    }

    @Test
    public void job6SaveAndRestoreChannelSet() {
        PreviewFragment f = playing(3);
        click(f, R.id.preview_iv_menu_collect);
        assertEquals(f.getString(R.string.general_setup_succeed), ShadowToast.getTextOfLatestToast());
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
        main.switchToPreview(f);
        idle(0);
        settle(400);
        settle(0);
        touch(f, 0, 0, false, 0);
        click(f, R.id.preview_btn_menu_jump_playback);
        Fragment playback = main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment");
        assertTrue(playback instanceof PlaybackFragment && playback.isVisible());
        assertEquals("cam0", ((PlaybackFragment) playback).getPlayerCores().getDeviceMap().get(0).getDevicename());
    }

    /** Window rules: a split change keeps the focused window, pages cover every channel, hidden windows stop. */
    @Test
    public void splitChangesKeepFocusPageAndStopHiddenWindows() {
        PreviewFragment f = open(6);
        settle(400);
        touch(f, 5, 5, false, 0);
        PlayWindow w = f.getPresenter().getWindowModel();
        PlayerCore first = core(f, 0);
        ((RadioButton) menu(f, R.id.bt_four)).setChecked(true);
        idle(400);
        assertEquals(1, w.getCurrentPage());
        assertEquals(5, w.getFocusPosition());
        assertEquals(8, f.getGridView().getGrid().getChildCount());
        ((RadioButton) menu(f, R.id.bt_one)).setChecked(true);
        idle(400);
        settle(400);
        assertEquals(5, w.getCurrentPage());
        assertEquals(5, w.getFocusPosition());
        assertEquals(2, core(f, 5).PlayCoreGetCameraPlayerState());
        assertNotEquals(2, first.PlayCoreGetCameraPlayerState());
        ((RadioButton) menu(f, R.id.bt_four)).setChecked(true);
        idle(400);
        assertEquals(1, w.getCurrentPage());
        assertEquals(1, w.getPositionOnPage());
    }
}
