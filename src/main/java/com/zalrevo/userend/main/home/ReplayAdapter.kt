/*
 * Binds reply comments into item_reply_reply rows under one fixed parent comment and updates a
 * row's like state in place on partial rebinds. convert fills the nickname, tag, like count,
 * content and time, registers child view ids for the adapter's child-click handling, and loads the
 * avatar. onBindViewHolder handles an Int payload by changing likeIs and likeQty on the item and
 * refreshing only the like view.
 */
package com.zalrevo.userend.main.home

import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.Comment
import com.zalrevo.userend.util.AppendTagInfoUtil

class ReplayAdapter(private val comment: Comment) :
    BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_reply_reply) {
    override fun convert(helper: BaseViewHolder, item: Comment) {
        helper.setText(R.id.tv_nickname, item.nickname ?: "")
            .setText(R.id.tv_tag, AppendTagInfoUtil.appendCommentTag(item))
            .setText(R.id.tv_like, item.likeQty.toString())
            .setText(R.id.tv_content, item.replyContent)
            .setText(R.id.time, TimeUtils.millis2String(item.createTime ?: 0))
            .addOnClickListener(R.id.tv_like)
            .addOnClickListener(R.id.tv_reply)
            .addOnClickListener(R.id.iv_head)
            .addOnClickListener(R.id.tv_nickname)
            .addOnClickListener(R.id.tv_tag)
        helper.getView<View>(R.id.tv_like).isSelected = item.likeIs
        GlideApp.with(mContext)
            .load(item.avatar)
            .simpleAvatarOptions()
            .into(helper.getView<ImageView>(R.id.iv_head))
        // When a reply targets another reply rather than the parent comment, tv_content is
        // replaced by the reply text, a " / / " separator, and then the target's nickname and
        // content, with only the "@nickname：" segment colored.
        if (comment.commentId != item.targetCommentId) {
            helper.setText(
                R.id.tv_content, SpanUtils()
                    .append(item.replyContent ?: "")
                    .append(" / / ")
                    .append("@${item.targetNickname}：")
                    .setForegroundColor(-15318142)
                    .append(item.targetReplyContent ?: "")
                    .create()
            )
        }
    }

    /**
     * Payload 1 means liked and any other Int means unliked, and each payload moves likeQty by
     * one; for example, 5 becomes 6 with payload 1 and 4 with payload 0. A first payload that is
     * not an Int returns after the default bind.
     */
    override fun onBindViewHolder(helper: BaseViewHolder, position: Int, payloads: List<Any?>) {
        super.onBindViewHolder(helper, position, payloads)
        if (payloads.isNotEmpty()) {
            val status: Int = payloads[0] as? Int ?: return
            // Adapter positions count header rows, so headerLayoutCount is subtracted to get the
            // data index.
            val data = getItem(position - headerLayoutCount)
            data?.let {
                it.likeIs = (status == 1)
                it.likeQty = if (it.likeIs) it.likeQty + 1 else it.likeQty - 1
            }
            helper.getView<View>(R.id.tv_like).isSelected = status == 1
            helper.setText(R.id.tv_like, data?.likeQty.toString())
        }
    }
}
