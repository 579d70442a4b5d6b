/*
 * Binds each UserInfo search result into the same item_attention_user row layout, with nickname,
 * follow button, city tag, avatar and a detail line. convert performs the full bind and registers
 * the follow button for child clicks. onBindViewHolder takes a UserInfo payload and refreshes only
 * the button text and selected state. Here the follow flag is the boolean isFollow, and the
 * company name comes from the nested belongToInfo.
 */
package com.zalrevo.userend.main.user.attention

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.UserInfo
import com.zalrevo.userend.util.AppendTagInfoUtil

class SearchUserAdapter : BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_attention_user) {
    override fun convert(helper: BaseViewHolder, item: UserInfo) {
        helper
            // 昵称
            .setText(R.id.link_name, item.nickname ?: "")
            // 关注
            .setText(R.id.tv_attention, if (item.isFollow) "已关注" else "关注")
            // 地址
            .setText(R.id.tv_area, AppendTagInfoUtil.appendCityTag(item.cityInfo))
            // 用户详情描述
            .setText(R.id.tv_user_detail, getUserDetailString(item))
            .addOnClickListener(R.id.tv_attention)
        // Keeps the selected state in step with the "followed"/"follow" label, so the button's
        // look matches its text.
        helper.getView<View>(R.id.tv_attention).isSelected = item.isFollow
        // 头像
        GlideApp.with(mContext).load(item.avatar).simpleAvatarOptions().into(helper.getView<ImageView>(R.id.iv_user))
    }

    override fun onBindViewHolder(helper: BaseViewHolder, position: Int, payloads: List<Any>) {
        super.onBindViewHolder(helper, position, payloads)
        if (payloads.isNotEmpty()) {
            // 关注
            val entry: UserInfo? = payloads[0] as? UserInfo
            entry?.let {
                helper.setText(R.id.tv_attention, if (it.isFollow) "已关注" else "关注")
                    .getView<View>(R.id.tv_attention).isSelected = it.isFollow
            }
        }
    }

    /**
     * 获取用户详细信息文案
     */
    private fun getUserDetailString(item: UserInfo): CharSequence {
        // A type of 1 yields the plain user label regardless of approval; other types depend on
        // approveIs being exactly 1.
        return when (item.type) {
            1 -> "普通用户"
            else -> if (item.approveIs == 1) {
                // A missing belongToInfo or company name gives an empty prefix, so only the orange
                // type name shows. The colour covers just the last appended segment.
                SpanUtils().append(item.belongToInfo?.companyName ?: "")
                    .append(AppendTagInfoUtil.getUserTypeName(item.type))
                    .setForegroundColor(ContextCompat.getColor(mContext, R.color.text_orange))
                    .create()
            } else {
                "未认证${AppendTagInfoUtil.getUserTypeName(item.type)}"
            }
        }
    }
}
