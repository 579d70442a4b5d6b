/*
 * Read-only view of an app user, used by the IM code for login credentials, display name and
 * avatar.
 */
package com.tencent.qcloud.timchat.model;

/**
 * 聊天用户：IM 账号、密码（usersig）、昵称、头像、手机号
 */
public interface ImChatUser {

    String getImUserName();

    String getImUserPsw();

    String getImNickName();

    String getImUserAvatar();

    String getImPhone();
}
