/*
 * Binds each Post into a life-share card showing the title, like count, nickname, cover and
 * avatar, and registers child clicks on the like, avatar and nickname views. One GlideUtil, built
 * once in init from a size bound and request options, serves every cover load. Binds that carry a
 * payload refresh only the like state and count.
 */
package com.zalrevo.userend.main.home.life

import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.Post
import com.zalrevo.userend.util.glide.GlideUtil

class LifeShareListAdapter :
    BaseQuickAdapter<Post, BaseViewHolder>(R.layout.item_life_share_post) {

    private val mGlideUtil: GlideUtil

    init {
        /**
         * 设置图片最大的高和宽
         */
        val size =
            GlideUtil.ImageSize(
                ScreenUtils.getScreenWidth() / 2 - SizeUtils.dp2px(16f),
                (ScreenUtils.getScreenHeight() * 0.6f).toInt()
            )
        val mOptions = RequestOptions().run {
            centerCrop()
                .placeholder(R.drawable.loading_image)
                .error(R.drawable.load_error_image)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }

        mGlideUtil = GlideUtil(size, mOptions)
    }

    override fun convert(helper: BaseViewHolder, item: Post) {
        helper.setText(R.id.tv_title, item.title ?: "")
            .setText(R.id.tv_like, item.likeQty.toString())
            .setText(
                R.id.tv_nickname,
                item.userInfo?.nickname ?: ""
            )
            .addOnClickListener(R.id.tv_like)
            .addOnClickListener(R.id.iv_avatar)
            .addOnClickListener(R.id.tv_nickname)

        helper.getView<View>(R.id.tv_like).isSelected = item.likeIs
        mGlideUtil.loadInto(item.cover
            ?: "", helper.getView<ImageView>(R.id.iv_post_cover), helper.layoutPosition)
        GlideApp.with(mContext)
            .load(item.userInfo?.avatar)
            .simpleAvatarOptions()
            .into(helper.getView<ImageView>(R.id.iv_avatar))
    }

    override fun onBindViewHolder(
        helper: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(helper, position, payloads)
        if (payloads.isNotEmpty()) {
            // The data index is the adapter position minus the header rows, and !! throws if
            // getItem returns null.
            val item = getItem(position - headerLayoutCount)!!
            (payloads[0] as? Int)?.let {
                // With an Int payload, 1 marks the post liked and adds one; any other value
                // unlikes it and subtracts one. E.g. a count of 5 with payload 1 becomes 6.
                item.likeIs = it == 1
                item.likeQty += if (it == 1) 1 else -1
            }
            (payloads[0] as? Post)?.let {
                // With a Post payload, its like flag and count are copied as they are.
                item.likeIs = it.likeIs
                item.likeQty = it.likeQty
            }
            helper.getView<View>(R.id.tv_like).isSelected = item.likeIs
            helper.setText(R.id.tv_like, item.likeQty.toString())
        }
    }

}
