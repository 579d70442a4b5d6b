/*
 * Callback for a batch user lookup. NormalConversation reads only the first entry.
 */
package com.tencent.qcloud.timchat.model;

import java.util.ArrayList;

/**
 * 批量获取用户信息的回调
 */
public interface ImRequestListener {

    void success(ArrayList<ImChatUser> users);
}
