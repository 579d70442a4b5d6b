/*
 * Base class for chat message models that wrap a TIMMessage. A subclass's showRecyclerMessage
 * calls getBubbleView to choose and clear the left or right side of a ChatViewHolder, adds its own
 * content views, then calls showStatus. Avatars and sender names come from the UserInfoProvider
 * held by ImInit. When that data is missing, the code falls back to default drawables and to the
 * raw sender id.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.timchat.ImInit;
import com.tencent.qcloud.timchat.R;
import com.tencent.qcloud.timchat.adapters.ChatViewHolder;

/**
 * 消息数据基类
 */
public abstract class Message {

    protected TIMMessage message;

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * 在聊天列表中显示消息
     * @param viewHolder 界面样式
     * @param context    显示消息的上下文
     */
    public abstract void showRecyclerMessage(ChatViewHolder viewHolder, Context context);

    /**
     * 获取消息摘要
     */
    public abstract String getSummary();

    /**
     * 是否是自己发的消息（还没发出的本地消息也是自己的）
     */
    public boolean isSelf() {
        // A message built locally and not yet sent has no conversation, so it counts as the user's
        // own and is drawn on the right.
        return message.isSelf() || message.getConversation() == null;
    }

    /**
     * 按收发方显示左边或右边的面板
     * @return 放消息内容的气泡（已清空）
     */
    protected ViewGroup getBubbleView(ChatViewHolder viewHolder, Context context) {
        // Holders are recycled, so every call resets the views that a previous message may have
        // made visible.
        viewHolder.systemMessage.setVisibility(View.GONE);
        viewHolder.rightDesc.setVisibility(View.GONE);
        ViewGroup bubble;
        if (isSelf()) {
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            showAvatar(viewHolder.rightAvatar, context, getUserInfo(UserInfoProvider.USER_SELF), R.drawable.ic_default_avatar);
            bubble = viewHolder.rightMessage;
        } else {
            viewHolder.leftPanel.setVisibility(View.VISIBLE);
            viewHolder.rightPanel.setVisibility(View.GONE);
            // The lookup returns null when ImInit has no provider or the provider knows no such
            // user. In that case groups show the raw sender id and the avatar falls back to
            // head_other.
            ImChatUser sender = getUserInfo(message.getSender());
            //群聊显示发送者昵称
            if (message.getConversation().getType() == TIMConversationType.Group) {
                viewHolder.sender.setVisibility(View.VISIBLE);
                viewHolder.sender.setText(sender != null && !TextUtils.isEmpty(sender.getImNickName())
                        ? sender.getImNickName() : message.getSender());
            } else {
                viewHolder.sender.setVisibility(View.GONE);
            }
            showAvatar(viewHolder.leftAvatar, context, sender, R.drawable.head_other);
            bubble = viewHolder.leftMessage;
        }
        // Removes content left from the previously bound message. Callers then add fresh views.
        bubble.removeAllViews();
        return bubble;
    }

    /**
     * 显示消息状态
     */
    public void showStatus(ChatViewHolder viewHolder) {
        // Statuses other than these three leave both indicators as the previous binding left them.
        switch (message.status()) {
            case Sending:
                viewHolder.error.setVisibility(View.GONE);
                viewHolder.sending.setVisibility(View.VISIBLE);
                break;
            case SendSucc:
                viewHolder.error.setVisibility(View.GONE);
                viewHolder.sending.setVisibility(View.GONE);
                break;
            case SendFail:
                viewHolder.error.setVisibility(View.VISIBLE);
                viewHolder.sending.setVisibility(View.GONE);
                viewHolder.leftPanel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private ImChatUser getUserInfo(String identify) {
        UserInfoProvider provider = ImInit.getUserInfoProvider();
        return provider == null ? null : provider.getUserInfo(identify);
    }

    private void showAvatar(ImageView view, Context context, ImChatUser user, int defaultRes) {
        String avatar = user == null ? null : user.getImUserAvatar();
        // A missing or empty URL sets the drawable directly, without Glide. Otherwise the same
        // drawable serves as both placeholder and error image.
        if (TextUtils.isEmpty(avatar)) {
            view.setImageResource(defaultRes);
            return;
        }
        // Glide.with(context) ties the load to that context's lifecycle.
        Glide.with(context).load(avatar)
                .apply(new RequestOptions().centerCrop().circleCrop().placeholder(defaultRes).error(defaultRes))
                .into(view);
    }
}
