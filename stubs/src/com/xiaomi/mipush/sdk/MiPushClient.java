/* Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk). Plain stand-in (no MiPush service here): the registration id
   comes from the Java system property push.xiaomi.regid, null when unset. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private MiPushClient() {
    }

    public static String getRegId(Context context) {
        return System.getProperty("push.xiaomi.regid");
    }
}
