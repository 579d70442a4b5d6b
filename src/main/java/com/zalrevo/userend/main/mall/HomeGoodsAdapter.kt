/*
 * Binds each MallGoodsMenu into an item_home_mall_list row, showing its type name as text and
 * loading its cover URL into the icon through GlideApp.
 */
package com.zalrevo.userend.main.mall

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.MallGoodsMenu

class HomeGoodsAdapter : BaseQuickAdapter<MallGoodsMenu, BaseViewHolder>(R.layout.item_home_mall_list) {

    override fun convert(helper: BaseViewHolder, item: MallGoodsMenu) {

        // Passing an empty string when typeName is null still clears any label left on a recycled
        // row.
        helper.setText(R.id.tvHorName,item.typeName?:"")
        GlideApp.with(mContext).load(item.coverUrl).simpleAvatarOptions().into(helper.getView<ImageView>(R.id.icon))
    }
}
