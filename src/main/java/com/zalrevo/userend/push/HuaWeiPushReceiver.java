/*
 * Handles Huawei push callbacks through the Agoo receiver base class. A new token is cached in
 * memory and, if an IM user is logged in, is also registered with the Tencent IM SDK for offline
 * pushes. An incoming payload is logged and passed to a newly initialised Agoo factory.
 */
package com.zalrevo.userend.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.CacheMemoryUtils;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;

import org.android.agoo.control.AgooFactory;
import org.android.agoo.huawei.HuaweiPushReceiver;

public class HuaWeiPushReceiver extends HuaweiPushReceiver {

    private AgooFactory agooFactory;

    @Override
    public void onToken(Context context, String token) {
        CacheMemoryUtils.getInstance().put("huawei_push_token", token);
        long CHAT_APPEALID = 4527;

        // An empty login user means there is no IM session, so the token is kept only in the cache
        // under huawei_push_token.
        if(!TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())){
            TIMOfflinePushToken param = new TIMOfflinePushToken(CHAT_APPEALID, token);
            TIMManager.getInstance().setOfflinePushToken(param, null);
        }
    }

    @Override
    public void onPushMsg(Context context, byte[] bytes, String token) {
        try {
            String content = new String(bytes, "UTF-8");
            Log.i("accs.HuaWeiReceiver", "onPushMsg content: " + content);
            agooFactory = new AgooFactory();
            agooFactory.init(context, null, null);
            agooFactory.msgRecevie(bytes, "huawei", null);
        } catch (Throwable e) {
            Log.e("accs.HuaWeiReceiver", "onPushMsg error: ", e);

        }
    }
}
