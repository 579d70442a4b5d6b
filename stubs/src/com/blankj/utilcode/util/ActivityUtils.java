/* Stand-in for blankj utilcode 1.2x (com.blankj.utilcode.util.ActivityUtils): does the real work,
 * finishing the live activities that Utils.init(Application) tracks. */
package com.blankj.utilcode.util;

import android.app.Activity;

import java.util.List;

public final class ActivityUtils {

    private ActivityUtils() { }

    public static void finishAllActivities() {
        List<Activity> list = Utils.getActivityList();
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity a = list.get(i);
            if (!a.isFinishing()) a.finish();
        }
    }

    public static void finishActivity(Class<? extends Activity> clz) {
        for (Activity a : Utils.getActivityList()) {
            if (a.getClass().equals(clz) && !a.isFinishing()) a.finish();
        }
    }
}
