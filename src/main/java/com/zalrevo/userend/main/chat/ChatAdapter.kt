/*
 * Adapts a list of Message items into rows inflated from the item_message layout.
 */
package com.zalrevo.userend.main.chat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.tencent.qcloud.timchat.adapters.ChatViewHolder
import com.tencent.qcloud.timchat.model.Message

class ChatAdapter : BaseQuickAdapter<Message, ChatViewHolder>(R.layout.item_message) {
    override fun convert(helper: ChatViewHolder, item: Message) {
        // Each message fills its own holder, using the adapter's context.
        item.showRecyclerMessage(helper, mContext)
    }


}
