/*
 * Binds each LinkMan into an item_attention_user row with name, follow button, province and city,
 * avatar and a detail line built by getUserDetailString. convert does the full bind and registers
 * the follow button for child clicks. onBindViewHolder takes a LinkMan payload and refreshes only
 * that button, so a follow toggle does not redraw the whole row. A followIs of exactly 1 sets both
 * the button text ("followed" versus "follow") and its selected state.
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
import com.zalrevo.userend.main.data.LinkMan
import com.zalrevo.userend.util.AppendTagInfoUtil

class AttentionUserAdapter : BaseQuickAdapter<LinkMan, BaseViewHolder>(R.layout.item_attention_user) {
    override fun convert(helper: BaseViewHolder, item: LinkMan) {
        helper.setText(R.id.link_name, item.remarkName ?: "")
            .setText(R.id.tv_attention, if (item.followIs == 1) "已关注" else "关注")
            .setText(
                R.id.tv_area,
                "${AppendTagInfoUtil.dropAddressInfo(item.provinceName)} | ${AppendTagInfoUtil.dropAddressInfo(
                    item.firstCityName
                )}"
            )
            .setText(R.id.tv_user_detail, getUserDetailString(item))
            .addOnClickListener(R.id.tv_attention)
        // The selected state mirrors the text set above, so a state-based background matches the
        // label; both must change together.
        helper.getView<View>(R.id.tv_attention).isSelected = item.followIs == 1
        GlideApp.with(mContext).load(item.avatar).simpleAvatarOptions().into(helper.getView<ImageView>(R.id.iv_user))
    }

    override fun onBindViewHolder(helper: BaseViewHolder, position: Int, payloads: List<Any>) {
        super.onBindViewHolder(helper, position, payloads)
        if (payloads.isNotEmpty()) {
            // 关注
            val entry: LinkMan? = payloads[0] as? LinkMan
            // Only the first payload is read, and a payload that is not a LinkMan changes nothing
            // here.
            entry?.let {
                helper.setText(R.id.tv_attention, if (it.followIs == 1) "已关注" else "关注")
                    .getView<View>(R.id.tv_attention).isSelected = it.followIs == 1
            }
        }
    }

    /**
     * 获取用户详细信息文案
     */
    private fun getUserDetailString(item: LinkMan): CharSequence {
        // A userType of 1 gives the plain user label whatever the approval. Any other type shows
        // the company name plus the type name when approveIs is 1, and otherwise the unverified
        // prefix before the type name.
        return when (item.userType) {
            1 -> "普通用户"
            else -> if (item.approveIs == 1) {
                // A null company name becomes empty, which leaves just the type name. SpanUtils
                // colours only the last appended segment, so only the type name turns orange.
                SpanUtils().append(item.companyName ?: "")
                    .append(AppendTagInfoUtil.getUserTypeName(item.userType))
                    .setForegroundColor(ContextCompat.getColor(mContext, R.color.text_orange))
                    .create()
            } else {
                "未认证${AppendTagInfoUtil.getUserTypeName(item.userType)}"
            }
        }
    }
}
