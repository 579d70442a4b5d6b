/* Stand-in for blankj utilcode 1.2x (com.blankj.utilcode.util.Utils): does the real work.
 * init(Application) keeps the application and a list of live activities (for ActivityUtils). */
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class Utils {

    private static Application sApp;
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    private static final Application.ActivityLifecycleCallbacks CALLBACKS =
            new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    synchronized (ACTIVITIES) {
                        if (!ACTIVITIES.contains(activity)) ACTIVITIES.add(activity);
                    }
                }
                @Override public void onActivityStarted(Activity activity) { }
                // Resuming an activity does not move it in this stub's list, so getActivityList
                // stays in creation order. The library moves each activity that comes to the front
                // to the end of its list.
                @Override public void onActivityResumed(Activity activity) { }
                @Override public void onActivityPaused(Activity activity) { }
                @Override public void onActivityStopped(Activity activity) { }
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
                @Override public void onActivityDestroyed(Activity activity) {
                    synchronized (ACTIVITIES) {
                        ACTIVITIES.remove(activity);
                    }
                }
            };

    private Utils() { }

    public static void init(Application app) {
        if (app == null || app == sApp) return;
        if (sApp != null) sApp.unregisterActivityLifecycleCallbacks(CALLBACKS);
        synchronized (ACTIVITIES) {
            ACTIVITIES.clear();
        }
        sApp = app;
        app.registerActivityLifecycleCallbacks(CALLBACKS);
    }

    public static Application getApp() {
        if (sApp != null) return sApp;
        // not initialised: take the running application from ActivityThread
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            Object app = at.getMethod("currentApplication").invoke(null);
            if (app instanceof Application) {
                init((Application) app);
                return sApp;
            }
        } catch (Exception ignored) {
        }
        throw new NullPointerException("Utils.init(Application) has not been called");
    }

    /** Live activities, oldest first (a copy). */
    static List<Activity> getActivityList() {
        synchronized (ACTIVITIES) {
            return new ArrayList<>(ACTIVITIES);
        }
    }
}
