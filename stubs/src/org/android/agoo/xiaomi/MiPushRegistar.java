/* Stand-in for Umeng's Xiaomi push channel (org.android.agoo.xiaomi). Plain stand-in (no MiPush service here):
   checkDevice tells whether Build.MANUFACTURER is Xiaomi. */
package org.android.agoo.xiaomi;

import android.content.Context;
import android.os.Build;

public class MiPushRegistar {
    private MiPushRegistar() {
    }

    public static boolean checkDevice(Context context) {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
