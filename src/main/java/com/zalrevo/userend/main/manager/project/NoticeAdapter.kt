/*
 * Binds each RenovatePlanNotice to one row. notifyStatus decides the row's selected state and
 * whether the evaluate_over view shows. The row also gets the notice text and createTime, a
 * millisecond value shown as two-digit year/month/day.
 */
package com.zalrevo.userend.main.manager.project

import android.annotation.SuppressLint
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.main.data.RenovatePlanNotice
import java.text.SimpleDateFormat

class NoticeAdapter : BaseQuickAdapter<RenovatePlanNotice, BaseViewHolder>(R.layout.item_project_notice_list) {
    @SuppressLint("SimpleDateFormat")
    override fun convert(helper: BaseViewHolder, item: RenovatePlanNotice) {
        // Status 0 gives an unselected row with evaluate_over gone; 1 gives a selected row with it
        // visible; 2 gives a selected row with it gone.
        helper.itemView.isSelected = item.notifyStatus != 0
        // A null notifyContent is shown as empty text.
        helper.setGone(R.id.evaluate_over, item.notifyStatus == 1)
                .setText(R.id.notice_content, item.notifyContent ?: "")
                .setText(R.id.notice_time, TimeUtils.millis2String(item.createTime, SimpleDateFormat("yy/MM/dd")))
    }
}
