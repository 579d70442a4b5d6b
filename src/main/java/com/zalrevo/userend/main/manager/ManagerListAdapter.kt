package com.zalrevo.userend.main.manager

import android.annotation.SuppressLint
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.main.data.RenovateOrder
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.ext.message.TIMConversationExt
import java.text.SimpleDateFormat
import java.util.Collections

/**
 * 工地（装修订单）列表，群聊未读数显示在 chat_number 的角标上
 */
class ManagerListAdapter : BaseQuickAdapter<RenovateOrder, HomeListViewHolder>(R.layout.item_manager_list) {

    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    //有新消息的群聊，群聊 peer 即订单ID
    private var conversations: List<TIMConversation> = emptyList()

    override fun convert(helper: HomeListViewHolder, item: RenovateOrder) {
        helper.setText(R.id.tv_order_name, item.orderName ?: item.description ?: "")
                .setText(R.id.tv_order_info, "业主：${item.userNickname ?: ""}" +
                        if (item.createTime > 0) "    ${TimeUtils.millis2String(item.createTime, dateFormat)}" else "")
                .setText(R.id.tv_order_progress, if (item.status == 3) "已完成" else "装修中")
        helper.badge.badgeNumber = unreadNumber(item).toInt()
    }

    /**
     * 群聊消息变化：刷新各工地的未读数，有未读消息的工地排在前面
     */
    fun notifyChatChange(list: List<TIMConversation>) {
        conversations = ArrayList(list)
        if (data.isEmpty()) return
        data.forEach { it.unReadNumber = unreadNumber(it) }
        //按未读数倒序，未读数相同的保持原顺序
        Collections.sort(data, Collections.reverseOrder<RenovateOrder>())
        notifyDataSetChanged()
    }

    private fun unreadNumber(order: RenovateOrder): Long {
        val conversation = conversations.firstOrNull {
            it.type == TIMConversationType.Group && it.peer == order.orderId.toString()
        } ?: return order.unReadNumber
        return TIMConversationExt(conversation).unreadMessageNum
    }
}
