/*
 * Binds each UserInfo to a contact row with nickname and Glide-loaded avatar, showing the phone
 * field as a section header that LinkListFragment fills with the row's initial letter.
 */
package com.zalrevo.userend.main.chat.link

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.UserInfo

class LinkListAdapter : BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_link_list) {

    /**
     * Initial letter to adapter position of that letter's first row, set by LinkListFragment and
     * read by its side bar.
     */
    var positionMap: HashMap<String, Int>? = null

    override fun convert(helper: BaseViewHolder, item: UserInfo) {
        helper.run {
            setText(R.id.tv_user_name, item.nickname ?: "")
                    .setText(R.id.tv_user_pinyin, item.phone ?: "")
                    .setGone(R.id.tv_user_pinyin, item.phone != null)
                    .setGone(R.id.v_divide, layoutPosition != 0 && item.phone == null)
            GlideApp.with(mContext).load(item.avatar).simpleAvatarOptions().into(getView<ImageView>(R.id.img_user_avatar))
        }

    }
}
