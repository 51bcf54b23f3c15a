/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * BaseApp: the Application base; it pushes each created activity onto the AppManager stack
 * and pops it when destroyed, and hands that stack out through getActivityStack().
 */
package com.qing.mvpart;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

public class BaseApp extends Application {
    private static BaseApp instance;

    public BaseApp() {
        instance = this;
    }

    /** The running application, used as context where no screen is at hand. */
    public static BaseApp getApp() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppManager.getInstance().push(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppManager.getInstance().pop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        });
    }

    public Stack<Activity> getActivityStack() {
        return AppManager.getInstance().getActivityStack();
    }
}
