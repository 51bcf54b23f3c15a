/*
 * Exercises the app's alarm push handling from delivery to screen: messages go in through the
 * Firebase or getui entry points, and the tests read back the notification manager, the
 * notification's channel, the alarm menu badge and the page a tap opens. The fixture supplies the
 * running MainActivity, its controller, idle() and the user name, and each test calls idle() after
 * an action before checking its effects. Notifications are looked up by id 1, so a check that
 * nothing was posted only holds once earlier notifications under that id are cleared. The last
 * test logs in through the login screen and then asks the client which user the device's push
 * token is bound to.
 */
package com.taltalia.eye.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.Player.web.websocket.ClientCore;
import com.golite.eye.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.igexin.sdk.PushManager;
import com.taltalia.eye.account.view.LoginActivity;
import com.taltalia.eye.alarm.AlarmFixture;
import com.taltalia.eye.alarm.view.fragment.AlarmFragment;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.service.ClientInitializer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static com.taltalia.eye.alarm.AlarmListTest.alarmMenuRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AlarmFixture {

    /**
     * Read from the application context each time; tests inspect what the app posted through
     * shadowOf on this manager.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Job 7: an FCM alarm push becomes a notification (device, event, sound as set) and the badge; a tap opens the alarm page. */
    @Test
    public void fcmPushNotifiesAndTapOpensAlarmPage() {
        MainActivity main = openMain("ConfigFragment");
        // Vibration is switched off before the push arrives, so the channel created for it can be
        // checked below to have vibration off.
        UserManager.getInstance().setVibrateEnabled(false);
        Map<String, String> data = new HashMap<>();
        // AlarmEvent is sent as the string 2; the expected text is channel_type3, a comma, then
        // AlarmTime, so this event code must map to that string resource.
        data.put("AlarmEvent", "2");
        data.put("CameraName", "Yard 1");
        data.put("AlarmTime", "2026-12-14 08:00:00");
        // deliverMessage must report the message as handled; the notification itself is only
        // checked after idle().
        assertTrue(FirebaseMessagingService.deliverMessage(main, new RemoteMessage("m1", data, null)));
        idle();

        // The alarm notification is expected under id 1, with CameraName as its title.
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals("Yard 1", shadowOf(n).getContentTitle().toString());
        assertEquals(main.getString(R.string.channel_type3) + ",2026-12-14 08:00:00", shadowOf(n).getContentText().toString());
        // Sound and vibration are read from the channel the notification names, because on Android
        // with notification channels these are channel settings rather than notification fields.
        NotificationChannel channel = notifications().getNotificationChannel(n.getChannelId());
        assertFalse(channel.shouldVibrate());
        assertNotNull(channel.getSound());
        // getCompoundDrawables() returns left, top, right, bottom, so index 2 is the right-hand
        // drawable of the alarm menu row, where the badge must appear.
        assertNotNull(alarmMenuRow(main).getCompoundDrawables()[2]);

        // The Intent saved in the content PendingIntent is handed to the running activity through
        // newIntent, as a tap would deliver it to the existing MainActivity.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        mainController.newIntent(tap);
        idle();
        // The page is found by the tag AlarmFragment; both its visibility and its class are
        // checked.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("AlarmFragment").isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("AlarmFragment") instanceof AlarmFragment);
    }

    /** Job 7 with getui selected: the payload becomes a notification; muted alarms are dropped. */
    @Test
    public void getuiPushNotifiesUnlessMuted() {
        // switchPlatform(0) selects getui here, so the payload goes in through PushManager.deliver
        // as raw bytes.
        PushConfigManager.getInstance().switchPlatform(0);
        // AlarmEvent is a JSON number here (5) and must read as channel_type4; the aps alert body
        // does not appear in the expected text, which comes from CameraName and AlarmTime.
        String payload = "{\"CameraName\":\"Door\",\"AlarmEvent\":5,\"AlarmTime\":\"2026-12-14 09:00:00\","
                + "\"aps\":{\"alert\":{\"body\":\"alarm\"}}}";
        assertTrue(PushManager.getInstance().deliver(payload.getBytes()));
        idle();
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals("Door", shadowOf(n).getContentTitle().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.channel_type4) + ",2026-12-14 09:00:00",
                shadowOf(n).getContentText().toString());

        // Clearing first is needed: otherwise the notification from the first delivery would still
        // sit under id 1 and the null check below would fail.
        notifications().cancelAll();
        UserManager.getInstance().setAlarmNotificationMuted(true);
        // The return value is not checked; only that no notification is posted while alarm
        // notifications are muted.
        PushManager.getInstance().deliver(payload.getBytes());
        idle();
        assertNull(shadowOf(notifications()).getNotification(1));
    }

    /** Job 7 with getui selected: a pass-through message that is not JSON is dropped, the service goes on. */
    @Test
    public void getuiPlainTextPushIsDropped() {
        PushConfigManager.getInstance().switchPlatform(0);
        // Text that is not JSON must still be accepted (true) yet produce no notification under id
        // 1.
        assertTrue(PushManager.getInstance().deliver("door opened".getBytes()));
        idle();
        assertNull(shadowOf(notifications()).getNotification(1));
    }

    /** Job 7: after login the phone's push token is registered with the server for the account. */
    @Test
    public void loginRegistersPushToken() {
        // The fixture's session is ended and the client set up again before logging in through the
        // screen, so the binding checked below follows this login.
        ClientCore.getInstance().logout(null);
        ClientInitializer.setupClient();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        idle();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("pw");
        // The fixture's user name and the password pw are already in the fields when the login
        // button is clicked.
        login.findViewById(R.id.bt_login).performClick();
        idle();
        // getPushUser with the current Firebase token must return the account name, which shows
        // the token was registered for that user.
        assertEquals(user, ClientCore.getInstance().getPushUser(FirebaseInstanceId.getInstance().getToken()));
    }
}
