/*
 * Binds the rows of one question-and-answer post, where each MultiItem is either a text row or an
 * image row. The host flips isShowAll to choose between a two-line preview and the full text.
 * Image taps are reported through the adapter's child-click listener.
 */
package com.zalrevo.userend.main.home.interlocution

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.MultiItem

class InterlocutionPostAdapter : BaseMultiItemQuickAdapter<MultiItem, BaseViewHolder>(null) {
    /**
     * Read inside convert, so a change shows only in rows bound after it, which usually means
     * after a notify call.
     */
    var isShowAll = false

    init {
        addItemType(0, R.layout.item_interlocution_detail_content)
        addItemType(1, R.layout.item_interlocution_detail_icon)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItem) {
        // Any item value other than 0 or 1 binds nothing into the row.
        when (item.item) {
            0 -> {
                helper.setText(R.id.tv_post_content, item.data.toString())
                // Text is cut to 2 lines unless isShowAll is set, in which case the line count is
                // unlimited.
                helper.getView<TextView>(R.id.tv_post_content).maxLines = if (isShowAll) Int.MAX_VALUE else 2
            }
            1 -> {
                // If the image fails to load, Glide shows load_error_image_post instead.
                GlideApp.with(mContext).load(item.data).apply(RequestOptions().error(R.drawable.load_error_image_post)).into(helper.getView<ImageView>(R.id.icon))
                helper.addOnClickListener(R.id.icon)
            }
            else -> {
            }
        }
    }

}
