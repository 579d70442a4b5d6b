/*
 * Receives Umeng notification-click messages; its onMessage override only passes the intent on to
 * the parent class.
 */
package com.zalrevo.userend;

import android.content.Intent;

import com.umeng.message.UmengNotifyClickActivity;

public class UPushClickActivity extends UmengNotifyClickActivity {
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
    }
}
