/*
 * Binds each ExperienceType to an item_post_type row, showing its typeName (empty when null) and
 * marking only the row at selectItemPosition as selected.
 */
package com.zalrevo.userend.main.home.exp

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.main.data.ExperienceType

class DecorationTagAdapter : BaseQuickAdapter<ExperienceType, BaseViewHolder>(R.layout.item_post_type) {
    /**
     * -1 matches no row, so nothing is selected; assigning it does not rebind visible rows by
     * itself.
     */
    var selectItemPosition = -1

    override fun convert(helper: BaseViewHolder, item: ExperienceType) {
        helper.setText(R.id.tv_notice_type, item.typeName ?: "")
        helper.getView<View>(R.id.tv_notice_type).isSelected = helper.layoutPosition == selectItemPosition
    }
}
