/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk): result callback carrying a value. Plain stand-in (in-process chat service). */
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
