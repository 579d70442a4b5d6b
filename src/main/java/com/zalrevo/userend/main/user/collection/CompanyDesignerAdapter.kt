/*
 * Binds each UserInfo to a designer row, showing the nickname, or blank when it is null, and
 * loading the avatar into the row's image view through Glide with the simple avatar options.
 */
package com.zalrevo.userend.main.user.collection

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.UserInfo

class CompanyDesignerAdapter : BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_company_designer_list) {
    override fun convert(helper: BaseViewHolder, item: UserInfo) {
        helper.setText(R.id.nick_name, item.nickname ?: "")
        GlideApp.with(mContext)
                .load(item.avatar)
                .simpleAvatarOptions()
                .into(helper.getView<ImageView>(R.id.avatar))
    }

}
