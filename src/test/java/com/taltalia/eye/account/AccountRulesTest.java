/*
 * Covers the checks that come before each account call and the error each one shows, on login,
 * register, reset and change-password screens under Robolectric. Each test starts from
 * AccountJobsTest.fresh() and reuses its helpers. Each case types into the fields, clicks, and
 * checks the latest toast or result text. Where one screen has many checks, cases run in a table
 * on a single activity, so each row also shows that the screen stays open and accepts another try.
 */
package com.taltalia.eye.account;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import com.Player.web.websocket.ClientCore;
import com.golite.eye.R;
import com.taltalia.eye.account.view.LoginActivity;
import com.taltalia.eye.account.view.RegisterActivity;
import com.taltalia.eye.account.view.ResetPasswordActivity;
import com.taltalia.eye.account.view.UserPwdModifyActivity;
import com.taltalia.eye.publico.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.taltalia.eye.account.AccountJobsTest.click;
import static com.taltalia.eye.account.AccountJobsTest.loginScreen;
import static com.taltalia.eye.account.AccountJobsTest.str;
import static com.taltalia.eye.account.AccountJobsTest.text;
import static com.taltalia.eye.account.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The checks and error paths that login, register, reset and change password rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void setUp() throws Exception {
        AccountJobsTest.fresh();
    }

    private static void assertToast(int text) {
        assertEquals(str(text), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each failed login must show the given toast and start no other screen.
     */
    private static void login(LoginActivity a, String name, String pwd, int toast) {
        type(a, R.id.et_username, name);
        type(a, R.id.et_pwd, pwd);
        click(a, R.id.bt_login);
        assertToast(toast);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void loginChecksBoxesAndNetwork() throws Exception {
        // A stored password is not filled into the field unless the remember box was stored as
        // set.
        UserManager.getInstance().setPassword("kept1");
        LoginActivity a = loginScreen();
        assertEquals("", text(a, R.id.et_pwd));
        ((CheckBox) a.findViewById(R.id.cb_login_auto_login)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cb_login_remember_pwd)).setChecked(false);
        // Clearing "remember password" also clears auto-login, both on screen and in UserManager.
        assertFalse(((CheckBox) a.findViewById(R.id.cb_login_auto_login)).isChecked());
        assertFalse(UserManager.getInstance().isAutoLogin());

        // A name of only spaces counts as empty.
        login(a, " ", "secret1", R.string.input_username);
        login(a, "alice", "", R.string.input_pwd);
        // The SDK was never pointed at its server: the probe reports no network.
        Field f = ClientCore.class.getDeclaredField("instance");
        f.setAccessible(true);
        // With no SDK instance the login reports loginfail, not a network error.
        f.set(null, null);
        login(a, "alice", "secret1", R.string.loginfail);
        // A null active network makes the screen show net_error, so the network check runs before
        // any server call.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login(a, "alice", "secret1", R.string.net_error);
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void registerChecksAndTakenName() {
        ClientCore.getInstance().registerUser("bob", "bobpass", "bob@example.com", null);
        Activity r = Robolectric.setupActivity(RegisterActivity.class);
        // Columns: name, password, confirm, email, and the expected toast as a resource id in text
        // form. Each row fixes one check and leaves the later ones wrong. The first row's "short"
        // (five letters) fails the length check. The last row passes every check and then fails on
        // the server because "bob" is taken.
        String[][] cases = {
                {"bob", "short", "short", "b@example.com", String.valueOf(R.string.pwd_length)},
                {"bob", "bobpass", "bobpas", "b@example.com", String.valueOf(R.string.different_password)},
                {"bob", "bobpass", "bobpass", "", String.valueOf(R.string.input_email)},
                {"bob", "bobpass", "bobpass", "b@example", String.valueOf(R.string.email_error)},
                {"bob", "bobpass", "bobpass", "b@example.com", String.valueOf(R.string.account_register_failed)},
        };
        for (String[] c : cases) {
            type(r, R.id.et_register_username, c[0]);
            type(r, R.id.et_register_pwd, c[1]);
            type(r, R.id.et_register_confirm_pwd, c[2]);
            type(r, R.id.et_register_email, c[3]);
            click(r, R.id.bt_register_confirm);
            assertToast(Integer.parseInt(c[4]));
        }
        // No failure closes the register screen.
        assertFalse(r.isFinishing());
    }

    @Test
    public void passwordChecksResetAndChange() {
        Activity reset = Robolectric.setupActivity(ResetPasswordActivity.class);
        click(reset, R.id.bt_reset_confirm);
        assertToast(R.string.input_username);
        type(reset, R.id.et_reset_username, "nobody");
        click(reset, R.id.bt_reset_confirm);
        // An unknown name is answered in the result text on the screen rather than with a toast.
        assertEquals(str(R.string.login_username_not_registered), text(reset, R.id.tv_reset_result));

        // The old password entered is compared with this stored one: "secret2" in the first row
        // gives PASS_ERROR.
        UserManager.getInstance().setPassword("secret1");
        Activity m = Robolectric.setupActivity(UserPwdModifyActivity.class);
        // Columns: old password, new, confirm, and the expected toast id in text form. The rows
        // run in the order the screen makes its checks.
        String[][] cases = {
                {"secret2", "newpass", "newpass", String.valueOf(R.string.PASS_ERROR)},
                {"secret1", "", "newpass", String.valueOf(R.string.input_pwd)},
                {"secret1", "newpass", "", String.valueOf(R.string.input_confirm_pass)},
                {"secret1", "newpass", "newpas", String.valueOf(R.string.different_password)},
                // No account session on the server: it refuses the change.
                {"secret1", "newpass", "newpass", String.valueOf(R.string.modify_fail)},
        };
        for (String[] c : cases) {
            type(m, R.id.et_config_protect_pwd_old, c[0]);
            type(m, R.id.et_config_protect_pwd_new, c[1]);
            type(m, R.id.et_config_protect_pwd_confirm, c[2]);
            click(m, R.id.config_bt_confirm);
            assertToast(Integer.parseInt(c[3]));
        }
        // No failed attempt changes the stored password, and the screen stays open.
        assertEquals("secret1", UserManager.getInstance().getPassword());
        assertFalse(m.isFinishing());
    }
}
