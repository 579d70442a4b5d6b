/*
 * Binds each Community search result to an item_seach_content row, showing its cellName, or an
 * empty string when cellName is null.
 */
package com.zalrevo.userend.main.manager.business.designer.search

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.main.data.Community

class SearchCommunityAdapter : BaseQuickAdapter<Community, BaseViewHolder>(R.layout.item_seach_content) {
    override fun convert(helper: BaseViewHolder, item: Community) {
        helper.setText(R.id.tv_content, item.cellName ?: "")
    }
}
