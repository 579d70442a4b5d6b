/* Stand-in for blankj utilcode 1.2x (com.blankj.utilcode.util.KeyboardUtils): does the real work
 * (InputMethodManager.toggleSoftInput when the soft input is not already in the wanted state). */
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    private KeyboardUtils() { }

    public static void showSoftInputUsingToggle(Activity activity) {
        if (isSoftInputVisible(activity)) return;
        toggle(activity);
    }

    public static void hideSoftInputUsingToggle(Activity activity) {
        if (!isSoftInputVisible(activity)) return;
        toggle(activity);
    }

    @SuppressWarnings("deprecation")
    private static void toggle(Activity activity) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /** The soft input counts as shown when it covers more than 200 px of the window. */
    private static boolean isSoftInputVisible(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect r = new Rect();
        decor.getWindowVisibleDisplayFrame(r);
        int covered = decor.getRootView().getHeight() - r.bottom;
        return covered > 200;
    }
}
