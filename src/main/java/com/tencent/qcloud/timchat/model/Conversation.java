/*
 * Abstract conversation model. Subclasses fill identify and type and supply the display values:
 * name, last-message summary and time, unread count and avatar. The conversation list matches
 * entries by the pair of identify and type.
 */
package com.tencent.qcloud.timchat.model;

import com.tencent.imsdk.TIMConversationType;

/**
 * 会话数据
 */
public abstract class Conversation {

    //会话对象id（对方聊天账号或群id）
    protected String identify;

    //会话类型
    protected TIMConversationType type;

    public String getIdentify() {
        return identify;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * 获取名称
     */
    public abstract String getName();

    /**
     * 获取最后一条消息摘要
     */
    public abstract String getLastMessageSummary();

    /**
     * 获取最后一条消息的时间（秒）
     */
    public abstract long getLastMessageTime();

    /**
     * 获取未读消息数量
     */
    public abstract long getUnreadNum();

    /**
     * 将所有消息标记为已读
     */
    public abstract void readAllMessage();

    /**
     * 获取头像：图片地址或资源 id
     */
    public abstract Object getAvatar();
}
