/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk): offline-push settings (kept by TIMManager, nothing is pushed).
   Plain stand-in (in-process chat service). */
package com.tencent.imsdk;

public class TIMOfflinePushSettings {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
