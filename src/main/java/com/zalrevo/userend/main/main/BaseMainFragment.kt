package com.zalrevo.userend.main.main

import com.zalrevo.userend.app.BaseFragment

/**
 * 主页 tab 的根 Fgt，子 Fgt 在 R.id.fl_container 中
 */
abstract class BaseMainFragment : BaseFragment() {
    override fun initImmersionBar() {}
}
