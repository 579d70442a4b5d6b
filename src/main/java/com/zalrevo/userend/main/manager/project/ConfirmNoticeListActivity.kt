/*
 * Shows the confirmation notices for one order and reloads them when a plan is confirmed. On setup
 * it fills the list with one blank notice. It then requests the real list from OrderService on the
 * io scheduler and delivers the result on the main thread. The refresh indicator stays on while
 * the request runs. Tapping any row opens ConfirmPlanActivity with request code 10, and only a
 * RESULT_OK reply for that code starts a new request.
 */
package com.zalrevo.userend.main.manager.project

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.zalrevo.userend.R
import com.zalrevo.userend.api.OrderService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.RenovatePlanNotice
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_project_notice_list.*

/**
 * @Description 工程确认通知list
 */
class ConfirmNoticeListActivity : BaseActivity() {
    private val adapter = NoticeAdapter()
    // Falls back to 0 when the intent has no "orderId" extra; being lazy, it reads the intent on
    // first use.
    private val orderId: Int by lazy { intent.getIntExtra("orderId", 0) }

    override fun init() {
        setContentView(R.layout.act_project_notice_list)
        super.init()
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "工程确认通知")
        recycler.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(recycler)
        // Every row opens the same plan screen for this order whichever item is tapped; code 10
        // must match the check in onActivityResult.
        adapter.setOnItemClickListener { _, _, _ ->
            startActivityForResult(Intent(this, ConfirmPlanActivity::class.java).putExtra("orderId", orderId), 10)
        }
        // This single empty notice stays visible until a successful response replaces it, and
        // remains after a failed request.
        adapter.setNewData(arrayListOf(RenovatePlanNotice()))
        requestList()
    }

    @SuppressLint("CheckResult")
    private fun requestList() {
        // Both the success and the error branch turn this off again.
        refresh_layout.isRefreshing = true
        RetrofitManager.retrofit.create(OrderService::class.java)
                .projectNotifyList(UserCache.getInstance().entry.userId, orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    refresh_layout.isRefreshing = false
                    adapter.setNewData(it)
                }, {
                    refresh_layout.isRefreshing = false
                    NetworkError.error(this, it)
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or unsuccessful return from the plan screen leaves the current list as it
        // is.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            requestList()
        }
    }
}
