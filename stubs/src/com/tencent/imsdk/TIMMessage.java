/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk): a chat message, a list of elements kept in memory by its conversation.
   Plain stand-in (in-process chat service). */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong SEQ = new AtomicLong();

    final List<TIMElem> elems = new ArrayList<>();
    final long seq = SEQ.incrementAndGet();
    String msgId = "msg-" + seq;
    String sender = "";
    boolean self;
    boolean read;
    long timestamp = System.currentTimeMillis() / 1000;
    TIMConversation conversation;
    TIMMessageStatus status = TIMMessageStatus.Sending;

    public TIMMessage() {
    }

    /** Returns 0 when the element was added, 1 for a null element. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public int getElementCount() {
        return elems.size();
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isRead() {
        return read;
    }

    /** Seconds since the epoch, as the real SDK gives. */
    public long timestamp() {
        return timestamp;
    }

    /** The conversation this message is kept in (null until sent or received). */
    public TIMConversation getConversation() {
        return conversation;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public String getMsgId() {
        return msgId;
    }
}
