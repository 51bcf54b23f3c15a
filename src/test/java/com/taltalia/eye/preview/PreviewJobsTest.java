package com.taltalia.eye.preview;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDevNodeInfor;
import com.golite.eye.R;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.PlayNode;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.widget.playwindow.DragDropGrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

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
            Thread.sleep(700);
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
        click(f, R.id.bt_all_close);
        settle(400);
        assertNotEquals(2, core(f, 0).PlayCoreGetCameraPlayerState());
        click(f, R.id.bt_all_play);
        settle(400);
        settle(0);
        assertEquals(2, core(f, 0).PlayCoreGetCameraPlayerState());
        touch(f, 2, 2, false, 0);
        touch(f, 2, 2, true, -50);
        assertNull(f.getPresenter().getDeviceProvider().getDeviceMap().get(2));
    }
}
