/*
 * Chat screen for one conversation, chosen by the host activity's "identify" and "type" extras,
 * which ImInit.getChatIntent sets. Messages load in pages of PAGE_SIZE, going back from the oldest
 * one shown, at creation and whenever scrolling stops at the top. The loading flag keeps one
 * request in flight, and noMore stops loading after a short page. Incoming messages come through
 * MessageEvent and are appended only if they belong to this conversation. Sent messages are
 * appended at once and redrawn when the send finishes.
 */
package com.tencent.qcloud.timchat.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMConversationExt
import com.tencent.qcloud.presentation.event.MessageEvent
import com.tencent.qcloud.timchat.R
import com.tencent.qcloud.timchat.adapters.ChatViewHolder
import com.tencent.qcloud.timchat.model.Message
import com.tencent.qcloud.timchat.model.TextMessage
import java.util.Observable
import java.util.Observer

/**
 * 聊天界面：会话对象取自所在 Activity 的 extras "identify"、"type"
 * 显示消息（滑到顶部加载更早的），发送文本消息，收到的消息标为已读
 */
class ChatFragment : Fragment(), Observer {

    private lateinit var identify: String
    private lateinit var type: TIMConversationType
    private lateinit var conversation: TIMConversation

    private val adapter = MessageAdapter()
    private lateinit var recycler: RecyclerView
    private lateinit var input: EditText

    private var loading = false
    private var noMore = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val intent = activity!!.intent
        identify = intent.getStringExtra("identify")
        // A missing "type" extra yields null, and the cast to the non-null enum type throws.
        type = intent.getSerializableExtra("type") as TIMConversationType
        conversation = TIMManager.getInstance().getConversation(type, identify)

        val view = inflater.inflate(R.layout.fgt_chat, container, false)
        recycler = view.findViewById(R.id.chat_list)
        input = view.findViewById(R.id.chat_input)
        adapter.bindToRecyclerView(recycler)
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // 滑到顶部时加载更早的消息
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
                    loadMessages()
                }
            }
        })
        view.findViewById<View>(R.id.chat_send).setOnClickListener { sendMessage() }
        MessageEvent.getInstance().addObserver(this)
        loadMessages()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MessageEvent.getInstance().deleteObserver(this)
    }

    /**
     * 加载最早一条之前的一页消息
     */
    private fun loadMessages() {
        if (loading || noMore) {
            return
        }
        loading = true
        // The oldest message shown is the page anchor. It is null on the first load, which this
        // code treats as the initial page.
        val last = adapter.data.firstOrNull()?.message
        TIMConversationExt(conversation).getMessage(PAGE_SIZE, last, object : TIMValueCallBack<List<TIMMessage>> {
            override fun onSuccess(list: List<TIMMessage>?) {
                loading = false
                // The reply can come after the view is destroyed. loading is reset first, so a
                // rebuilt view can still load.
                if (view == null) {
                    return
                }
                // The SDK's list is reversed before it is inserted at index 0, above the messages
                // already shown.
                val messages = (list ?: emptyList()).reversed().map { TextMessage(it) }
                // Example: with PAGE_SIZE 20, a reply of 7 sets noMore, so no further loads
                // happen. A reply of exactly 20 allows one more request, which may come back
                // empty.
                if (messages.size < PAGE_SIZE) {
                    noMore = true
                }
                adapter.addData(0, messages)
                // Only the first page scrolls to the bottom and marks the conversation read.
                if (last == null) {
                    recycler.scrollToPosition(adapter.itemCount - 1)
                    readMessages()
                }
            }

            override fun onError(code: Int, desc: String?) {
                loading = false
            }
        })
    }

    /**
     * 收到新消息：本会话的加到列表末尾
     */
    override fun update(o: Observable?, arg: Any?) {
        // null 是自己发送成功的通知，消息已在列表里
        val message = arg as? TIMMessage ?: return
        // MessageEvent carries every incoming message, so messages with no conversation, or for
        // another peer or type, are dropped.
        val conv = message.conversation ?: return
        if (conv.peer != identify || conv.type != type) {
            return
        }
        // Incoming messages are wrapped as TextMessage, so non-text elements are not shown.
        adapter.addData(TextMessage(message))
        recycler.scrollToPosition(adapter.itemCount - 1)
        readMessages()
    }

    private fun sendMessage() {
        // Whitespace-only input is ignored, but a non-blank message is sent with its surrounding
        // whitespace kept.
        if (input.text.toString().trim().isEmpty()) {
            return
        }
        val message = TextMessage(input.text)
        input.setText("")
        // The message is added before sending so it appears at once. Both callbacks redraw the
        // list so that showStatus reflects the final status.
        adapter.addData(message)
        recycler.scrollToPosition(adapter.itemCount - 1)
        conversation.sendMessage(message.message, object : TIMValueCallBack<TIMMessage> {
            override fun onSuccess(msg: TIMMessage?) {
                // 通知发送成功
                MessageEvent.getInstance().onNewMessage(null)
                adapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, desc: String?) {
                adapter.notifyDataSetChanged()
            }
        })
    }

    private fun readMessages() {
        TIMConversationExt(conversation).setReadMessage(null, null)
    }

    /**
     * Each row hands drawing to the Message itself, so a new message type needs only its own
     * showRecyclerMessage.
     */
    private class MessageAdapter : BaseQuickAdapter<Message, ChatViewHolder>(R.layout.item_message) {
        override fun convert(helper: ChatViewHolder, item: Message) {
            item.showRecyclerMessage(helper, mContext)
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
