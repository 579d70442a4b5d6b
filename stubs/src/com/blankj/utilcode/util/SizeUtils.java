/* Stand-in for blankj utilcode 1.2x (com.blankj.utilcode.util.SizeUtils): does the real work
 * (with the app's display density). */
package com.blankj.utilcode.util;

public final class SizeUtils {

    private SizeUtils() { }

    public static int dp2px(float dpValue) {
        float density = Utils.getApp().getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
