/*
 * Binds ProgressType items to list rows, showing each step's text and marking as selected only the
 * row whose layout position equals selectPosition.
 */
package com.zalrevo.userend.main.manager.business

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.main.data.ProgressType

class NoticeTypeAdapter : BaseQuickAdapter<ProgressType, BaseViewHolder>(R.layout.item_notice_project_type) {

    /**
     * Starts at the first row; assigning it does not rebind rows, so the highlight changes only
     * when rows are bound again.
     */
    var selectPosition: Int = 0

    override fun convert(helper: BaseViewHolder, item: ProgressType) {
        // A null whichStep shows as empty text.
        helper.setText(R.id.tv_notice_type, item.whichStep ?: "")
        helper.itemView?.isSelected = selectPosition == helper.layoutPosition
    }
}
