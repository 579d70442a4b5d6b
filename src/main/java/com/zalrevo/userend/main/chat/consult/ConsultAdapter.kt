/*
 * Fills each item_consult_list row from a Letter: nickname and message text, creation time shown
 * as hours and minutes, and the avatar loaded with Glide.
 */
package com.zalrevo.userend.main.chat.consult

import android.annotation.SuppressLint
import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.Letter
import java.text.SimpleDateFormat

class ConsultAdapter : BaseQuickAdapter<Letter, BaseViewHolder>(R.layout.item_consult_list) {

    /**
     * One formatter is reused for every row; "HH:mm" drops the date, so letters from different
     * days show only their clock time.
     */
    @SuppressLint("SimpleDateFormat")
    private val simpleDateFormat = SimpleDateFormat("HH:mm")

    override fun convert(helper: BaseViewHolder, item: Letter) {
        // A null nickname or content is shown as empty text.
        helper.setText(R.id.tv_nickname, item.nickName.orEmpty())
                .setText(R.id.tv_time, TimeUtils.millis2String(item.createTime, simpleDateFormat))
                .setText(R.id.tv_chat, item.content.orEmpty())
        GlideApp.with(mContext).load(item.avatar).simpleAvatarOptions().into(helper.getView<ImageView>(R.id.iv_avatar))
    }
}
