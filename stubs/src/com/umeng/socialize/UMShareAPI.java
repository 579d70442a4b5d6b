/* Stand-in for Umeng share 6.x (com.umeng.socialize): the share API object; no platform app is ever opened, so there is
   no activity result to hand on. Plain stand-in (nothing is sent anywhere). */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
