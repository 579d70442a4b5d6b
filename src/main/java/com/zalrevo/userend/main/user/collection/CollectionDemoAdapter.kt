/*
 * Binds each renovation demo into a list row, showing its cover image, community name and a
 * one-line area, room and style summary.
 */
package com.zalrevo.userend.main.user.collection

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.RenovateDemo
import com.zalrevo.userend.util.MoneyTextUtil

class CollectionDemoAdapter : BaseQuickAdapter<RenovateDemo, BaseViewHolder>(R.layout.item_collection_renovate_demo) {

    override fun convert(helper: BaseViewHolder, item: RenovateDemo) {
        GlideApp.with(mContext).load(item.coverUrl).simpleOptions()
                .into(helper.getView<ImageView>(R.id.demo_icon))

        // An empty string replaces a null name, so a recycled row never keeps the previous item's
        // text.
        helper.setText(R.id.demo_name, item.communityName ?: "")

        // The summary joins area, room and style with " | "; a missing style or style name shows
        // "简约".
        val str = StringBuilder()
                .append(MoneyTextUtil.getNoZeroText(item.houseArea))
                .append("㎡ | ")
                .append(item.room)
                .append(" | ")
                .append(item.decorateStyle?.styleName ?: "简约")
                .toString()
        helper.setText(R.id.demo_area, str)
    }
}
