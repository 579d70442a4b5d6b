/* Stand-in for Tencent IM SDK 3.x (com.tencent.imsdk): the in-process chat service. Plain stand-in: log-in without a server,
   per-user message stores in memory (a C2C message is kept on both sides), listeners told of received messages on the main
   thread. Stand-in helpers for runs and tests: receive(..)/receiveGroup(..) play another user, reset() clears everything,
   getOfflinePushToken()/getOfflinePushSettings() show what the app set. */
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    static final Object LOCK = new Object();
    private static final TIMManager INSTANCE = new TIMManager();

    /** owner identifier -> (type:peer -> conversation) */
    private final Map<String, LinkedHashMap<String, TIMConversation>> stores = new HashMap<>();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private volatile String loginUser = "";
    private TIMOfflinePushSettings offlinePushSettings;
    private TIMOfflinePushToken offlinePushToken;

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void login(final String identifier, String userSig, final TIMCallBack cb) {
        final boolean ok = identifier != null && identifier.length() > 0;
        if (ok) {
            loginUser = identifier;
        }
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        cb.onSuccess();
                    } else {
                        cb.onError(6017, "identifier is empty");
                    }
                }
            });
        }
    }

    /** The logged-in identifier, "" when nobody is logged in. */
    public String getLoginUser() {
        return loginUser;
    }

    public void logout(final TIMCallBack cb) {
        loginUser = "";
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess();
                }
            });
        }
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /** The logged-in user's conversation with peer, made if new. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        synchronized (LOCK) {
            return conversation(loginUser, type, peer == null ? "" : peer);
        }
    }

    /** The logged-in user's conversations that hold messages, the one with the newest message first. */
    public List<TIMConversation> getConversationList() {
        synchronized (LOCK) {
            List<TIMConversation> result = new ArrayList<>();
            LinkedHashMap<String, TIMConversation> store = stores.get(loginUser);
            if (store != null) {
                for (TIMConversation c : store.values()) {
                    if (!c.msgs.isEmpty()) {
                        result.add(c);
                    }
                }
            }
            Collections.sort(result, new Comparator<TIMConversation>() {
                @Override
                public int compare(TIMConversation a, TIMConversation b) {
                    long x = a.msgs.get(a.msgs.size() - 1).seq;
                    long y = b.msgs.get(b.msgs.size() - 1).seq;
                    return x == y ? 0 : (x > y ? -1 : 1);
                }
            });
            return result;
        }
    }

    public void setOfflinePushToken(TIMOfflinePushToken token, final TIMCallBack cb) {
        offlinePushToken = token;
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess();
                }
            });
        }
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }

    /** Stand-in helper: the last token given to setOfflinePushToken (null if none). */
    public TIMOfflinePushToken getOfflinePushToken() {
        return offlinePushToken;
    }

    /** Stand-in helper: the last settings given to setOfflinePushSettings (null if none). */
    public TIMOfflinePushSettings getOfflinePushSettings() {
        return offlinePushSettings;
    }

    /** Stand-in helper: fromUser sends text to the logged-in user (kept unread in their C2C conversation with fromUser);
     *  the listeners are told on the main thread. */
    public TIMMessage receive(String fromUser, String text) {
        return deliver(TIMConversationType.C2C, fromUser, fromUser, text);
    }

    /** Stand-in helper: fromUser posts text in group groupId, received by the logged-in user (unread). */
    public TIMMessage receiveGroup(String groupId, String fromUser, String text) {
        return deliver(TIMConversationType.Group, groupId, fromUser, text);
    }

    /** Stand-in helper: logs out and forgets every message, conversation, listener, profile and push setting. */
    public void reset() {
        synchronized (LOCK) {
            stores.clear();
            listeners.clear();
            loginUser = "";
            offlinePushSettings = null;
            offlinePushToken = null;
        }
        TIMFriendshipManager.getInstance().clear();
    }

    void send(TIMConversation conv, final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final boolean ok;
        synchronized (LOCK) {
            String me = loginUser;
            ok = me.length() > 0 && me.equals(conv.owner) && msg != null;
            if (ok) {
                msg.sender = me;
                msg.self = true;
                msg.read = true;
                msg.timestamp = System.currentTimeMillis() / 1000;
                msg.conversation = conv;
                msg.status = TIMMessageStatus.SendSucc;
                conv.msgs.add(msg);
                if (conv.type == TIMConversationType.C2C && !conv.peer.equals(me)) {
                    TIMMessage copy = new TIMMessage();
                    copy.elems.addAll(msg.elems);
                    copy.msgId = msg.msgId;
                    copy.sender = me;
                    copy.timestamp = msg.timestamp;
                    copy.status = TIMMessageStatus.SendSucc;
                    copy.conversation = conversation(conv.peer, TIMConversationType.C2C, me);
                    copy.conversation.msgs.add(copy);
                }
            } else if (msg != null) {
                msg.status = TIMMessageStatus.SendFail;
            }
        }
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        cb.onSuccess(msg);
                    } else {
                        cb.onError(6014, "not logged in");
                    }
                }
            });
        }
    }

    private TIMMessage deliver(TIMConversationType type, String peer, String fromUser, String text) {
        TIMMessage msg = new TIMMessage();
        synchronized (LOCK) {
            if (loginUser.length() == 0) {
                throw new IllegalStateException("no user is logged in to receive the message");
            }
            TIMTextElem elem = new TIMTextElem();
            elem.setText(text);
            msg.addElement(elem);
            msg.sender = fromUser;
            msg.status = TIMMessageStatus.SendSucc;
            msg.conversation = conversation(loginUser, type, peer);
            msg.conversation.msgs.add(msg);
        }
        final List<TIMMessage> list = new ArrayList<>();
        list.add(msg);
        post(new Runnable() {
            @Override
            public void run() {
                for (TIMMessageListener l : listeners) {
                    if (l.onNewMessages(list)) {
                        break;
                    }
                }
            }
        });
        return msg;
    }

    private TIMConversation conversation(String owner, TIMConversationType type, String peer) {
        LinkedHashMap<String, TIMConversation> store = stores.get(owner);
        if (store == null) {
            store = new LinkedHashMap<>();
            stores.put(owner, store);
        }
        String key = type + ":" + peer;
        TIMConversation c = store.get(key);
        if (c == null) {
            c = new TIMConversation(owner, type, peer);
            store.put(key, c);
        }
        return c;
    }
}
