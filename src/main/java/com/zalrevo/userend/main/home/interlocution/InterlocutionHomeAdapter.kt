/*
 * Binds each Post to one row of the item_interlocution_list layout, filling in its title, content,
 * author nickname, answer count and author avatar.
 */
package com.zalrevo.userend.main.home.interlocution

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.Post

class InterlocutionHomeAdapter : BaseQuickAdapter<Post, BaseViewHolder>(R.layout.item_interlocution_list){
    override fun convert(helper: BaseViewHolder, item: Post) {
       // A null title, content or nickname shows as empty text, so the word "null" is never
       // displayed.
       helper.setText(R.id.tv_post_name, item.title?:"")
               .setText(R.id.tv_post_content, item.content?:"")
               .setText(R.id.tv_post_user_name, item.userInfo?.nickname?:"")
               .setText(R.id.tv_answer_num, "${item.answerQty}回答")
        // Glide loads the avatar into this row's ImageView and replaces any earlier request on
        // that recycled view.
        GlideApp.with(mContext)
                .load(item.userInfo?.avatar)
                .simpleAvatarOptions()
                .into(helper.getView<ImageView>(R.id.iv_post_user_icon))
    }
}
