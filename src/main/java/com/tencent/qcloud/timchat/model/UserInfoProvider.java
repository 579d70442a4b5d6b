package com.tencent.qcloud.timchat.model;

import java.util.ArrayList;

/**
 * 用户信息提供接口，由应用实现，聊天界面用来显示昵称、头像，登录时取当前用户的聊天账号
 */
public abstract class UserInfoProvider {

    /** 当前登录用户 */
    public static final String USER_SELF = "##user_self";

    /**
     * @param userName 聊天账号，USER_SELF 为当前用户
     * @return 已有的用户信息，没有时为 null
     */
    public abstract ImChatUser getUserInfo(String userName);

    /**
     * 异步获取用户信息，拿到后回调 listener
     */
    public abstract void getUserInfo(ArrayList<String> userNames, ImRequestListener listener);
}
