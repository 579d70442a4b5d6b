/* Stand-in for blankj utilcode 1.2x (com.blankj.utilcode.util.AppUtils): does the real work
 * (reads the PackageManager). */
package com.blankj.utilcode.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppUtils {

    private AppUtils() { }

    public static String getAppPackageName() {
        return Utils.getApp().getPackageName();
    }

    public static String getAppVersionName() {
        PackageInfo pi = packageInfo(getAppPackageName());
        // A null versionName gives "" in this stub, unlike utilcode, which returns the versionName
        // as it is, null included.
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    public static int getAppVersionCode(String packageName) {
        PackageInfo pi = packageInfo(packageName);
        return pi == null ? -1 : pi.versionCode;
    }

    private static PackageInfo packageInfo(String packageName) {
        if (packageName == null || packageName.trim().isEmpty()) return null;
        try {
            return Utils.getApp().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
