/* Stand-in for Umeng's Huawei push channel (org.android.agoo.huawei, on the HMS 2.x PushEventReceiver API). Plain stand-in
   (no HMS here): a BroadcastReceiver that hands a token broadcast (action com.huawei.android.push.intent.REGISTRATION, String
   or byte[] extra "device_token") to onToken and a message broadcast (action com.huawei.android.push.intent.RECEIVE, byte[]
   extra "msg_data") to onPushMsg; a run or test can send those broadcasts. */
package org.android.agoo.huawei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.Charset;

public class HuaweiPushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_PUSH_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MSG = "msg_data";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String token = intent.getStringExtra(EXTRA_TOKEN);
        if (token == null) {
            byte[] raw = intent.getByteArrayExtra(EXTRA_TOKEN);
            token = raw == null ? null : new String(raw, Charset.forName("UTF-8"));
        }
        if (ACTION_TOKEN.equals(intent.getAction())) {
            onToken(context, token);
        } else if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            byte[] msg = intent.getByteArrayExtra(EXTRA_MSG);
            if (msg != null) {
                onPushMsg(context, msg, token);
            }
        }
    }

    public void onToken(Context context, String token) {
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }
}
