/*
 * Binds each RenovateCompany to one row of the company list: name, case and diary counts, the
 * score as text and as stars, and a logo. BaseQuickAdapter calls convert for each row, passing
 * that row's view holder and item.
 */
package com.zalrevo.userend.main.preparation

import android.widget.ImageView
import android.widget.RatingBar

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.RenovateCompany
import com.zalrevo.userend.util.MoneyTextUtil
import com.zalrevo.userend.util.ScreenUtils

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * 装修公司列表的适配器
 */
class RenovateCompanyAdapter : BaseQuickAdapter<RenovateCompany, BaseViewHolder>(R.layout.item_collection_company_list) {

    /**
     * Rows are recycled, so every view is set on each call to keep stale data from a previous
     * company from showing.
     */
    override fun convert(helper: BaseViewHolder, item: RenovateCompany) {
        // A null company name becomes an empty string; the case and diary counts are appended to
        // their fixed labels.
        helper.setText(R.id.company_name, item.companyName ?: "")
                .setText(R.id.first_label_text, "设计案例：" + item.caseCount)
                .setText(R.id.second_label_text, "装修日记：" + item.logCount)
                .setText(R.id.evaluate_start_number, MoneyTextUtil.getNoZeroText(item.score))
        // The same score drives the star bar, converted to Float as RatingBar requires.
        helper.getView<RatingBar>(R.id.evaluate_start).rating = item.score.toFloat()
        // The logo is center-cropped first, then rounded with a 4 dp radius (via
        // ScreenUtils.dpToPx) and zero margin; if loading fails, load_error_image is shown.
        GlideApp.with(mContext).load(item.logo).apply(RequestOptions()
                .transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(ScreenUtils.dpToPx(4), 0)))
                .error(R.drawable.load_error_image)).into(helper.getView<ImageView>(R.id.company_icon))
    }
}
