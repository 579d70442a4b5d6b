/*
 * Fills one company row in a list from a `RenovateCompany`: the name, the case and diary counts,
 * the score as text and as stars, a distance label, and the logo. The logo loads through Glide
 * with a center crop and 4dp rounded corners, and falls back to an error image.
 */
package com.zalrevo.userend.main.preparation.company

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

class RenovateCompanyAdapter : BaseQuickAdapter<RenovateCompany, BaseViewHolder>(R.layout.item_collection_company_list) {

    override fun convert(helper: BaseViewHolder, item: RenovateCompany) {
        // A null `companyName` shows as an empty title rather than "null".
        helper.setText(R.id.collection_title, item.companyName ?: "")
                .setText(R.id.first_label_text, "设计案例：${item.caseCount}")
                .setText(R.id.second_label_text, "装修日记：${item.logCount}")
                .setText(R.id.evaluate_start_number, MoneyTextUtil.getNoZeroText(item.score))
                .setText(R.id.tv_distance,distanceText(item.distance))

        // The stars take the raw score, while the text label uses `getNoZeroText`.
        helper.getView<RatingBar>(R.id.evaluate_start).rating =item.score.toFloat()
        GlideApp.with(mContext)
                .load(item.logo)
                .apply(RequestOptions()
                        .transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(ScreenUtils.dpToPx(4),0)))
                        .error(R.drawable.load_error_image))
                .into(helper.getView<ImageView>(R.id.company_icon))

    }
    /**
     * Zero or negative distance gives an empty label. Above 1000 the value is divided by 1000 with
     * a km suffix, so 2500 becomes `getText(2.5)` + "km". A distance of exactly 1000 stays as
     * `getText(1000)` + "m".
     */
    private fun distanceText(distance:Double):String{
        return  if(distance<=0){
            ""
        }else{
            if(distance>1000){
                MoneyTextUtil.getText(distance / 1000)+"km"
            }else{
                MoneyTextUtil.getText(distance)+"m"
            }
        }
    }
}
