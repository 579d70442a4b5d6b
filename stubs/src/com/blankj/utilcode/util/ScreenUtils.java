/* Stand-in for blankj utilcode 1.2x (com.blankj.utilcode.util.ScreenUtils): does the real work
 * (from the app's DisplayMetrics). */
package com.blankj.utilcode.util;

public final class ScreenUtils {

    private ScreenUtils() { }

    public static int getScreenWidth() {
        return Utils.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Utils.getApp().getResources().getDisplayMetrics().heightPixels;
    }
}
