package com.zalrevo.userend.main.main

import android.os.Bundle

import com.zalrevo.userend.R
import com.zalrevo.userend.main.home.HomePostFragment

import kotlin.jvm.JvmStatic

/*
 * 主Fgt 1
 * 子Fgt：
 *          HomePostFragment   社区
 */
class FirstFgt : BaseMainFragment() {

    override fun setLayoutId() = R.layout.layout_single_frame

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        if (findChildFragment(HomePostFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, HomePostFragment())
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): FirstFgt = FirstFgt()
    }
}
