/*
 * Entry screen offering login or registration that, on start, decides whether to open the guide or
 * skip straight to the main screen. initAction sets a deadline, wires both buttons, then compares
 * the installed version code with the stored one.
 */
package com.zalrevo.userend.main.login

import android.app.ActivityOptions
import android.content.Intent
import android.os.Handler
import android.util.Pair

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.GuideActivity
import com.zalrevo.userend.main.main.MainActivity

import kotlinx.android.synthetic.main.act_login_register.*

class FirstActivity : BaseActivity() {
    private val handler: Handler by lazy { Handler() }
    private var endTime: Long = 0
    override fun init() {
        setContentView(R.layout.act_login_register)
        isUseImmersion = false
        immersionBar = ImmersionBar.with(this)
        immersionBar.transparentStatusBar()
        immersionBar.init()
        super.init()
    }

    override fun initAction() {
        // The guide opens no sooner than 300 ms after this point.
        endTime = System.currentTimeMillis() + 300
        iv_login_btn.setOnClickListener { shareLogin() }
        // The true "register" extra opens LoginActivity for new users.
        iv_login_new_user.setOnClickListener { startActivity(Intent(this, LoginActivity::class.java).putExtra("register", true)) }
        isShowGuide()
    }

    private fun isShowGuide() {
        val versionCode = AppUtils.getAppVersionCode(AppUtils.getAppPackageName())
        // The -1 default makes a first install count as a newer version, so the guide shows.
        if (versionCode > SPUtils.getInstance().getInt("version_code", -1)) {
            SPUtils.getInstance().put("version_code", versionCode)
            // The delay is clamped at zero, so a late check opens the guide at once.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    startActivity(Intent(this@FirstActivity, GuideActivity::class.java))
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }, maxOf(0L, endTime - System.currentTimeMillis()))
        } else if (UserCache.isLogin()) {
            // A logged-in user skips this screen.
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    private fun shareLogin() {
        // Pairs each view with a shared-element transition name for the animation into
        // LoginActivity.
        val options = ActivityOptions.makeSceneTransitionAnimation(this,
                Pair.create(iv_register_btn, "share_login"),
                Pair.create(iv_login_logo, "share_logo"))
        startActivity(Intent(this, LoginActivity::class.java), options.toBundle())
    }
}
