/*
 * Holds the views of one chat message row, looked up once in the constructor so that
 * Message.getBubbleView and showStatus can toggle and fill them. The left side shows received
 * messages and the right side shows the user's own messages. Each side has a panel, an avatar and
 * a container that receives the message content.
 */
package com.tencent.qcloud.timchat.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.qcloud.timchat.R;

/**
 * 聊天消息列表项（R.layout.item_message）
 */
public class ChatViewHolder extends BaseViewHolder {

    public ViewGroup leftMessage;
    public ViewGroup rightMessage;
    public View leftPanel;
    public View rightPanel;
    public ImageView leftAvatar;
    public ImageView rightAvatar;
    public View sending;
    public View error;
    public TextView sender;
    public TextView systemMessage;
    public TextView rightDesc;

    public ChatViewHolder(View view) {
        super(view);
        leftMessage = view.findViewById(R.id.leftMessage);
        rightMessage = view.findViewById(R.id.rightMessage);
        leftPanel = view.findViewById(R.id.leftPanel);
        rightPanel = view.findViewById(R.id.rightPanel);
        leftAvatar = view.findViewById(R.id.leftAvatar);
        rightAvatar = view.findViewById(R.id.rightAvatar);
        sending = view.findViewById(R.id.sending);
        // The field is named error, but it binds the view with id sendError, which showStatus
        // shows only when sending fails.
        error = view.findViewById(R.id.sendError);
        sender = view.findViewById(R.id.sender);
        systemMessage = view.findViewById(R.id.systemMessage);
        rightDesc = view.findViewById(R.id.rightDesc);
    }
}
