/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk): told of newly received messages (on the main thread).
   Return true to stop later listeners from being told. Plain stand-in (in-process chat service). */
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
