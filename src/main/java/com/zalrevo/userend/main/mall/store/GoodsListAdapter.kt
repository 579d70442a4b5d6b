/*
 * Binds each MallGoods item into one cell of the company goods grid, filling its name, price, view
 * count and image. The price is formatted as money only when priceType is 1. Any other value shows
 * a fixed negotiable-price text instead.
 */
package com.zalrevo.userend.main.mall.store

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.MallGoods
import com.zalrevo.userend.util.MoneyTextUtil

class GoodsListAdapter : BaseQuickAdapter<MallGoods, BaseViewHolder>(R.layout.item_company_goods_list) {
    override fun convert(helper: BaseViewHolder, item: MallGoods) {
        helper.setText(R.id.goods_name, item.goodsName.orEmpty())
                .setText(R.id.goods_price, if (item.priceType == 1) MoneyTextUtil.getMoneyText(item.goodsPrice) else "面议")
                .setText(R.id.read_count, item.viewCount.toString())
        GlideApp.with(mContext).load(item.imgUrl).simpleOptions().into(helper.getView<ImageView>(R.id.goods_image))
    }
}
