/*
 * Binds each MaterialCompany to a row of the store list, filling its text labels and loading its
 * logo image through Glide.
 */
package com.zalrevo.userend.main.mall.storelist

import android.widget.ImageView

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.MaterialCompany
import com.zalrevo.userend.util.ScreenUtils

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class StoreListAdapter : BaseQuickAdapter<MaterialCompany, BaseViewHolder>(R.layout.item_mall_class_company_list) {
    override fun convert(helper: BaseViewHolder, item: MaterialCompany) {
        // A null company name shows as an empty string; the two labels put fixed prefixes before
        // the goods count and the page-view count.
        helper.setText(R.id.company_name_text, item.companyName ?: "")
                .setText(R.id.first_label_text, "商品：${item.goodsCount}")
                .setText(R.id.second_label_text, "人气：${item.pageViewCount}")

        GlideApp.with(mContext)
                .load(item.logo)
                .apply(RequestOptions().transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(ScreenUtils.dpToPx(4), 0))).error(R.drawable.load_error_image))
                .into(helper.getView<ImageView>(R.id.company_icon))
    }
}
