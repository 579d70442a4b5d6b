package com.zalrevo.userend.app

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.util.TitleHolder
import me.yokeyword.fragmentation.SupportActivity
import org.greenrobot.eventbus.EventBus

/**
 * Activity 基类：initDelivery 读取参数，initView / init 设置布局，initAction 设置事件
 */
open class BaseActivity : SupportActivity() {
    var isUseImmersion = true
    lateinit var immersionBar: ImmersionBar
    lateinit var titleHolder: TitleHolder
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initDelivery(intent)
        init()
    }

    open fun initDelivery(intent: Intent?) {
        initDelivery()
    }

    open fun initDelivery() {}

    protected open fun initView() {}

    protected open fun init() {
        initView()
        if (isUseImmersion) {
            immersionBar = ImmersionBar.with(this)
                    .statusBarColor(R.color.white)
                    .statusBarDarkFont(true, 0.16f)
                    .fitsSystemWindows(true)
            immersionBar.init()
        }
        initAction()
    }

    protected open fun initAction() {}

    @JvmOverloads
    fun showProgress(msg: String? = null) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply { setCancelable(false) }
        }
        progressDialog?.setMessage(msg ?: getString(R.string.loading))
        if (!isFinishing) progressDialog?.show()
    }

    fun dismissProgress() {
        progressDialog?.dismiss()
    }

    fun hideSoftWindow() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        currentFocus?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    fun registEvent() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        dismissProgress()
        EventBus.getDefault().unregister(this)
        if (::immersionBar.isInitialized) immersionBar.destroy()
        super.onDestroy()
    }
}
