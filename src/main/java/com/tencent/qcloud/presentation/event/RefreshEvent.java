/*
 * A lazy double-checked singleton Observable with no payload. onRefresh marks it changed and
 * notifies observers with a null argument, which conversation lists treat as a cue to reload.
 */
package com.tencent.qcloud.presentation.event;

import java.util.Observable;

/**
 * 会话列表刷新事件：IM 登录完成、会话同步后通知观察者刷新
 */
public class RefreshEvent extends Observable {

    private volatile static RefreshEvent instance;

    private RefreshEvent() {
    }

    public static RefreshEvent getInstance() {
        if (instance == null) {
            synchronized (RefreshEvent.class) {
                if (instance == null) {
                    instance = new RefreshEvent();
                }
            }
        }
        return instance;
    }

    /**
     * 会话数据需要刷新
     */
    public void onRefresh() {
        setChanged();
        notifyObservers();
    }
}
