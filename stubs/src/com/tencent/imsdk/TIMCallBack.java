/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk): result callback without a value. Plain stand-in (in-process chat service). */
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
