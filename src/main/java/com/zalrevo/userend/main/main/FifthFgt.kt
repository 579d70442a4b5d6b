package com.zalrevo.userend.main.main

import android.os.Bundle

import com.zalrevo.userend.R
import com.zalrevo.userend.main.user.UserCenterFragment

import kotlin.jvm.JvmStatic

/*
 * 主Fgt 5
 * 子Fgt：
 *          UserCenterFragment   我的
 */
class FifthFgt : BaseMainFragment() {

    override fun setLayoutId() = R.layout.layout_single_frame

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        if (findChildFragment(UserCenterFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, UserCenterFragment())
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): FifthFgt = FifthFgt()
    }
}
