/*
 * Shows every renovation progress entry of one order as a pull-to-refresh list. initDelivery takes
 * the order id from the intent. initAction wires the title, recycler, empty view and refresh
 * listener, then loads once. Every load, first or pulled, goes through requestList. On success the
 * read cache first flags the entries already seen, the adapter shows them newest first, and then
 * the cache records the whole batch.
 */
package com.zalrevo.userend.main.manager

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import com.zalrevo.userend.R
import com.zalrevo.userend.api.OrderService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.RenovateProgressCache
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.item_with_title_recycler.*

/**
 * 工地的全部装修进度，打开后全部记为已读
 */
@SuppressLint("CheckResult")
class ManagerStateActivity : BaseActivity() {

    private val adapter = ManagerStateAdapter(R.layout.item_manager_starte)

    // Stays 0 when the intent carries no "orderId"; the request then sends 0.
    private var orderId = 0

    override fun initDelivery() {
        orderId = intent.getIntExtra("orderId", 0)
    }

    override fun init() {
        // recycler and refresh_layout, used in initAction, are views of this layout.
        setContentView(R.layout.item_with_title_recycler)
        super.init()
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "装修进度")
        recycler.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(recycler)
        adapter.setEmptyView(R.layout.item_manager_starte_empty)
        refresh_layout.setOnRefreshListener { requestList() }
        requestList()
    }

    private fun requestList() {
        // Turned on here as well as by the pull gesture, so the first load also shows the spinner;
        // both callbacks turn it off.
        refresh_layout.isRefreshing = true
        RetrofitManager.retrofit.create(OrderService::class.java)
                .projectProgressList(UserCache.getInstance().entry.userId, orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    refresh_layout.isRefreshing = false
                    //先标出已读的，再把本次看到的全部存为已读；最新的在前
                    RenovateProgressCache.getInstance().list //确保已读记录已从数据库读出
                    RenovateProgressCache.getInstance().updateReadList(it)
                    // A null response clears the list and leaves the empty view.
                    adapter.setNewData(it?.sortedByDescending { progress -> progress.showTime }?.toMutableList())
                    // Saved only after the adapter got its flags, so entries new on this visit
                    // still show their dot now and count as read only on the next open.
                    RenovateProgressCache.getInstance().setList(it)
                }, {
                    refresh_layout.isRefreshing = false
                    NetworkError.error(this, it)
                })
    }
}
