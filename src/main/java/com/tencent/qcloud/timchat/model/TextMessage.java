/*
 * Text message model. It wraps an existing TIMMessage or builds a new one from a string, a draft
 * or an Editable, and renders its text into the chat bubble. getSummary concatenates the text of
 * every text element and skips all other elements, so it also serves as the list summary and the
 * notification body.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.util.TypedValue;
import android.widget.TextView;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.qcloud.timchat.R;
import com.tencent.qcloud.timchat.adapters.ChatViewHolder;

/**
 * 文本消息数据
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    public TextMessage(String text) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
    }

    public TextMessage(TIMMessageDraft draft) {
        message = new TIMMessage();
        // Copies every element of the draft, not only text elements, so getSummary may later skip
        // some of them.
        for (TIMElem elem : draft.getElems()) {
            message.addElement(elem);
        }
    }

    public TextMessage(Editable editable) {
        // toString drops any span styling, so only the plain characters are sent.
        this(editable == null ? "" : editable.toString());
    }

    @Override
    public void showRecyclerMessage(ChatViewHolder viewHolder, Context context) {
        TextView tv = new TextView(context);
        // A new TextView is built on each bind, because getBubbleView has already removed the
        // previous children.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTextColor(ContextCompat.getColor(context, R.color.black_1e));
        tv.setText(getSummary());
        getBubbleView(viewHolder, context).addView(tv);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); ++i) {
            TIMElem elem = message.getElement(i);
            if (elem instanceof TIMTextElem) {
                result.append(((TIMTextElem) elem).getText());
            }
        }
        return result.toString();
    }
}
