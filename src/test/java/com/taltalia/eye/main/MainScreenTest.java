/*
 * Exercises MainActivity's side menu and page switching under Robolectric. Each test starts the
 * screen with startMain, which builds it and then runs one second of the paused looper. Page
 * visibility is read from the fragment manager by tag, and menu state is read from the CheckBox
 * rows in lv_menu_list. Drawer movement is animated, so settle draws frames while advancing the
 * clock before anything is read. setUp resets UserManager flags and MenuAdapter's static state,
 * which survive between tests and would otherwise carry a badge or a selected row into the next
 * one.
 */
package com.taltalia.eye.main;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.golite.eye.R;
import com.taltalia.eye.account.view.LoginActivity;
import com.taltalia.eye.main.adapter.MenuAdapter;
import com.taltalia.eye.main.bean.MenuKey;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.event.AlarmNotifyEvent;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.service.ClientInitializer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen: side menu, page switching, alarm badge, notification tap, connectivity, back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        // The singleton and static values are reset because they persist across tests run in the
        // same process.
        UserManager user = UserManager.getInstance();
        user.setLocalLogin(false);
        user.setAutoLogin(false);
        user.setAlarmBadgeDisabled(false);
        // The mobile warning enabled here and mobile data left disallowed below are what let the
        // connectivity test expect a warning dialog.
        user.setMobileWarningDisabled(false);
        AppState2.mobileDataAllowed = false;
        MenuAdapter.setShowAlarmNew(false);
        // Preview as the selected key is the default page the tests expect to see checked after
        // start.
        MenuAdapter.setSelectedKey("PreviewFragment");
    }

    private static void idle() {
        // One second of looper time is enough for work the screen posts to the main looper, such
        // as fragment commits, to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the looper while drawing frames, as the screen would, so the drawer's slide completes. */
    private static void settle(MainActivity main) {
        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so this relies on setup having laid the window
        // out; createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifty 20 ms steps cover one second. Drawing after each step calls the views'
        // computeScroll, which scroll-driven slides such as a drawer need in order to move.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
        idle();
    }

    private static MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private static boolean showing(MainActivity main, String tag) {
        // A page that was never added is null, and an added but hidden page is not visible, so
        // both count as not showing.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(tag);
        return page != null && page.isVisible();
    }

    /** The menu row whose title is the given string, or null. */
    private static CheckBox row(MainActivity main, int title) {
        ListView list = main.findViewById(R.id.lv_menu_list);
        // Only rows the ListView has laid out as children are searched, so a row that is not laid
        // out reads as absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox cb = list.getChildAt(i).findViewById(R.id.main_cb_menu_title);
            // contentEquals compares the title string with the CheckBox text whatever CharSequence
            // type it is, such as a Spanned.
            if (main.getString(title).contentEquals(cb.getText())) {
                return cb;
            }
        }
        // Null marks a row that is not in the menu, as for the alarm row after a free login.
        return null;
    }

    private static void tapRow(MainActivity main, int title) {
        ListView list = main.findViewById(R.id.lv_menu_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The row found by title is compared by identity, so the click goes to the position
            // holding that exact view.
            if (row(main, title) == list.getChildAt(i).findViewById(R.id.main_cb_menu_title)) {
                // The shadow's performItemClick calls the list's item click listener at that
                // position, as a tap would.
                shadowOf(list).performItemClick(i);
            }
        }
        // A tap closes the drawer with a slide, so frames are drawn until it ends before the
        // caller checks.
        settle(main);
    }

    @Test
    public void freeLoginOpensMenuWithoutAlarmsAndMenuTapClosesDrawerAndShowsPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Free login is expected to start MainActivity within one idle second.
        login.findViewById(R.id.tv_free_login).performClick();
        idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = startMain(next);
        assertNotNull(((ImageView) main.findViewById(R.id.iv_menu_top_logo)).getDrawable());
        // getCount is the adapter's row count. A free login gives five rows and no alarm manager
        // row.
        assertEquals(5, ((ListView) main.findViewById(R.id.lv_menu_list)).getCount());
        assertNull(row(main, R.string.alarmmanager_menu));
        // Preview is the first page shown, matching the selected key set in setUp.
        assertTrue(showing(main, "PreviewFragment"));
        assertTrue(row(main, R.string.real_preview_menu).isChecked());

        // toggleDrawer only starts the slide; settle lets it finish before isDrawerOpen is read.
        main.toggleDrawer();
        settle(main);
        assertTrue(main.isDrawerOpen());
        tapRow(main, R.string.devmmanager_menu);
        assertFalse(main.isDrawerOpen());
        assertTrue(showing(main, "DeviceManageFragment"));
        assertFalse(showing(main, "PreviewFragment"));
        // Only one row is checked at a time, so selecting device management unchecks preview.
        assertTrue(row(main, R.string.devmmanager_menu).isChecked());
        assertFalse(row(main, R.string.real_preview_menu).isChecked());
    }

    @Test
    public void menuKeyEventSwitchesPage() {
        // A null intent builds the screen with a default launch intent and no extras.
        MainActivity main = startMain(null);
        // Posting MenuKey with a page tag switches the page without the drawer, and also checks
        // that page's row.
        EventBus.getDefault().post(new MenuKey("FileManageFragment"));
        idle();
        assertTrue(showing(main, "FileManageFragment"));
        assertTrue(row(main, R.string.filemanager_menu).isChecked());
    }

    @Test
    public void newAlarmBadgeShowsAndClearsWhenAlarmPageOpens() {
        // Registering and logging in through ClientCore gives an account login, so the alarm row
        // exists and is used below without a null check.
        ClientCore.getInstance().registerUser("badge", "secret1", "badge@example.com", null);
        ClientCore.getInstance().userLogin("badge", "secret1", null);
        MainActivity main = startMain(null);
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the badge sits; null
        // means no badge.
        assertNull(row(main, R.string.alarmmanager_menu).getCompoundDrawables()[2]);
        // The event must make the badge appear on the already shown row without rebuilding the
        // menu.
        EventBus.getDefault().post(new AlarmNotifyEvent(true));
        idle();
        assertNotNull(row(main, R.string.alarmmanager_menu).getCompoundDrawables()[2]);

        main.toggleDrawer();
        settle(main);
        tapRow(main, R.string.alarmmanager_menu);
        assertTrue(showing(main, "AlarmFragment"));
        // Opening the alarm page must remove the badge from its row.
        assertNull(row(main, R.string.alarmmanager_menu).getCompoundDrawables()[2]);
    }

    @Test
    public void notificationTapBringsRunningMainScreenToAlarmPage() throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class), 0);
        // The launch mode is checked first because calling newIntent models a notification tap
        // only when the system would route the tap to the running instance.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // newIntent delivers onNewIntent to the running screen. A plain intent with no extras is
        // what the test expects to bring up the alarm page.
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        idle();
        assertTrue(showing(controller.get(), "AlarmFragment"));
        assertFalse(showing(controller.get(), "PreviewFragment"));
        assertTrue(row(controller.get(), R.string.alarmmanager_menu).isChecked());
    }

    @Test
    public void connectivityChangeInitsSdkOnceAndWarnsOnMobileData() {
        MainActivity main = startMain(null);
        // Clearing both flags makes the next connectivity broadcast look like the first one, so
        // initialisation must run.
        ClientInitializer.loaded = false;
        ClientInitializer.initialized = false;
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // Reports a connected mobile network as active. Together with mobile data disallowed in
        // setUp, this should raise the warning.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // idle then runs onReceive of the receivers the screen registered for this action.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(ClientInitializer.initialized);
        assertTrue(ClientInitializer.loaded);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(main.getString(R.string.network_to_mobile_warning),
                ((TextView) warning.findViewById(R.id.tv_content)).getText().toString());
        // The positive button must dismiss the warning.
        warning.findViewById(R.id.positiveButton).performClick();
        assertFalse(warning.isShowing());

        // Only initialized is cleared before a second broadcast. Because it stays false,
        // initialisation runs once, and the latest dialog is still the first warning, so no second
        // warning appears.
        ClientInitializer.initialized = false;
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(ClientInitializer.initialized);
        assertSame(warning, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backClosesDrawerElseMovesTaskBack() {
        MainActivity main = startMain(null);
        main.toggleDrawer();
        settle(main);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With the drawer open, the first back only closes it; settle finishes the slide.
        main.dispatchKeyEvent(back);
        settle(main);
        assertFalse(main.isDrawerOpen());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // With the drawer closed, back moves the task behind others instead of finishing the
        // screen.
        main.dispatchKeyEvent(back);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }
}
