/*
 * Binds each UserInfo into one designer row: avatar through Glide, company, nickname, case count,
 * city tag and a verified badge whose visibility follows approveIs == 1. Its conversation button
 * opens a one-to-one chat with that row's user. For approved users the company name width is
 * capped after the row has been laid out. For other users the cap is lifted.
 */
package com.zalrevo.userend.main.preparation.designer

import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.blankj.utilcode.util.SizeUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.UserInfo
import com.zalrevo.userend.util.AppendTagInfoUtil
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.timchat.ImInit

class DesignerListAdapter :
    BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_designer_list) {
    init {
        // This fires only for tv_conversation, which convert registers through addOnClickListener.
        // The row's userId is sent as the C2C peer id. The !! throws if no item exists at that
        // position.
        setOnItemChildClickListener { _, _, position ->
            ImInit.navToChat(
                mContext,
                getItem(position)!!.userId.toString(), TIMConversationType.C2C
            )
        }
    }

    override fun convert(helper: BaseViewHolder, item: UserInfo) {
        GlideApp.with(mContext).load(item.avatar).simpleAvatarOptions()
            .into(helper.getView<ImageView>(R.id.iv_designer_head))
        helper.setText(R.id.tv_designer_company, item.belongToInfo?.companyName ?: "")
            .setText(R.id.tv_demo_name, item.nickname ?: "")
            .setText(R.id.tv_demo_count, "案例:${item.caseCount} >>>")
            .setText(R.id.tv_roundProgressBar2, AppendTagInfoUtil.appendCityTag(item.cityInfo))
            .setGone(R.id.iv_proved, item.approveIs == 1)
            .addOnClickListener(R.id.tv_conversation)

        val layout_right_item = helper.getView<LinearLayout>(R.id.layout_right_item)
        val tv_designer_company = helper.getView<TextView>(R.id.tv_designer_company)
        if (item.approveIs == 1) {
            // Limit the company name width once the row has been measured
            layout_right_item.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing the listener first makes the cap run once per bind instead of on
                    // every later layout pass.
                    layout_right_item.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // For example, a 300 px wide container at density 2 gives 300 - 48 = 252 px as
                    // the company name's maximum width.
                    tv_designer_company.maxWidth = layout_right_item.width - SizeUtils.dp2px(24f)
                }
            })
        } else {
            // Rows are recycled, so without this reset a TextView capped for an earlier approved
            // user would keep that limit.
            tv_designer_company.maxWidth = Int.MAX_VALUE
        }
    }

}
