/*
 * Binds each LinkMan to an item_attention_user row by showing its remark name and loading its
 * avatar with Glide.
 */
package com.zalrevo.userend.main.user

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.LinkMan

class AttentionUserAdapter : BaseQuickAdapter<LinkMan, BaseViewHolder>(R.layout.item_attention_user) {

    override fun convert(helper: BaseViewHolder, item: LinkMan) {
        // A null remarkName becomes empty text, so a recycled row never keeps an earlier item's
        // name.
        helper.setText(R.id.link_name, item.remarkName ?: "")
        GlideApp.with(mContext)
                .load(item.avatar)
                .simpleOptions()
                .into(helper.getView<ImageView>(R.id.link_icon))
    }
}
