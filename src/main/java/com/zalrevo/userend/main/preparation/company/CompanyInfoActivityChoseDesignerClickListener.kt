/*
 * Links a tap in the pop-up designer list to the IM SDK by passing the tapped row's chat account
 * and popListener's mActivity to ImInit.navToChat.
 */
package com.zalrevo.userend.main.preparation.company

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.main.user.collection.CompanyDesignerAdapter
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.timchat.ImInit

/**
 * Opens a one-to-one chat with the designer tapped in the pop-up list.
 */
internal class CompanyInfoActivityChoseDesignerClickListener(val popAdapter: CompanyDesignerAdapter,
                                   private val popListener: CompanyInfoActivityChoseDesignerPopViewListener)
    : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        // A missing item, user info or account becomes an empty account string.
        ImInit.navToChat(popListener.mActivity, popAdapter.getItem(position)?.userInfoCommon?.chatAccount ?: "", TIMConversationType.C2C)
    }
}
