/*
 * Binds a LifeShareTheme to the smaller item_life_share_theme_home row, reusing the rounded
 * background loading from the full-list adapter. It shows only the bare title, with no '#'
 * wrapping and no count.
 */
package com.zalrevo.userend.main.home.life

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.LifeShareTheme

class LifeShareThemeHomeAdapter:BaseQuickAdapter<LifeShareTheme, BaseViewHolder>(R.layout.item_life_share_theme_home){
    override fun convert(helper: BaseViewHolder, item: LifeShareTheme) {
        GlideApp.with(mContext).load(item.background).simpleRoundedOptions(4f).into(helper.getView<ImageView>(R.id.iv_icon))
        // A null title gives empty text.
        helper.setText(R.id.btn_theme_title,item.themeTitle?:"")
    }
}
