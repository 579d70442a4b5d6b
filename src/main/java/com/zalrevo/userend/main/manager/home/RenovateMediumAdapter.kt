/*
 * Binds each material to a row that has a read look and an edit look, chosen by isChange. In edit
 * mode the row is selected, its delete view is shown and the name and price get an orange
 * background.
 */
package com.zalrevo.userend.main.manager.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.main.data.RenovateMedium
import com.zalrevo.userend.util.MoneyTextUtil

class RenovateMediumAdapter :BaseQuickAdapter<RenovateMedium, BaseViewHolder>(R.layout.item_renovate_medium_list){

    var isChange = false

    override fun convert(helper: BaseViewHolder, item: RenovateMedium) {
        helper.itemView.isSelected = isChange
        helper.setText(R.id.medium_name, item.materialName?:"")
            .setText(R.id.medium_price, MoneyTextUtil.getNoZeroText(item.materialPrice))
            .setGone(R.id.delete, isChange)
            .setBackgroundRes(R.id.medium_name, if (isChange) R.drawable.sp_light_orange else R.drawable.sp_tsp)
            .setBackgroundRes(R.id.medium_price, if (isChange) R.drawable.sp_light_orange else R.drawable.sp_tsp)
            .addOnClickListener(R.id.delete)
    }

    /**
     * Redraws every row so the mode switch shows at once. Assigning isChange directly does not
     * trigger this redraw.
     */
    fun setIsChange(isChange: Boolean) {
        this.isChange = isChange
        notifyDataSetChanged()
    }
}
