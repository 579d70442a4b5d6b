/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk): a conversation of the logged-in user with a peer (user or group);
   its messages are kept in memory, oldest first. Callbacks run on the main thread. Plain stand-in (in-process chat service). */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    final String owner;
    final TIMConversationType type;
    final String peer;
    final List<TIMMessage> msgs = new ArrayList<>();

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Stores the message here and, for C2C, also in the peer's own conversation with the sender (unread there). */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        TIMManager.getInstance().send(this, msg, cb);
    }

    /** Up to count messages older than last (or the newest ones when last is null), newest first. */
    public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
        final List<TIMMessage> result = page(count, last);
        if (cb != null) {
            TIMManager.post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(result);
                }
            });
        }
    }

    /** Same as getMessage: every message is local here. */
    public void getLocalMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        getMessage(count, last, cb);
    }

    /** The newest count messages, newest first. */
    public List<TIMMessage> getLastMsgs(long count) {
        return page((int) Math.min(count, Integer.MAX_VALUE), null);
    }

    public long getUnreadMessageNum() {
        synchronized (TIMManager.LOCK) {
            long n = 0;
            for (TIMMessage m : msgs) {
                if (!m.read) {
                    n++;
                }
            }
            return n;
        }
    }

    /** Marks every message up to and including last (all when null) as read. */
    public void setReadMessage(TIMMessage last, final TIMCallBack cb) {
        synchronized (TIMManager.LOCK) {
            int end = last == null ? msgs.size() - 1 : msgs.indexOf(last);
            if (end < 0 && last != null) {
                end = msgs.size() - 1;
            }
            for (int i = 0; i <= end; i++) {
                msgs.get(i).read = true;
            }
        }
        if (cb != null) {
            TIMManager.post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess();
                }
            });
        }
    }

    private List<TIMMessage> page(int count, TIMMessage last) {
        synchronized (TIMManager.LOCK) {
            int from = last == null ? msgs.size() : msgs.indexOf(last);
            if (from < 0) {
                from = msgs.size();
            }
            List<TIMMessage> result = new ArrayList<>();
            for (int i = from - 1; i >= 0 && result.size() < count; i--) {
                result.add(msgs.get(i));
            }
            return result;
        }
    }
}
