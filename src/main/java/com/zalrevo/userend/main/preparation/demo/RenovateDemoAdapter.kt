/*
 * Binds each RenovateDemo to an item_collection_demo row by loading its cover image through Glide,
 * then filling in the name, a summary of area, room and style, and a view count.
 */
package com.zalrevo.userend.main.preparation.demo

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.RenovateDemo
import com.zalrevo.userend.util.MoneyTextUtil

class RenovateDemoAdapter : BaseQuickAdapter<RenovateDemo, BaseViewHolder>(R.layout.item_collection_demo) {
    override fun convert(helper: BaseViewHolder, item: RenovateDemo) {
        GlideApp.with(mContext).load(item.coverUrl).simpleOptions().into(helper.getView<ImageView>(R.id.demo_icon))
        // A null community name shows as blank and a null decorate style falls back to 简约, while
        // the area passes through MoneyTextUtil.getNoZeroText before the ㎡ unit.
        helper.setText(R.id.demo_name, item.communityName ?: "")
                .setText(R.id.demo_area, "${MoneyTextUtil.getNoZeroText(item.houseArea)}㎡ " +
                        "| ${item.room} | ${item.decorateStyle?.styleName ?: "简约"}")
                .setText(R.id.tv_demo_counts, "${item.pageViewCount}浏览")
    }
}
