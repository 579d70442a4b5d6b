/*
 * Shows each plan-evaluation item as its type name plus a full-width colon and an editable rating
 * bar. Rating changes are written back into the item's score, so the adapter's data keeps what the
 * user rated.
 */
package com.zalrevo.userend.main.manager.project

import android.widget.RatingBar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.main.data.RenovatePlanEvaluate

class PlanEvaluateAdapter : BaseQuickAdapter<RenovatePlanEvaluate, BaseViewHolder>(R.layout.item_project_plan_evaluate) {
    override fun convert(helper: BaseViewHolder, item: RenovatePlanEvaluate) {
        helper.setText(R.id.evaluate_name, "${item.evaluate?.typeName ?: ""}：")
        helper.getView<RatingBar>(R.id.evaluate_start).apply {
            // The listener is removed before the rating is set, so a recycled view's old listener
            // can't write this score into the previous item.
            setOnRatingBarChangeListener(null)
            rating = item.score
            setOnRatingBarChangeListener { _, rating, _ ->
                item.score = rating
            }
        }
    }

}
