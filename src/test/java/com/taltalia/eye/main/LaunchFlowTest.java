/*
 * Drives the launch screens under Robolectric. Each test builds StartActivity, runs the paused
 * main looper forward with launch so the launcher's delayed work fires, then reads the intent it
 * started and builds the next screen from that intent. setUp resets the singleton UserManager
 * flags and AppState.reviewGuide before every test, because those values outlive a test in the
 * same process and decide which screen the launcher picks. The cases covered are the first-start
 * guide, the protect-password dialog, a permission refusal that arrives after the launch screen is
 * gone, and the exit prompt on back.
 */
package com.taltalia.eye.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.golite.eye.R;
import com.taltalia.eye.App;
import com.taltalia.eye.account.view.LoginActivity;
import com.taltalia.eye.main.view.HelloActivity;
import com.taltalia.eye.main.view.StartActivity;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.util.UserManager;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch flow: StartActivity → guide or login, the protect-password gate, the guide's start button. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    /**
     * Singleton fetched in setUp. Tests set its flags before launching and read them back after
     * clicks, for example the guide flag after the start button.
     */
    private UserManager user;

    @Before
    public void setUp() {
        // Granting storage and phone-state permissions up front keeps the launcher from opening a
        // permission request first, so the next started activity is the real next screen. The
        // permission test denies the storage pair again to get that request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        user = UserManager.getInstance();
        // Guide not shown, no auto-login, no logout flag and an empty protect password make a
        // plain launch go to the guide. Each test then changes only the flags it needs.
        user.setGuideShown(false);
        user.setAutoLogin(false);
        user.setLogoutFlag(false);
        user.setProtectPassword("");
        AppState.reviewGuide = false;
    }

    /** Runs the launcher's looper for the given time; returns the screen it opened (null if none yet). */
    private static Intent launch(Activity start, int seconds) {
        // idleFor advances the paused looper's clock and runs every task that falls due within
        // that time, so posts delayed by up to that many seconds fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // The recorded start is consumed. A later call returns null unless another activity was
        // started in the meantime.
        return shadowOf(start).getNextStartedActivity();
    }

    private static String next(Intent intent) {
        // A null intent throws here, so a launcher that opened nothing fails at this point rather
        // than at the comparison.
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstStartShowsGuideWhoseStartOpensLoginThenLaterStartsGoToLogin() {
        // setup() runs create, start, resume and visible, so only the looper's delayed work is
        // left for launch to run.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent intent = launch(start, 3);
        assertEquals(HelloActivity.class.getName(), next(intent));
        // The launcher must close itself after handing off, so back from the guide does not return
        // to it.
        assertTrue(start.isFinishing());

        // The guide is built from the launcher's own intent, so it sees the same extras a real
        // start would give it.
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class, intent).setup().get();
        hello.findViewById(R.id.ButtonStart).performClick();
        // The start button must store the guide flag; the second launch below depends on that flag
        // to skip the guide.
        assertTrue(user.isGuideShown());
        assertEquals(LoginActivity.class.getName(), next(shadowOf(hello).getNextStartedActivity()));

        // A fresh launcher, with the guide flag now set and the other flags as in setUp, goes
        // straight to login.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(launch(start, 3)));
    }

    @Test
    public void protectPasswordGateKeepsDialogOnWrongEntryAndGoesOnWhenRight() {
        // Guide seen, auto-login on and a non-empty protect password make the launcher stop at the
        // password dialog instead of starting a screen.
        user.setGuideShown(true);
        user.setAutoLogin(true);
        user.setProtectPassword("1234");
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // idle() runs only tasks already due. That is enough to show the dialog without letting a
        // timed hand-off run.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText pass = dialog.findViewById(R.id.et_pass_protect_alert);

        // "12345" starts with the right password, so rejecting it shows the whole entry is
        // compared, not a prefix.
        pass.setText("12345");
        dialog.findViewById(R.id.pass_protect_ok_alert2).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(start.getString(R.string.PASS_ERROR), ShadowToast.getTextOfLatestToast());
        // Three seconds later nothing has been started, so a wrong entry blocks the hand-off
        // rather than only delaying it.
        assertNull(launch(start, 3));

        pass.setText("1234");
        dialog.findViewById(R.id.pass_protect_ok_alert2).performClick();
        assertFalse(dialog.isShowing());
        // Once the dialog closes, the launcher goes on and starts LoginActivity within three
        // seconds.
        assertEquals(LoginActivity.class.getName(), next(launch(start, 3)));
    }

    /** The user closes the launch screen while its permission prompt is up, then refuses for good. */
    @Test
    public void permissionRefusedForGoodAfterTheLaunchScreenClosedAsksNothing() {
        // Denying the two storage permissions makes the launcher ask, while phone state stays
        // granted from setUp.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // Zero seconds runs only what is already due. The intent returned is the permission
        // request, kept so the prompt can be built after the launcher is gone.
        Intent ask = launch(start.get(), 0);
        // Destroying the launcher before any answer reproduces the user closing it while the
        // prompt is up, so the later callback reaches a destroyed activity.
        start.pause().stop().destroy();
        Activity prompt = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        // Every requested permission is refused and handed straight to the prompt with its own
        // request code, as the system does after a refusal.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // One second lets any follow-up work posted by the refusal run before the check.
        launch(prompt, 1);
        // Robolectric clears dialogs between tests, so null here means nothing in this test showed
        // a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Back on the only open screen asks first: cancel keeps it, OK closes it. */
    @Test
    public void backOnTheLastScreenAsksBeforeClosingTheApp() {
        App.getInstance().getActivityStack().clear(); // screens the other tests left open
        // With the guide already seen, the launcher sends the user to login after three seconds.
        user.setGuideShown(true);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        Intent intent = launch(start.get(), 3);
        // Destroying the launcher leaves login as the only open screen, which is the case the exit
        // prompt is for.
        start.pause().stop().destroy();
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        login.onBackPressed();
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // NEGATIVE is the cancel action, and the screen must stay open after it.
        exit.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(login.isFinishing());

        // A second back shows a new dialog, so the latest dialog is fetched again rather than
        // reusing the first.
        login.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(login.isFinishing());
    }
}
