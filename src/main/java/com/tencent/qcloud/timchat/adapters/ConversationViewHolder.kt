/*
 * Conversation list row holder that creates one badge per row, bound to the unread_num view when
 * the holder is built, so recycled rows reuse the same badge.
 */
package com.tencent.qcloud.timchat.adapters

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.tencent.qcloud.timchat.R
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

/**
 * 会话列表项（R.layout.item_conversation），未读数角标挂在头像右上角
 */
class ConversationViewHolder(view: View) : BaseViewHolder(view) {

    val badge: Badge = QBadgeView(view.context).bindTarget(getView(R.id.unread_num))
}
