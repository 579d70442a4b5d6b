package com.zalrevo.userend.main.main

import android.os.Bundle

import com.zalrevo.userend.R
import com.zalrevo.userend.main.preparation.PreparationFragment

import kotlin.jvm.JvmStatic

/*
 * 主Fgt 2
 * 子Fgt：
 *          PreparationFragment   装修准备
 */
class SecondFgt : BaseMainFragment() {

    override fun setLayoutId() = R.layout.layout_single_frame

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        if (findChildFragment(PreparationFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, PreparationFragment())
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): SecondFgt = SecondFgt()
    }
}
