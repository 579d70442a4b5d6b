package com.zalrevo.userend.main.main

import android.os.Bundle

import com.zalrevo.userend.R
import com.zalrevo.userend.main.mall.MallFragment

import kotlin.jvm.JvmStatic

/*
 * 主Fgt 4
 * 子Fgt：
 *          MallFragment   建材商城
 */
class FourthFgt : BaseMainFragment() {

    override fun setLayoutId() = R.layout.layout_single_frame

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        if (findChildFragment(MallFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, MallFragment())
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): FourthFgt = FourthFgt()
    }
}
