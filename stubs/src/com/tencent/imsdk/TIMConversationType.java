/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk): conversation kinds. Plain stand-in (in-process chat service). */
package com.tencent.imsdk;

public enum TIMConversationType {
    Invalid, C2C, Group, System
}
