/*
 * Binds each Notice to an item_notice_list row, showing its title, its HTML content rendered as
 * formatted text and its creation time as yyyy/MM/dd HH:mm. A small tag image is picked from
 * either the notice status or its timestamps, depending on the notice type.
 */
package com.zalrevo.userend.main.chat

import android.annotation.SuppressLint
import android.text.Html
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.main.data.Notice
import java.text.SimpleDateFormat

class NoticeAdapter : BaseQuickAdapter<Notice, BaseViewHolder>(R.layout.item_notice_list) {

    @SuppressLint("SimpleDateFormat")
    override fun convert(helper: BaseViewHolder, item: Notice) {
        // Null title or content is shown as empty text.
        helper.setText(R.id.notice_type, item.notifyTitle ?: "")
                .setText(R.id.notice_content, Html.fromHtml(item.notifyContent ?: ""))
                .setText(R.id.notice_time, TimeUtils.millis2String(item.createTime, SimpleDateFormat("yyyy/MM/dd HH:mm")))
        // Types above 1 use notifyStatus: a positive status gives sp_c_b_a1_6dp, otherwise orange.
        // Lower types compare times: createTime 2000 and updateTime 1000 give orange, while an
        // equal or later updateTime gives sp_c_b_a1_6dp.
        if (item.notifyType > 1) {
            helper.setImageResource(R.id.iv_notice_tag, if (item.notifyStatus > 0) R.drawable.sp_c_b_a1_6dp else R.drawable.sp_c_orange_6dp)
        } else {
            helper.setImageResource(R.id.iv_notice_tag, if (item.updateTime < item.createTime) R.drawable.sp_c_orange_6dp else R.drawable.sp_c_b_a1_6dp)
        }
    }
}
