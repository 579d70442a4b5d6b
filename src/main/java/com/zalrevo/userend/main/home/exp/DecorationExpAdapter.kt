/*
 * Binds Post items to one of two layouts, a list row or a card. convert fills the title, tags,
 * counts, nickname and time, then loads the cover and avatar images. The payload overload handles
 * partial refreshes: it copies the like and comment counts from a Post payload into the stored
 * item and rewrites only the statistics text.
 */
package com.zalrevo.userend.main.home.exp

import android.annotation.SuppressLint
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.MultiItem
import com.zalrevo.userend.main.data.Post

class DecorationExpAdapter : BaseMultiItemQuickAdapter<MultiItem, BaseViewHolder>(null) {
    init {
        // Type 0 uses the list layout and type 1 the card layout.
        addItemType(0, R.layout.item_decoration_experience_list)
        addItemType(1, R.layout.item_decoration_experience_card)
    }

    @SuppressLint("CheckResult")
    override fun convert(helper: BaseViewHolder, multiItem: MultiItem) {
        // The cast throws if an item's data is not a Post.
        val data = multiItem.data as Post
        helper.setText(R.id.tv_post_name, data.title.or(""))
                .setText(R.id.tv_post_type, data.tags.or(""))
                .setText(R.id.tv_post_statics, "${data.likeQty} 推荐 · ${data.commentQty} 评论")
                .setText(R.id.tv_nick_name, data.userInfo?.nickname.or(""))
                .setText(R.id.tv_post_time, TimeUtils.millis2String(data.createTime.or(0)))

        val loader = GlideApp.with(mContext)
                .load(data.cover)

        val options = RequestOptions().apply {
            error(R.drawable.load_error_image)
            // Error image and cropping apply to both layouts. The loading placeholder is set only
            // when item equals 0.
            transforms(CenterCrop(), RoundedCorners(SizeUtils.dp2px(4f)))
            if (multiItem.item == 0) {
                placeholder(R.drawable.loading_image)
            }
        }
        loader.apply(options).into(helper.getView(R.id.iv_post_icon))
        GlideApp.with(mContext).load(data.userInfo?.avatar)
                .simpleAvatarOptions()
                .into(helper.getView(R.id.iv_head))
    }

    // 优化刷新过程
    override fun onBindViewHolder(helper: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(helper, position, payloads)
        if (payloads.isNotEmpty()) {
            // Headers take the first adapter positions, so they are subtracted to get the data
            // index. For example, with one header, position 3 reads item 2.
            val item = getItem(position - headerLayoutCount)
            // If the data is not a Post, a new empty Post is used. The text still renders, but the
            // counts are not stored anywhere.
            val data = (item?.data as? Post).or(Post())
            // Only the first payload is read. A payload that is not a Post leaves the counts
            // unchanged but still rewrites the text.
            val refreshData = payloads[0] as? Post
            if (refreshData != null) {
                // Writing into the held Post keeps later full binds showing the new counts.
                data.commentQty = refreshData.commentQty
                data.likeQty = refreshData.likeQty
            }
            helper.setText(R.id.tv_post_statics, "${data.likeQty} 推荐 · ${data.commentQty} 评论")
        }
    }
}
