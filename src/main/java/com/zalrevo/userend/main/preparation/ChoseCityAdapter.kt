/*
 * Shows each city's first name, passed through AppendTagInfoUtil.dropAddressInfo, in a reused
 * post-type row, and marks as selected the row whose layout position equals selectItemPosition.
 */
package com.zalrevo.userend.main.preparation

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.main.data.CityInfo
import com.zalrevo.userend.util.AppendTagInfoUtil

class ChoseCityAdapter : BaseQuickAdapter<CityInfo, BaseViewHolder>(R.layout.item_post_type) {

    /**
     * -1 selects no row; setting it does not redraw anything until rows are rebound.
     */
    var selectItemPosition = -1

    override fun convert(helper: BaseViewHolder, item: CityInfo) {
        // Layout position includes any header rows, so selectItemPosition must count them too.
        helper.setText(R.id.tv_notice_type, AppendTagInfoUtil.dropAddressInfo(item.firstCityName))
                .getView<View>(R.id.tv_notice_type).isSelected = helper.layoutPosition == selectItemPosition
    }
}
