package com.zalrevo.userend.main.manager.business.designer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.main.data.RenovateStyle

/**
 * Binds each RenovateStyle's name into a grid cell and flags the cell at selectPosition as
 * selected; the owner must rebind after changing selectPosition.
 */
class RenovateStyleAdapter :
    BaseQuickAdapter<RenovateStyle, BaseViewHolder>(R.layout.item_renovate_style) {

    var selectPosition = 0

    override fun convert(helper: BaseViewHolder, item: RenovateStyle) {

        helper.setText(R.id.tv_style_name,item.styleName?:"")

        // Compared with layoutPosition, so the highlight follows the cell's current place in the
        // list.
        helper.itemView.isSelected = selectPosition==helper.layoutPosition
    }
}
