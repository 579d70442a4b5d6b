/*
 * Maps a chat contact to the chat_user database table and exposes its account, signature,
 * nickname, avatar and phone through the chat library's user interface. The content field has no
 * column.
 */
package com.zalrevo.userend.main.data;

import android.text.TextUtils;

import com.tencent.qcloud.timchat.model.ImChatUser;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "chat_user")
public class ChatUser implements ImChatUser {
    @Column(name = "chatUserName")
    public String chatAccount;

    @Column(name = "chatPassword")
    public String usersig;

    @Column(name = "nickname")
    public String nickName;

    @Column(name = "avatar")
    public String avatar;

    @Column(name = "phone")
    public String phone;

    @Column(name = "isFollow")
    public boolean isFollow;

    @Column(name = "cId",isId = true,autoGen = false)
    public int userId;

    public String content;

    @Override
    public String getImUserName() {
        return chatAccount;
    }


    @Override
    public String getImUserPsw() {
        // Returns an empty string instead of null when no signature is stored.
        return usersig == null ? "" : usersig;
    }

    @Override
    public String getImNickName() {
        return nickName;
    }

    @Override
    public String getImUserAvatar() {
        return avatar;
    }


    @Override
    public String getImPhone() {
        return phone;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ChatUser) {
            // Ids decide only when both sides have a nonzero id. For example, ids 5 and 0 fall
            // through to comparing chatAccount, and when that account is empty the result is plain
            // identity.
            if(userId != 0 && ((ChatUser) obj).userId != 0){
                return userId == ((ChatUser) obj).userId;
            }else if(!TextUtils.isEmpty(chatAccount)){
                return chatAccount.equals(((ChatUser) obj).chatAccount);
            }
        }

        return super.equals(obj);
    }
}
