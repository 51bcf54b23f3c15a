/*
 * Vibrates the device for a given number of milliseconds, using the application context when none
 * is passed, and does nothing on hardware without a vibrator.
 */
package com.taltalia.eye.publico.util;

import android.content.Context;
import android.os.Vibrator;

import com.taltalia.eye.App;

public class VibratorUtil {

    public static void vibrate(long duration) {
        vibrate(App.getInstance(), duration);
    }

    public static void vibrate(Context context, long duration) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(duration);
        }
    }
}
