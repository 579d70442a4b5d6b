package com.zalrevo.userend.main.main

import com.zalrevo.userend.R
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.main.chat.MyChatStart

/**
 * 登录后的主页，根 Fgt 为 MainFragment；登录聊天
 */
class MainActivity : BaseActivity() {

    override fun init() {
        setContentView(R.layout.act_main)
        isUseImmersion = false
        super.init()
        if (supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) == null) {
            loadRootFragment(R.id.fl_main, MainFragment())
        }
        MyChatStart().navToHome()
    }
}
