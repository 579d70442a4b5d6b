/* Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk.util). Plain stand-in: isBrandMeizu tells whether
   Build.MANUFACTURER is Meizu. */
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.os.Build;

public class MzSystemUtils {
    private MzSystemUtils() {
    }

    public static boolean isBrandMeizu(Context context) {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
