/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk.ext.group): group details for a list of group ids (no server: one
   TIMGroupDetailInfo per id, the callback on the main thread; as the SDK, the request fails (6014) while nobody is logged
   in). Plain stand-in (in-process chat service). */
package com.tencent.imsdk.ext.group;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManagerExt {
    private static final TIMGroupManagerExt INSTANCE = new TIMGroupManagerExt();

    private TIMGroupManagerExt() {
    }

    public static TIMGroupManagerExt getInstance() {
        return INSTANCE;
    }

    public void getGroupDetailInfo(List<String> groupIds, final TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        final boolean ok = TIMManager.getInstance().getLoginUser().length() > 0;
        final List<TIMGroupDetailInfo> result = new ArrayList<>();
        if (groupIds != null) {
            for (String id : groupIds) {
                result.add(new TIMGroupDetailInfo(id));
            }
        }
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        cb.onSuccess(result);
                    } else {
                        cb.onError(6014, "not logged in");
                    }
                }
            });
        }
    }
}
