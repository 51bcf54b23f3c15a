/*
 * Tests the settings page's jobs. ConfigFragment is hosted in a plain FragmentActivity, each row
 * is tapped, and the screen it starts is built from the started intent. Results are checked where
 * they take effect: UserManager's stored values, StartActivity's protect-password dialog, the PTZ
 * speed on a playing player, AlarmNotifier's notifications and the side menu's alarm mark. setUp
 * resets shared static state and sets known user values so each test starts alike.
 */
package com.taltalia.eye.config;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.golite.eye.R;
import com.taltalia.eye.account.view.UserSettingActivity;
import com.taltalia.eye.config.view.AboutActivity;
import com.taltalia.eye.config.view.AlarmSettingActivity;
import com.taltalia.eye.config.view.PtzStepActivity;
import com.taltalia.eye.config.view.PwdProtectActivity;
import com.taltalia.eye.main.adapter.MenuAdapter;
import com.taltalia.eye.main.model.entity.MenuItem;
import com.taltalia.eye.main.view.HelloActivity;
import com.taltalia.eye.config.view.fragment.ConfigFragment;
import com.taltalia.eye.file.FilesJobsTest;
import com.taltalia.eye.file.view.PlayLocalVideoActivity;
import com.taltalia.eye.file.presenter.VideoPresenterImpl;
import com.taltalia.eye.service.PlayerUtils;
import com.taltalia.eye.main.view.StartActivity;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.publico.widget.MySeekbar;
import com.taltalia.eye.push.AlarmNotifier;
import com.taltalia.eye.push.entity.AlarmMessageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings page's jobs: ConfigFragment in MainActivity as the side menu opens it, and its screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private UserManager user;
    /**
     * Kept so a test can pause and resume the host, which makes the page refresh its values.
     */
    private ActivityController<FragmentActivity> main;

    @Before
    public void setUp() throws Exception {
        // Static state shared with the file tests is cleared so earlier tests do not leak in.
        FilesJobsTest.resetStatics();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.CAMERA");
        user = UserManager.getInstance();
        // An account login; the free-login test switches this on itself.
        user.setLocalLogin(false);
        user.setUsername("alice");
        user.setPtzStep(5);
        user.setProtectPassword("");
        // The guide is marked as seen so it does not get in the way of the tests.
        user.setGuideShown(true);
        AppState.reviewGuide = false;
    }

    /** The settings page as the side menu shows it (MainActivity hosts it the same way). */
    private FragmentActivity settings() {
        main = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow adds the fragment at once, so its views exist when the looper runs.
        main.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ConfigFragment(), "ConfigFragment").commitNow();
        idle(0);
        return main.get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row as a user does (after the fast-click window) and starts the screen it asks for. */
    private <T extends Activity> ActivityController<T> open(FragmentActivity page, int row, Class<T> screen) {
        // Lets the fast-click window pass so the tap is not ignored.
        idle(1000);
        page.findViewById(row).performClick();
        idle(0);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Fails at once if the row started a different screen; setup takes the screen through
        // create, start and resume.
        return Robolectric.buildActivity(screen, next).setup();
    }

    @Test
    public void pageShowsUserNameAndPtzStepRefreshedOnResume() {
        FragmentActivity page = settings();
        assertEquals("alice", text(page, R.id.tv_config_user_name));
        assertEquals("5", text(page, R.id.tv_config_ptz_step));
        user.setPtzStep(3);
        // The page reads the PTZ step again on resume, so the value set in between shows.
        main.pause().resume();
        assertEquals("3", text(page, R.id.tv_config_ptz_step));
    }

    @Test
    public void freeLoginShowsLabelAndDisablesTheAccountRow() {
        user.setLocalLogin(true);
        FragmentActivity page = settings();
        assertEquals(page.getString(R.string.K1050_Free_Login), text(page, R.id.tv_config_user_name));
        assertFalse(page.findViewById(R.id.ll_config_account).isEnabled());
        assertEquals(View.GONE, page.findViewById(R.id.iv_config_user_name_right_arrow).getVisibility());
    }

    @Test
    public void protectPasswordSetHereIsWhatTheLaunchDialogAccepts() {
        // The new password and its confirmation match, so confirming saves it and closes the
        // screen.
        Activity screen = open(settings(), R.id.tv_config_pwd_protect, PwdProtectActivity.class).get();
        ((EditText) screen.findViewById(R.id.et_config_protect_pwd_new)).setText("2468");
        ((EditText) screen.findViewById(R.id.et_config_protect_pwd_confirm)).setText("2468");
        screen.findViewById(R.id.config_bt_confirm).performClick();
        assertTrue(screen.isFinishing());

        // Auto-login on with no logout recorded, so StartActivity asks for the protect password
        // before going on.
        user.setAutoLogin(true);
        user.setLogoutFlag(false);
        Robolectric.buildActivity(StartActivity.class).setup();
        idle(0);
        Dialog gate = ShadowDialog.getLatestDialog();
        EditText entry = gate.findViewById(R.id.et_pass_protect_alert);
        entry.setText("1234");
        gate.findViewById(R.id.pass_protect_ok_alert2).performClick();
        // A wrong entry leaves the dialog open.
        assertTrue(gate.isShowing());
        entry.setText("2468");
        gate.findViewById(R.id.pass_protect_ok_alert2).performClick();
        assertFalse(gate.isShowing());
    }

    @Test
    public void ptzStepChosenOnTheBarIsShownAndDrivesThePtzControl() throws Exception {
        FragmentActivity page = settings();
        ActivityController<PtzStepActivity> screen = open(page, R.id.ll_config_ptz_step, PtzStepActivity.class);
        View bar = find(screen.get().getWindow().getDecorView(), MySeekbar.class);
        // The track runs over 1/10..9/10 of the width in 7 segments: 0.85 of the width is step 7.
        float x = page.getResources().getDisplayMetrics().widthPixels * 0.85f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All three events fall on the same point, so the bar ends on the step under the
            // finger.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 30, 0));
        }
        // The screen is fully closed before the page resumes and reads the step.
        screen.pause().stop().destroy();
        main.pause().resume();
        assertEquals("7", text(page, R.id.tv_config_ptz_step));

        // Reaching a live player shows the chosen step is the speed used for PTZ moves.
        PlayerCore core = livePtz();
        assertEquals(7, core.ptzSpeed);
    }

    /** PlayerPresenter.controlPtz, the PTZ control of every player, on a player that plays. */
    private static PlayerCore livePtz() throws Exception {
        // The video is a file of 5000 zero bytes in the app's video folder.
        File video = new File(PlayerUtils.getVideoPath(RuntimeEnvironment.getApplication()), "20261201120000000.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[5000]);
        Intent intent = new Intent().putExtra("filePath", video.getPath()).putExtra("imageHeight", 300);
        ActivityController<PlayLocalVideoActivity> player = Robolectric.buildActivity(PlayLocalVideoActivity.class, intent).setup();
        idle(0);
        VideoPresenterImpl presenter = (VideoPresenterImpl) player.get().getPresenter();
        // Sends one PTZ command through the presenter, so the core records the speed it was given.
        presenter.controlPtz((byte) 1);
        PlayerCore core = presenter.getPlayerCore();
        // The player is torn down before returning, but its core object stays readable.
        player.pause().stop().destroy();
        return core;
    }

    /**
     * Depth-first search that returns the first view of the given type, or null if there is none.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    public void alarmSettingsSetHereDecideTheNotificationAndTheMenuBadge() {
        // Starts with notifications, sound and the badge all on, so each box clicked below
        // switches one off.
        user.setAlarmNotificationEnabled(true);
        user.setAlarmNotificationMuted(false);
        user.setAlarmNotificationBlocked(false);
        user.setSoundEnabled(true);
        user.setAlarmBadgeDisabled(false);
        Activity screen = open(settings(), R.id.tv_config_alarm_setting, AlarmSettingActivity.class).get();
        NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmMessageInfo info = new AlarmMessageInfo();
        info.cameraName = "cam";
        info.alarmEvent = 2;
        AlarmNotifier.getInstance().showAlarmNotification(info);
        // With these settings one alarm gives exactly one notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The adapter's static flag asks for the mark, so the mark is controlled by the badge
        // setting alone.
        MenuAdapter.showAlarmNew = true;
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem("alarms", R.drawable.logo, "AlarmFragment"));
        MenuAdapter menu = new MenuAdapter(screen, items);
        assertNotNull(alarmMark(menu));

        // Clears the earlier notification so the check below sees only what the second alarm
        // posts.
        nm.cancelAll();
        // Each click flips one stored setting: mute on, sound off, badge off.
        screen.findViewById(R.id.cb_config_alarm_mute).performClick();
        screen.findViewById(R.id.cb_config_alarm_sound).performClick();
        screen.findViewById(R.id.cb_config_alarm_badge).performClick();
        AlarmNotifier.getInstance().showAlarmNotification(info);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // Sound and vibration reach the notification only below API 26 (a channel decides above).
        assertFalse(user.isSoundEnabled());
        // With the badge turned off the mark is gone, even though showAlarmNew is still true.
        assertNull(alarmMark(menu));
    }

    /** The new-alarm mark at the end of the side menu's alarm row. */
    private static Object alarmMark(MenuAdapter menu) {
        // Row 0 is the only item, the alarm row.
        View row = menu.getView(0, null, new LinearLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) row.findViewById(R.id.main_cb_menu_title)).getCompoundDrawables()[2];
    }

    @Test
    public void helpOpensTheGuideForReviewAndItsButtonClosesIt() {
        HelloActivity guide = open(settings(), R.id.tv_config_help, HelloActivity.class).get();
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.ButtonStart).performClick();
        assertTrue(guide.isFinishing());
        // Closing the guide opens no other screen.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void aboutShowsAppNameAndVersion() {
        Activity about = open(settings(), R.id.tv_config_about, AboutActivity.class).get();
        assertEquals(about.getString(R.string.app_name), text(about, R.id.tv_config_about_app_name));
        // Only checks that the version text holds a digit, not its value.
        assertTrue(text(about, R.id.tv_config_about_version).matches(".*\\d.*"));
    }

    @Test
    public void accountRowOpensAccountSettings() {
        // open itself asserts that the row starts UserSettingActivity.
        open(settings(), R.id.ll_config_account, UserSettingActivity.class);
    }
}
