package com.zalrevo.userend.main.manager

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.RenovateGroupUser

/**
 * 工地首页的相关联系人，点击号码拨打
 */
class HomeGroupUserAdapter : BaseQuickAdapter<RenovateGroupUser, BaseViewHolder>(R.layout.item_group_user) {

    //业主的用户ID，用来标出业主
    var orderUserId = 0

    override fun convert(helper: BaseViewHolder, item: RenovateGroupUser) {
        val isOwner = item.isOwner || (orderUserId != 0 && item.userId == orderUserId)
        helper.setText(R.id.tv_name, (item.contactNickname ?: "") + if (isOwner) "（业主）" else "")
                .setText(R.id.tv_phone, item.phone ?: "")
                .setGone(R.id.delete, false)
                .addOnClickListener(R.id.tv_phone)
                .addOnClickListener(R.id.call)
        GlideApp.with(mContext).load(item.avatar).simpleAvatarOptions().into(helper.getView<ImageView>(R.id.iv_avatar))
    }
}
