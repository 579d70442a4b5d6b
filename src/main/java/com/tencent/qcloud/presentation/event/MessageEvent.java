/*
 * A process-wide Observable that rebroadcasts incoming IM messages to UI observers, one
 * notification per message. Callers can also push a single message, or null, through the same
 * channel. getInstance lazily creates the singleton and registers it with TIMManager on every
 * call, so the listener is attached from the first access.
 */
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * 消息通知事件，上层界面可以订阅此事件
 * 收到新消息时逐条通知观察者（data 为 TIMMessage）；自己发送成功时以 null 通知
 */
public class MessageEvent extends Observable implements TIMMessageListener {

    private volatile static MessageEvent instance;

    private MessageEvent() {
    }

    public static MessageEvent getInstance() {
        if (instance == null) {
            synchronized (MessageEvent.class) {
                if (instance == null) {
                    instance = new MessageEvent();
                }
            }
        }
        //注册消息监听器（已注册时 TIMManager 不会重复添加）
        TIMManager.getInstance().addMessageListener(instance);
        return instance;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        // setChanged comes before each notify because Observable ignores notifyObservers while its
        // changed flag is clear, and each notify clears the flag again.
        for (TIMMessage item : list) {
            setChanged();
            notifyObservers(item);
        }
        return false;
    }

    /**
     * 主动通知新消息
     * @param message 消息，自己发送成功时为 null
     */
    public void onNewMessage(TIMMessage message) {
        setChanged();
        notifyObservers(message);
    }
}
