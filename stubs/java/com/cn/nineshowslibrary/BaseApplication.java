// Stands in for the maker's library class com.cn.nineshowslibrary.BaseApplication (not available); written from its callers.
package com.cn.nineshowslibrary;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's Application: keeps the list of open activities (oldest first). Subclasses
 * release their own resources in exitApp() and then call super.exitApp(), which finishes every
 * activity and ends the process.
 */
public class BaseApplication extends Application {
    private final List<Activity> activities = new ArrayList<Activity>();

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Whether an activity of this class name is open. */
    public synchronized boolean isActivityRunning(String className) {
        for (Activity activity : activities) {
            if (activity.getClass().getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** Finishes and forgets every open activity of this class name. */
    public synchronized void finishActivity(String className) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().getName().equals(className)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    /** Whether this activity is the newest open one. */
    public synchronized boolean isTopActivity(Activity activity) {
        return !activities.isEmpty() && activities.get(activities.size() - 1) == activity;
    }

    /** Whether this activity is open and not finishing. */
    public synchronized boolean isActivityAlive(Activity activity) {
        return activities.contains(activity) && !activity.isFinishing();
    }

    public synchronized void exitApp() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
