/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk): base of message elements. Plain stand-in (in-process chat service). */
package com.tencent.imsdk;

public class TIMElem {
    public TIMElemType getType() {
        return TIMElemType.Invalid;
    }
}
