/*
 * Lets a plain user account switch to one of three merchant roles, then offers an optional
 * official verification. On opening, a cached user whose type is above 1 and whose approveIs is
 * not 1 sees the verification prompt straight away. Role rows do nothing once the cached type is
 * above 1. Otherwise a confirm dialog maps the tapped row to a type code. Confirming sends a
 * skip-approval request for that type and shows the verification prompt, whose buttons either
 * close the screen or open ProveUserActivity with the type.
 */
package com.zalrevo.userend.main.user.store

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View

import com.zalrevo.userend.R
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.request.ProveRequestBody
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.act_chose_store_user.*

/**
 *商家账户
 */
class ChoseStoreUserInfo : BaseActivity(), View.OnClickListener {
    override fun init() {
        setContentView(R.layout.act_chose_store_user)
        super.init()
    }

    override fun initView() {
        TitleHolder.initSimpleTitle(this, "选择商家角色")
        ly_designer.setOnClickListener(this)
        ly_project_manager.setOnClickListener(this)
        ly_mall_store.setOnClickListener(this)
        val userInfo = UserCache.getInstance().entry
        if (userInfo.type > 1 && userInfo.approveIs != 1) {
            showChoseProve(userInfo.type)
        }
    }

    override fun onClick(view: View) {
        // Roles can only be changed from type 1 or below; an account that already has a merchant
        // type ignores the taps.
        if (UserCache.getInstance().entry.type > 1) {
            return
        }
        val userType: Int
        // The designer row maps to 2 and the project-manager row to 4. Any other clicked view,
        // including the mall-store row, falls to 3.
        val textStore = when (view.id) {
            R.id.ly_designer -> {
                userType = 2
                "设计师"
            }
            R.id.ly_project_manager -> {
                userType = 4
                "工程经理"
            }
            else -> {
                userType = 3
                "主材商导购"
            }
        }
        AlertDialog.Builder(this)
                .setMessage("确定将本账号从【用户】角色更改为【$textStore】角色？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { dialog, _ ->
                    dialog.dismiss()
                    // The prompt is shown right away without waiting for the request's reply, so
                    // it appears even if the request fails.
                    noProveRequest(userType)
                    showChoseProve(userType)
                }
                .create()
                .show()
    }

    private fun showChoseProve(userType: Int) {
        AlertDialog.Builder(this)
                .setMessage("为了让商家有更多地曝光量和用户量，平台目前免费提供一次永久官方认证，官方认证后将会提供案例或商品的曝光量以及个性的头像加“V”功能。")
                .setNegativeButton("跳过使用") { _, _ ->
                    finish()
                }
                .setPositiveButton("立即认证") { _, _ ->
                    startActivity(Intent(this, ProveUserActivity::class.java)
                            .putExtra("type", userType))
                }
                .create()
                .show()
    }

    @SuppressLint("CheckResult")
    private fun noProveRequest(type: Int) {
        showProgress(null)
        val service = RetrofitManager.getRetrofit().create(UserService::class.java)
        val userId = UserCache.getInstance().entry.userId
        // The body sends the chosen type with skipApprove true. On success it only hides progress;
        // the cached user entry is not changed here.
        val body = ProveRequestBody()
        body.userType = type
        body.skipApprove = true
        service.proveUser(userId, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }
}
