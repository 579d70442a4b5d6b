/* Stand-in for Tencent Bugly's upgrade module (com.tencent.bugly.beta.Beta): a plain stand-in for an outside update
 * service that can't be had here. checkUpgrade asks no server; it tells the user, when asked to, that no newer
 * version is known. */
package com.tencent.bugly.beta;

import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

public final class Beta {
    private Beta() {
    }

    /** @param isManual the user asked; @param isSilence show nothing */
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        if (isManual && !isSilence) {
            Toast.makeText(Utils.getApp(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }
}
