/*
 * Binds each plan evaluation into a list row as a type-name label, a score number and a star
 * rating drawn from the same score.
 */
package com.zalrevo.userend.main.manager.diary

import android.widget.RatingBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.main.data.RenovatePlanEvaluate
import com.zalrevo.userend.util.MoneyTextUtil

class DiaryPlanEvaluateAdapter(private val showNumber :Boolean = true) : BaseQuickAdapter<RenovatePlanEvaluate, BaseViewHolder>(R.layout.item_renovate_plan_evaluate) {
    override fun convert(helper: BaseViewHolder, item: RenovatePlanEvaluate) {
        // The number view stays visible only when showNumber is true, and a null evaluate or type
        // name leaves the label as just the colon.
        helper.setText(R.id.evaluate_number,MoneyTextUtil.getNoZeroText(item.score))
                .setText(R.id.evaluate_name,"${item.evaluate?.typeName ?: ""}：")
                .setGone(R.id.evaluate_number,showNumber)
        helper.getView<RatingBar>(R.id.evaluate_start).rating = item.score
    }
}
