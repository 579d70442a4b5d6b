/* Stand-in for blankj utilcode 1.2x (com.blankj.utilcode.util.ToastUtils): does the real work
 * (an android.widget.Toast, shown on the main thread). */
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() { }

    public static void showShort(CharSequence text) {
        final CharSequence msg = text == null ? "null" : text;
        Runnable show = new Runnable() {
            @Override public void run() {
                Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else MAIN.post(show);
    }
}
