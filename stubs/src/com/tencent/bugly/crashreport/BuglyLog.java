/* Stand-in for Tencent Bugly's crash-report log (com.tencent.bugly.crashreport.BuglyLog): the served Bugly aar
 * can't load under Robolectric (its old bytecode fails verification once instrumented), so the app's log lines go to
 * android.util.Log. A plain stand-in: no crash-report service is reached. */
package com.tencent.bugly.crashreport;

import android.util.Log;

public final class BuglyLog {
    private BuglyLog() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
