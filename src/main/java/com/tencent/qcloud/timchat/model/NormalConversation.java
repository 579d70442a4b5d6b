/*
 * Conversation model over one TIMConversation, for either a single chat or a group chat. Display
 * data comes from up to three caches that fill asynchronously: group details, the IM user profile
 * and the app's own user info. waitNotify starts those lookups and pushes true into the emitter
 * when an answer arrives. getName and getAvatar then pick the best value present, falling back to
 * the peer id or a default drawable. Unread count, read marking and the last message all go
 * through a fresh TIMConversationExt on each call.
 */
package com.tencent.qcloud.timchat.model;

import android.text.TextUtils;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.qcloud.timchat.ImInit;
import com.tencent.qcloud.timchat.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;

/**
 * 好友或群聊的会话
 * 对方资料（cacheUser / cacheGroup）在界面显示时通过 UserProfileInfo / GroupDetailProfileInfo 批量拉取，
 * 单聊还从 UserInfoProvider 取应用里的昵称、头像（chatUser）
 */
public class NormalConversation extends Conversation {

    private TIMConversation conversation;

    //IM 的用户资料，单聊时有
    private TIMUserProfile cacheUser;

    //群资料，群聊时有
    private TIMGroupDetailInfo cacheGroup;

    //应用提供的用户信息，单聊时有
    private ImChatUser chatUser;

    //是否已登记资料通知
    private boolean waiting;

    /**
     * Set before the provider call, so each conversation asks the provider at most once, even if
     * no answer ever arrives.
     */
    private boolean chatUserRequested;

    public NormalConversation(TIMConversation conversation) {
        this.conversation = conversation;
        type = conversation.getType();
        identify = conversation.getPeer();
    }

    public TIMUserProfile getCacheUser() {
        return cacheUser;
    }

    public TIMGroupDetailInfo getCacheGroup() {
        return cacheGroup;
    }

    /**
     * 资料还没拿到时登记通知，拿到后通过 emitter 通知列表刷新
     * @return 是否在等待资料
     */
    public boolean waitNotify(final ObservableEmitter<Boolean> emitter) {
        // Group path: only the group cache matters. It returns false once cacheGroup is set;
        // otherwise it registers a listener and returns true.
        if (type == TIMConversationType.Group) {
            if (cacheGroup != null) {
                return false;
            }
            // waiting stops repeated calls made before the answer arrives from registering
            // duplicate listeners on the shared GroupDetailProfileInfo.
            if (!waiting) {
                waiting = true;
                GroupDetailProfileInfo.INSTANCE.addNotifyListener(identify, new GroupDetailProfileInfo.NotifyGroupListener() {
                    @Override
                    public void onUserNotify(TIMGroupDetailInfo info) {
                        cacheGroup = info;
                        waiting = false;
                        if (emitter != null) {
                            // Only the emitter captured at registration is notified, even if later
                            // calls pass a different emitter.
                            emitter.onNext(true);
                        }
                    }
                });
            }
            return true;
        }
        // Single-chat path: the app lookup starts whether or not the IM profile is already cached.
        requestChatUser(emitter);
        if (cacheUser == null) {
            // The shared UserProfileInfo cache is checked first, so a profile already fetched for
            // another conversation needs no wait.
            cacheUser = UserProfileInfo.INSTANCE.getCacheUserProfile(identify);
        }
        // Example: with the profile cached, this returns false even if chatUser has not arrived
        // yet. chatUser's arrival is signalled separately through the emitter.
        if (cacheUser != null) {
            return false;
        }
        if (!waiting) {
            waiting = true;
            UserProfileInfo.INSTANCE.addNotifyListener(identify, new UserProfileInfo.NotifyListener() {
                @Override
                public void onUserNotify(TIMUserProfile info, boolean updated) {
                    cacheUser = info;
                    waiting = false;
                    if (emitter != null) {
                        emitter.onNext(true);
                    }
                }
            });
        }
        return true;
    }

    /**
     * 向应用要对方的昵称、头像（只要一次）
     */
    private void requestChatUser(final ObservableEmitter<Boolean> emitter) {
        UserInfoProvider provider = ImInit.getUserInfoProvider();
        if (chatUserRequested || provider == null) {
            return;
        }
        chatUserRequested = true;
        ArrayList<String> list = new ArrayList<>();
        list.add(identify);
        provider.getUserInfo(list, new ImRequestListener() {
            @Override
            public void success(ArrayList<ImChatUser> users) {
                // A reply that is null, empty or starts with null leaves chatUser unset. Because
                // chatUserRequested stays true, the provider is never asked again.
                if (users == null || users.isEmpty() || users.get(0) == null) {
                    return;
                }
                chatUser = users.get(0);
                if (emitter != null) {
                    emitter.onNext(true);
                }
            }
        });
    }

    @Override
    public String getName() {
        if (type == TIMConversationType.Group) {
            if (cacheGroup != null && !TextUtils.isEmpty(cacheGroup.getGroupName())) {
                return cacheGroup.getGroupName();
            }
            return identify;
        }
        // Single-chat name order: app nickname, then IM remark, then IM nickname, then the peer
        // id.
        if (chatUser != null && !TextUtils.isEmpty(chatUser.getImNickName())) {
            return chatUser.getImNickName();
        }
        if (cacheUser != null) {
            if (!TextUtils.isEmpty(cacheUser.getRemark())) {
                return cacheUser.getRemark();
            }
            if (!TextUtils.isEmpty(cacheUser.getNickName())) {
                return cacheUser.getNickName();
            }
        }
        return identify;
    }

    @Override
    public Object getAvatar() {
        if (type == TIMConversationType.Group) {
            if (cacheGroup != null && !TextUtils.isEmpty(cacheGroup.getFaceUrl())) {
                return cacheGroup.getFaceUrl();
            }
            return R.drawable.head_other;
        }
        // The avatar follows the same order. The result is either a URL string or a drawable
        // resource id, so callers must handle both.
        if (chatUser != null && !TextUtils.isEmpty(chatUser.getImUserAvatar())) {
            return chatUser.getImUserAvatar();
        }
        if (cacheUser != null && !TextUtils.isEmpty(cacheUser.getFaceUrl())) {
            return cacheUser.getFaceUrl();
        }
        return R.drawable.head_other;
    }

    @Override
    public String getLastMessageSummary() {
        TIMMessage last = getLastMessage();
        // The summary comes from TextMessage, so only text elements appear, and a last message
        // with no text gives an empty string.
        return last == null ? "" : new TextMessage(last).getSummary();
    }

    @Override
    public long getLastMessageTime() {
        TIMMessage last = getLastMessage();
        return last == null ? 0 : last.timestamp();
    }

    @Override
    public long getUnreadNum() {
        return new TIMConversationExt(conversation).getUnreadMessageNum();
    }

    @Override
    public void readAllMessage() {
        new TIMConversationExt(conversation).setReadMessage(null, null);
    }

    private TIMMessage getLastMessage() {
        // Asks for a single message. A null or empty list gives null, which the summary and time
        // methods turn into "" and 0.
        List<TIMMessage> list = new TIMConversationExt(conversation).getLastMsgs(1);
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
