/* Stand-in for Umeng push 6.x (com.umeng.message): the screen a vendor-channel notification click opens. Plain stand-in
   (no push service here): when the starting Intent carries a message (a "body" extra), onCreate / onNewIntent hand the
   Intent to onMessage, which subclasses override. */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {
    public static final String EXTRA_BODY = "body";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatch(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        dispatch(intent);
    }

    public void onMessage(Intent intent) {
    }

    private void dispatch(Intent intent) {
        if (intent != null && intent.getStringExtra(EXTRA_BODY) != null) {
            onMessage(intent);
        }
    }
}
