/*
 * Lists single-chat conversations from TIMManager and opens the chat screen through
 * ImInit.navToChat when a row is tapped. It observes MessageEvent and RefreshEvent from view
 * creation to view destruction and rebuilds the list on either event, as well as on every resume.
 */
package com.tencent.qcloud.timchat.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.presentation.event.MessageEvent
import com.tencent.qcloud.presentation.event.RefreshEvent
import com.tencent.qcloud.timchat.ImInit
import com.tencent.qcloud.timchat.R
import com.tencent.qcloud.timchat.adapters.ConversationRecyclerAdapter
import com.tencent.qcloud.timchat.model.Conversation
import com.tencent.qcloud.timchat.model.NormalConversation
import java.util.Observable
import java.util.Observer

/**
 * 单聊会话列表：收到新消息、会话刷新、回到界面时重新读取，点击进入聊天
 */
class C2CConversationFragment : Fragment(), Observer {

    private val adapter = ConversationRecyclerAdapter()
    private var emptyView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fgt_conversation, container, false)
        emptyView = view.findViewById(R.id.conversation_empty)
        adapter.bindToRecyclerView(view.findViewById<RecyclerView>(R.id.conversation_list))
        adapter.setOnItemClickListener { _, _, position ->
            val conversation = adapter.getItem(position) ?: return@setOnItemClickListener
            // If the identify is empty, navToChat returns without opening anything.
            ImInit.navToChat(context!!, conversation.identify, conversation.type)
        }
        // Observers are tied to the view lifecycle rather than to onResume and onPause, so events
        // keep refreshing the list while the view exists but the fragment is paused.
        MessageEvent.getInstance().addObserver(this)
        RefreshEvent.getInstance().addObserver(this)
        return view
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MessageEvent.getInstance().deleteObserver(this)
        RefreshEvent.getInstance().deleteObserver(this)
    }

    /**
     * 新消息（MessageEvent）或会话刷新（RefreshEvent）
     */
    override fun update(o: Observable?, arg: Any?) {
        refresh()
    }

    private fun refresh() {
        // update can arrive when no view exists; without a view there is nothing to bind.
        if (view == null) {
            return
        }
        // 沿用已有的会话对象，保留拉到的资料
        val old = adapter.data
        val list: List<Conversation> = TIMManager.getInstance().conversationList
                .filter { it.type == TIMConversationType.C2C }
                .map { c -> old.firstOrNull { it.identify == c.peer && it.type == c.type } ?: NormalConversation(c) }
        adapter.setNewData(list.toMutableList())
        emptyView?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }
}
