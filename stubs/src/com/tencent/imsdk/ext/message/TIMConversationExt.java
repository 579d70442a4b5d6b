/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk.ext.message): extra conversation calls (unread count, read marks,
   message history), handed to the wrapped in-memory TIMConversation. Plain stand-in (in-process chat service). */
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    /** Received messages not yet marked read. */
    public long getUnreadMessageNum() {
        return conversation.getUnreadMessageNum();
    }

    /** Marks the messages up to last (all when null) as read; cb runs on the main thread. */
    public void setReadMessage(TIMMessage last, TIMCallBack cb) {
        conversation.setReadMessage(last, cb);
    }

    /** Up to count messages older than last (newest when null), newest first. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        conversation.getMessage(count, last, cb);
    }

    public void getLocalMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        conversation.getLocalMessage(count, last, cb);
    }

    /** The newest count messages, newest first. */
    public List<TIMMessage> getLastMsgs(long count) {
        return conversation.getLastMsgs(count);
    }
}
