/*
 * Hosts the chat screen in a single-frame layout: on lazy init it attaches a ChatHomeFragment to
 * fl_container, but only when no child of that class is already present.
 */
package com.zalrevo.userend.main.main

import android.os.Bundle

import com.zalrevo.userend.R
import com.zalrevo.userend.main.chat.ChatHomeFragment

import kotlin.jvm.JvmStatic

/*
 * 主Fgt 3
 * 子Fgt：
 *          ChatHomeFragment   聊天
 */
class ThirdFgt : BaseMainFragment() {

    override fun setLayoutId() = R.layout.layout_single_frame

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        if (findChildFragment(ChatHomeFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, ChatHomeFragment())
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): ThirdFgt = ThirdFgt()
    }
}
