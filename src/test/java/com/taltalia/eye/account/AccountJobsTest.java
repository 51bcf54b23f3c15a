/*
 * Drives each account job through real screens under Robolectric, starting from the login screen
 * and checking toasts, started activities and what UserManager stores. fresh() wipes the static
 * singletons by reflection and re-points the SDK at its server before every test. Each test builds
 * a new login screen from that state. The static helpers here (idle, click, type, text, str, next,
 * loginScreen) are shared with AccountRulesTest. Screens are chained by taking each started intent
 * and building its activity, because Robolectric does not start activities on its own.
 */
package com.taltalia.eye.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.golite.eye.R;
import com.qing.mvpart.util.ClickUtil;
import com.taltalia.eye.account.view.LoginActivity;
import com.taltalia.eye.account.view.RegisterActivity;
import com.taltalia.eye.account.view.ResetPasswordActivity;
import com.taltalia.eye.account.view.UserPwdModifyActivity;
import com.taltalia.eye.account.view.UserSettingActivity;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.main.view.StartActivity;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.service.ClientInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each reached from the login screen the way a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /**
     * Must run before any screen is built: the singletons cleared here would otherwise carry one
     * test's account, preferences and last click into the next.
     */
    static void fresh() throws Exception {
        // Fresh preferences, a fresh account server and no remembered click between tests.
        reset(UserManager.class, "instance", null);
        // Clearing the SDK instance drops every account that an earlier test registered.
        reset(ClientCore.class, "instance", null);
        // Set to a time far in the past, so the first click of a test is not taken as coming right
        // after an earlier one.
        reset(ClickUtil.class, "lastClickTime", -100000L);
        // The launch screen points the SDK at its server before the login screen opens.
        ClientInitializer.setupClient();
    }

    /**
     * The fields are static, so null is passed as the target; a renamed field fails the setup with
     * NoSuchFieldException.
     */
    private static void reset(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static void idle() {
        // One second of simulated time runs all main-thread tasks posted with delays up to that
        // long, including replies the SDK posts back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void click(Activity a, int id) {
        // Idling first lets earlier work settle before the click, and idling after lets the
        // click's replies and toasts arrive before the test asserts.
        idle();
        a.findViewById(id).performClick();
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call sees the following
     * start or null.
     */
    static Activity next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) return null;
        try {
            // The activity is built with the started intent so its extras reach it, then taken
            // through setup like a real start.
            return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
                    .asSubclass(Activity.class), i).setup().get();
        } catch (ClassNotFoundException e) {
            // A class named in an intent that cannot be loaded fails the test instead of returning
            // null.
            throw new AssertionError(e);
        }
    }

    static LoginActivity loginScreen() {
        // The idle after setup lets work posted during start run, such as an automatic login.
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        idle();
        return a;
    }

    static Activity login(String name, String pwd) {
        LoginActivity a = loginScreen();
        type(a, R.id.et_username, name);
        type(a, R.id.et_pwd, pwd);
        click(a, R.id.bt_login);
        return a;
    }

    /** Opens the settings page from the side menu of the main screen (the last row). */
    static MainActivity openSettings(Activity login) {
        // The cast assumes the login just started MainActivity; any other screen fails here with
        // ClassCastException.
        MainActivity main = (MainActivity) next(login);
        main.toggleDrawer();
        settle(main);
        ListView menu = main.findViewById(R.id.lv_menu_list);
        // Settings is taken to be the last row: with six rows the click goes to index 5.
        shadowOf(menu).performItemClick(menu.getAdapter().getCount() - 1);
        settle(main);
        return main;
    }

    /** Runs the looper while drawing frames, so the drawer's slide completes. */
    static void settle(Activity a) {
        View decor = a.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the window must already be laid out with a
        // non-zero size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifty steps of 20 ms give one second of frames, and each draw lets the drawer advance
        // its slide.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }

    @Test
    public void logInWithAccountKeepsBoxesAndAutoLogsInNextStart() {
        // The account is created straight through the SDK with no handler, so the test starts with
        // a known user.
        ClientCore.getInstance().registerUser("alice", "secret1", "alice@example.com", null);
        LoginActivity a = loginScreen();
        type(a, R.id.et_username, "alice");
        // A wrong password must leave the user on the login screen with only the failure toast.
        type(a, R.id.et_pwd, "wrong1");
        click(a, R.id.bt_login);
        assertEquals(str(R.string.loginfail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        // The spaces around the password are trimmed: the stored password asserted below is
        // "secret1".
        type(a, R.id.et_pwd, " secret1 ");
        ((CheckBox) a.findViewById(R.id.cb_login_auto_login)).setChecked(true);
        click(a, R.id.bt_login);
        assertEquals(str(R.string.login_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        UserManager um = UserManager.getInstance();
        assertTrue(um.isRememberPwd() && um.isAutoLogin() && um.isLoggedIn());
        assertEquals("secret1", um.getPassword());

        // A second login screen reads what the first one stored and starts the main screen on its
        // own because auto-login was checked.
        LoginActivity again = loginScreen();
        assertEquals("alice", text(again, R.id.et_username));
        assertEquals(View.GONE, again.findViewById(R.id.account_iv_setting).getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeLoginOpensMainScreenWithoutAlarmPage() {
        LoginActivity a = loginScreen();
        click(a, R.id.tv_free_login);
        MainActivity main = (MainActivity) next(a);
        ListView menu = main.findViewById(R.id.lv_menu_list);
        // Free login gives a menu of five rows, and the loop checks that none of them is the alarm
        // manager.
        assertEquals(5, menu.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            CharSequence title = ((TextView) menu.getAdapter().getView(i, null, menu)
                    .findViewById(R.id.main_cb_menu_title)).getText();
            assertFalse(str(R.string.alarmmanager_menu).contentEquals(title));
        }
        // The free-login choice is recorded in UserManager, so later screens can tell it from an
        // account login.
        assertTrue(UserManager.getInstance().isLocalLogin());
    }

    @Test
    public void registerReturnsTheNewAccountWhichThenLogsIn() {
        LoginActivity a = loginScreen();
        click(a, R.id.bt_register);
        // Register is started for a result, so the started intent is taken from the for-result
        // queue and later used to deliver the result.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
        type(r, R.id.et_register_username, "bob");
        type(r, R.id.et_register_pwd, "bobpass");
        type(r, R.id.et_register_confirm_pwd, "bobpass");
        type(r, R.id.et_register_email, "bob@example.com");
        click(r, R.id.bt_register_confirm);
        assertTrue(r.isFinishing());
        // The result is passed back by hand, since Robolectric does not return it when the
        // register screen finishes.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, shadowOf(r).getResultIntent());
        // The returned result fills in the new user name; the password is not typed again before
        // the login below.
        assertEquals("bob", text(a, R.id.et_username));
        click(a, R.id.bt_login);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordShowsWhereTheNewOneWasSent() {
        ClientCore.getInstance().registerUser("carol", "secret1", "carol@example.com", null);
        LoginActivity a = loginScreen();
        type(a, R.id.et_username, "carol");
        click(a, R.id.tv_forgot_pwd);
        Activity r = next(a);
        assertTrue(r instanceof ResetPasswordActivity);
        click(r, R.id.bt_reset_confirm);
        // The test expects carol's address to be shown as car**@example.com after the text for a
        // sent message.
        assertEquals(str(R.string.has_sent) + " : car**@example.com", text(r, R.id.tv_reset_result));
    }

    @Test
    public void accountSettingsChangePassword() {
        ClientCore.getInstance().registerUser("dave", "secret1", "dave@example.com", null);
        MainActivity main = openSettings(login("dave", "secret1"));
        click(main, R.id.ll_config_account);
        TitlebarBaseActivity<?> settings = (TitlebarBaseActivity<?>) next(main);
        assertTrue(settings instanceof UserSettingActivity);
        // The settings page title shows the logged-in user name.
        assertEquals("dave", settings.getTitleText());
        click(settings, R.id.tv_account_modify_user_pwd);
        Activity modify = next(settings);
        assertTrue(modify instanceof UserPwdModifyActivity);
        type(modify, R.id.et_config_protect_pwd_old, "secret1");
        type(modify, R.id.et_config_protect_pwd_new, "newpass");
        type(modify, R.id.et_config_protect_pwd_confirm, "newpass");
        click(modify, R.id.config_bt_confirm);
        assertEquals(str(R.string.modify_pass_success), ShadowToast.getTextOfLatestToast());
        // A changed password replaces the stored one, so a remembered login uses the new value.
        assertEquals("newpass", UserManager.getInstance().getPassword());
        assertTrue(modify.isFinishing());
    }

    @Test
    public void logoutReturnsToStartAndNextStartDoesNotAutoLogin() {
        ClientCore.getInstance().registerUser("erin", "secret1", "erin@example.com", null);
        // Auto-login is turned on before login so the test can show that logout clears it.
        UserManager.getInstance().setAutoLogin(true);
        MainActivity main = openSettings(login("erin", "secret1"));
        click(main, R.id.bt_config_logout);
        // Logout goes back to the start screen rather than to the login screen.
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLoggedIn());
        LoginActivity again = loginScreen();
        // After logout, a new login screen starts nothing and leaves the auto-login box unchecked.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_login_auto_login)).isChecked());
    }
}
