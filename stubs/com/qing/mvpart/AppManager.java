/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * AppManager: keeps the stack of live activities (pushed and popped by BaseApp) and tells
 * whether the app has any activity alive.
 */
package com.qing.mvpart;

import android.app.Activity;

import java.util.Stack;

public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    public void push(Activity activity) {
        activityStack.push(activity);
    }

    public void pop(Activity activity) {
        activityStack.remove(activity);
    }

    public boolean isAppRunning() {
        return !activityStack.isEmpty();
    }
}
