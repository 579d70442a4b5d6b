/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk): message send states. Plain stand-in (in-process chat service). */
package com.tencent.imsdk;

public enum TIMMessageStatus {
    Invalid, Sending, SendSucc, SendFail, HasDeleted
}
