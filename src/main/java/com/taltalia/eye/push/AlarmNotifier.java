/*
 * Turns an incoming alarm message into a system notification. showAlarmNotification passes the
 * application context to showNotification, which maps the numeric alarmEvent to a string-resource
 * label and hands off to postNotification. postNotification posts only when the user's
 * alarm-notification settings allow it, then broadcasts an AlarmNotifyEvent. buildNotification
 * picks the activity to open and the sound and vibration defaults, and on API 26+ first creates a
 * matching channel through createChannel. The NotificationManager is cached in showNotification,
 * so postNotification and createChannel rely on that call having run first.
 */
package com.taltalia.eye.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.golite.eye.R;
import com.qing.mvpart.AppManager;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.main.view.StartActivity;
import com.taltalia.eye.publico.event.AlarmNotifyEvent;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.push.entity.AlarmMessageInfo;

import org.greenrobot.eventbus.EventBus;

public class AlarmNotifier {

    /**
     * Counter bumped once per incoming alarm, before the settings check, and written to the debug
     * log; being static it is shared across the process.
     */
    public static int notifyId = 0;

    /**
     * Looked up on the first alarm and reused afterwards.
     */
    private NotificationManager notificationManager;

    private AlarmNotifier() {
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialization makes that happen once.
     */
    private static class Holder {
        private static final AlarmNotifier instance = new AlarmNotifier();
    }

    public static synchronized AlarmNotifier getInstance() {
        return Holder.instance;
    }

    public void showAlarmNotification(AlarmMessageInfo info) {
        showNotification(App.getInstance(), info);
    }

    private void showNotification(Context context, AlarmMessageInfo info) {
        notifyId++;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Codes with no case here, for example 1, 6 or 18, keep the empty label, so the
        // notification text starts with a comma.
        String eventName = "";
        switch (info.alarmEvent) {
            case 2:
                eventName = context.getString(R.string.channel_type3);
                break;
            case 3:
                eventName = context.getString(R.string.ALARM_TYPE_VIDEO_BLIND);
                break;
            case 4:
                eventName = context.getString(R.string.ALARM_TYPE_VIDEO_LOSS);
                break;
            case 5:
                eventName = context.getString(R.string.channel_type4);
                break;
            case 10:
                eventName = context.getString(R.string.ALARM_TYPE_VIDEO_CROSS);
                break;
            case 11:
                eventName = context.getString(R.string.ALARM_TYPE_VIDEO_AREA);
                break;
            case 12:
                eventName = context.getString(R.string.alarm_type_in);
                break;
            case 13:
                eventName = context.getString(R.string.alarm_type_out);
                break;
            case 14:
                eventName = context.getString(R.string.alarm_type_foget);
                break;
            case 15:
                eventName = context.getString(R.string.alarm_type_pickup);
                break;
            case 16:
                eventName = context.getString(R.string.alarm_type_move);
                break;
            case 17:
                eventName = context.getString(R.string.alarm_type_face);
                break;
            case 19:
                eventName = context.getString(R.string.alarm_type_loitering);
                break;
            case 20:
                eventName = context.getString(R.string.alarm_type_forbidden_parking);
                break;
            case 21:
                eventName = context.getString(R.string.alarm_type_gathering);
                break;
        }
        postNotification(context, info, eventName);
    }

    private void postNotification(Context context, AlarmMessageInfo info, String eventName) {
        LogUtil.debug(new Object[]{"notifyId :" + notifyId});
        // All three settings must agree, enabled, not muted and not blocked; otherwise nothing is
        // shown and no event is posted.
        if (UserManager.getInstance(context).isAlarmNotificationEnabled()
                && !UserManager.getInstance(context).isAlarmNotificationMuted()
                && !UserManager.getInstance(context).isAlarmNotificationBlocked()) {
            Notification mNotification = buildNotification(context, info, eventName);
            notificationManager.notify(1, mNotification);
            // Subscribers hear of an alarm only when a notification was actually posted.
            EventBus.getDefault().post(new AlarmNotifyEvent(true));
        }
    }

    private Notification buildNotification(Context context, AlarmMessageInfo info, String eventName) {
        Class<?> cls;
        // A running app is reopened at MainActivity; otherwise the tap goes through StartActivity.
        if(AppManager.getInstance().isAppRunning()){
            cls = MainActivity.class;
        }else{
            cls = StartActivity.class;
        }
        Intent intent = new Intent(context, cls);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every alarm reuse one PendingIntent and
        // overwrite its intent; FLAG_IMMUTABLE stops the receiving side from altering it.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Bit mask of notification defaults, with DEFAULT_SOUND as 1 and DEFAULT_VIBRATE as 2, so
        // the channel id below becomes subscribe_0 for silent, subscribe_1 for sound only,
        // subscribe_2 for vibrate only and plain subscribe for both.
        int defaultNotify = 0;
        if (UserManager.getInstance(context).isVibrateEnabled()) {
            defaultNotify = Notification.DEFAULT_VIBRATE;
        }
        if (UserManager.getInstance(context).isSoundEnabled()) {
            defaultNotify |= Notification.DEFAULT_SOUND;
        }
        // From API 26 the channel, not the notification, carries sound and vibration: one channel per choice.
        String channelId = defaultNotify == (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND) ? "subscribe" : "subscribe_" + defaultNotify;
        // All channels share the visible name Alarm and default importance; only their ids differ.
        String channelName = "Alarm";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Below API 26 there are no channels, and setDefaults on the builder carries sound and
        // vibration instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(channelId, channelName, importance, defaultNotify);
        }
        // Title is the camera name, text is the label and alarm time joined by a comma, and
        // auto-cancel removes it once tapped.
        return new NotificationCompat.Builder(context,channelId)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(info.cameraName)
                .setContentText(eventName + "," + info.alarmTime)
                .setTicker(context.getString(R.string.new_alarm_info))
                .setWhen(System.currentTimeMillis()).setContentIntent(pi)
                .setAutoCancel(true).setDefaults(defaultNotify)
                .build();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel(String id, String name, int importance, int defaults) {

        // createNotificationChannel on an id that already exists does not change its sound or
        // vibration, so the id, not this call, decides them.
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.enableVibration((defaults & Notification.DEFAULT_VIBRATE) != 0);
        // Without clearing it a new channel plays the system default sound even when the user
        // turned sound off.
        if ((defaults & Notification.DEFAULT_SOUND) == 0) channel.setSound(null, null);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        notificationManager.createNotificationChannel(channel);
    }
}
