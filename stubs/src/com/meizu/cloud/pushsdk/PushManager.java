/* Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk). Plain stand-in (no Meizu push service here): the push id comes
   from the Java system property push.meizu.pushid, null when unset. */
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    private PushManager() {
    }

    public static String getPushId(Context context) {
        return System.getProperty("push.meizu.pushid");
    }
}
