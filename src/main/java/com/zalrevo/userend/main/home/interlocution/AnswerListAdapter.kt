/*
 * Binds Post items into answer-list rows: convert fills the author name, text, like and reply
 * counts, avatar and up to three picture thumbnails, and registers the like area as a clickable
 * child. The payload overload of onBindViewHolder handles partial refreshes by copying like and
 * comment values from a Post payload into the stored item and updating only those views.
 */
package com.zalrevo.userend.main.home.interlocution

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.Post

class AnswerListAdapter : BaseQuickAdapter<Post, BaseViewHolder>(R.layout.item_answer_list) {
    override fun convert(helper: BaseViewHolder, item: Post) {
        helper.setText(R.id.tv_post_user_name, item.userInfo?.nickname ?: "")
                .setText(R.id.tv_post_content, item.content ?: "")
                .setText(R.id.tv_post_like, "${item.likeQty}")
                .setText(R.id.tv_post_reply, "${item.commentQty}")
                .addOnClickListener(R.id.ll_post_like)
                .getView<View>(R.id.ll_post_like).isSelected = item.likeIs
        GlideApp.with(mContext).load(item.userInfo?.avatar)
                .simpleAvatarOptions()
                .into(helper.getView(R.id.iv_post_user_icon))
        // With two pictures, slots one and two are shown and slot three is hidden but keeps its
        // space.
        helper.setVisible(R.id.iv_post_icon_01, item.pics?.getOrNull(0) != null)
                .setVisible(R.id.iv_post_icon_02, item.pics?.getOrNull(1) != null)
                .setVisible(R.id.iv_post_icon_03, item.pics?.getOrNull(2) != null)
        // This is true when pics is null or empty, so all three slots collapse to GONE instead of
        // leaving blank space.
        if (item.pics?.isEmpty() != false) {
            helper.setGone(R.id.iv_post_icon_01, false)
                    .setGone(R.id.iv_post_icon_02, false)
                    .setGone(R.id.iv_post_icon_03, false)
        }
        val iconList = arrayListOf(helper.getView<ImageView>(R.id.iv_post_icon_01),
                helper.getView(R.id.iv_post_icon_02),
                helper.getView(R.id.iv_post_icon_03))
        item.pics?.forEachIndexed { index, image ->
            // only the first three pictures have an icon slot
            if (index < iconList.size) {
                GlideApp.with(mContext)
                        .load(image.imgUrl)
                        .simpleOptions()
                        .into(iconList[index])
            }
        }
    }

    /**
     * Only the first payload is read, and only when it is a Post; other payloads leave the row as
     * super bound it.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isNotEmpty()) {
            (payloads[0] as? Post)?.let {
                // Adapter positions count header rows, so with one header, position 3 maps to data
                // item 2.
                getItem(position - headerLayoutCount)?.likeIs = it.likeIs
                getItem(position - headerLayoutCount)?.likeQty = it.likeQty
                getItem(position - headerLayoutCount)?.commentQty = it.commentQty
                holder.setText(R.id.tv_post_like, it.likeQty.toString())
                        .setText(R.id.tv_post_reply, it.commentQty.toString())
                        .getView<View>(R.id.ll_post_like).isSelected = it.likeIs
            }
        }
    }
}
