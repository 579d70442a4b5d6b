/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk.ext.sns): friend-profile changes; modifySnsProfile keeps the remark in
   TIMFriendshipManager's in-memory table (TIMUserProfile.getRemark), the callback on the main thread. Plain stand-in. */
package com.tencent.imsdk.ext.sns;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;

public class TIMFriendshipManagerExt {
    private static final TIMFriendshipManagerExt INSTANCE = new TIMFriendshipManagerExt();

    private TIMFriendshipManagerExt() {
    }

    public static TIMFriendshipManagerExt getInstance() {
        return INSTANCE;
    }

    public void modifySnsProfile(ModifySnsProfileParam param, final TIMCallBack cb) {
        final boolean ok = param != null && param.identifier != null;
        if (ok && param.remark != null) {
            TIMFriendshipManager.getInstance().putRemark(param.identifier, param.remark);
        }
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        cb.onSuccess();
                    } else {
                        cb.onError(6017, "identifier is empty");
                    }
                }
            });
        }
    }

    public static class ModifySnsProfileParam {
        final String identifier;
        String remark;

        public ModifySnsProfileParam(String identifier) {
            this.identifier = identifier;
        }

        public ModifySnsProfileParam setRemark(String remark) {
            this.remark = remark;
            return this;
        }
    }
}
