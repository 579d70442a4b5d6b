/*
 * Extends the chat library's text message with a public send status that the app sets itself. The
 * status starts at Sending, and showStatus uses it to decide which status views a chat row shows.
 */
package com.zalrevo.userend.main.chat;

import android.text.Editable;
import android.view.View;

import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.qcloud.timchat.adapters.ChatViewHolder;
import com.tencent.qcloud.timchat.model.TextMessage;

public class SimpleTextMessage extends TextMessage{
    public TIMMessageStatus status = TIMMessageStatus.Sending;
    public SimpleTextMessage(Editable editable) {
        super(editable);
    }

    public SimpleTextMessage(TIMMessageDraft draft) {
        super(draft);
    }

    public SimpleTextMessage(String text) {
        super(text);
    }

    @Override
    public void showStatus(ChatViewHolder viewHolder) {
        // Each handled status sets both the error view and the sending view. A status with no case
        // here leaves the views as they were, and a failure also hides the left panel.
        switch (status){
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
        }
    }
}
