/* Stand-in for Umeng push's agoo message factory (org.android.agoo.control). Plain stand-in (no push service here): a
   received vendor message is only logged; no notification is shown. */
package org.android.agoo.control;

import android.content.Context;
import android.util.Log;

import java.nio.charset.Charset;

public class AgooFactory {
    private Context context;

    public AgooFactory() {
    }

    /** The last two arguments (notification manager, message service in the real SDK) are not used. */
    public void init(Context context, Object notifManager, Object messageService) {
        this.context = context;
    }

    /**
     * Only logs; Umeng's factory handles the message.
     */
    public void msgRecevie(byte[] msg, String source, Object extraInfo) {
        Log.i("AgooFactory", "message from " + source + ": " + (msg == null ? "" : new String(msg, Charset.forName("UTF-8"))));
    }
}
