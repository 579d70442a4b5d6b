/*
 * Binds one LifeShareTheme to an item_life_share_theme row for the full theme list. The background
 * is loaded with 4-radius rounded corners, the title is wrapped in '#', and the participation
 * count is shown beneath it.
 */
package com.zalrevo.userend.main.home.life

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.LifeShareTheme

class LifeShareThemeAdapter:BaseQuickAdapter<LifeShareTheme, BaseViewHolder>(R.layout.item_life_share_theme){
    override fun convert(helper: BaseViewHolder, item: LifeShareTheme) {
        GlideApp.with(mContext).load(item.background).simpleRoundedOptions(4f).into(helper.getView<ImageView>(R.id.iv_icon))
        // A null title still renders as "##" rather than failing.
        helper.setText(R.id.btn_theme_title,"#${item.themeTitle?:""}#")
                .setText(R.id.tv_theme_post_count,"该主题${item.quantity}参与并发布自己的作品 >>>")
    }

}
