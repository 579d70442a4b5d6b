/* Stand-in for Umeng's Meizu push channel receiver (org.android.agoo.mezu). Plain stand-in (no Meizu push service here):
   a BroadcastReceiver that ignores what it receives. */
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
