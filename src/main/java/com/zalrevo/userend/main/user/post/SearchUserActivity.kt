/*
 * Searches users by the text in the search box, shows the results as a paged list, and lets each
 * result be followed or unfollowed. The search action, pull-to-refresh and load-more all go
 * through requestList and share pageNo: the first two reset it to 1, and each non-empty reply
 * moves it on by one. A follow-button tap picks a follow or unfollow request from the button's
 * selected state. When the server replies, the row at the tapped position gets its isFollow flag
 * set and is redrawn.
 */
package com.zalrevo.userend.main.user.post

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.user.attention.SearchUserAdapter
import com.zalrevo.userend.main.user.detail.UserDetailActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.act_demo_search_list.*

/**
 * 添加新好友
 */
class SearchUserActivity : BaseActivity() {
    private val adapter = SearchUserAdapter()
    // Next page to request. Page 1 replaces the whole list and higher pages are appended, so this
    // must be reset to 1 before any fresh search.
    private var pageNo = 1
    override fun init() {
        setContentView(R.layout.act_demo_search_list)
        super.init()
    }

    override fun initAction() {
        ry_list.layoutManager = GridLayoutManager(this, 1)
        adapter.bindToRecyclerView(ry_list)
        // getItem is null-checked here, so a missing row puts a null userId extra on the intent
        // rather than crashing.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            startActivity(Intent(this, UserDetailActivity::class.java)
                    .putExtra("userId", adapter.getItem(position)?.userId))
        }
        // Selected means unfollow, anything else means follow. The position is passed along so the
        // same row can be updated when the reply arrives.
        adapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            val userId = adapter.getItem(position)!!.userId
            if (view.isSelected) {//取消关注
                requestCancelAttention(position, userId)
            } else {
                requestAttention(position, userId)
            }
        }
        // Load-more reuses the current pageNo, which was already advanced after the last non-empty
        // page.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            requestList()
        }, ry_list)
        adapter.setEmptyView(R.layout.item_empty_list)
        sl_refresh.setOnRefreshListener {
            pageNo = 1
            requestList()
        }
        // pageNo is not reset here, but the search action and refresh both reset it before their
        // next request.
        clean_search.setOnClickListener {
            et_search.setText("")
            adapter.setNewData(null)
        }
        // Returning true for every action consumes all editor actions, not only search.
        et_search.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                sl_refresh.isRefreshing = true
                pageNo = 1
                requestList()
            }
            return@OnEditorActionListener true
        })
        et_search.hint = "通过用户名、手机添加新好友"
        back.setOnClickListener { onBackPressed() }
    }

    @SuppressLint("CheckResult")
    private fun requestList() {
        val service = RetrofitManager.getRetrofit().create(UserService::class.java)
        // The query is whatever the box holds when the request is sent, so load-more uses the
        // current text even if it was edited after the search.
        service.searchUser(et_search.text.toString(), pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    sl_refresh.isRefreshing = false
                    // Example: a search at pageNo 1 with 10 results replaces the list and pageNo
                    // becomes 2. If load-more at page 2 returns empty, loadMoreEnd is called and
                    // pageNo stays 2.
                    if (pageNo > 1) {
                        if (it?.isEmpty() == false) {
                            adapter.loadMoreComplete()
                            adapter.addData(it)
                        } else {
                            adapter.loadMoreEnd()
                        }
                    } else {
                        adapter.setNewData(it)
                    }
                    // A null or empty reply leaves pageNo unchanged, so the same page is asked for
                    // again next time.
                    if (it?.isEmpty() == false) {
                        pageNo++
                    }
                }, {
                    sl_refresh.isRefreshing = false
                    // Only load-more failures are reported to the adapter; a first-page failure
                    // just stops the refresh spinner.
                    if (pageNo > 1) {
                        adapter.loadMoreFail()
                    }
                    NetworkError.error(this, it)
                })
    }

    @SuppressLint("CheckResult")
    private fun requestCancelAttention(position: Int, userId: Int) {
        showProgress(null)
        val service = RetrofitManager.getRetrofit().create(UserService::class.java)
        service.cancelAttention(UserCache.getInstance().entry.userId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // The row is looked up again by the click-time position, and its in-memory
                    // flag is changed directly.
                    val userInfo = adapter.getItem(position)!!
                    userInfo.isFollow = false
                    adapter.notifyItemChanged(position, userInfo)
                    ToastUtils.showShort("取消关注")
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    @SuppressLint("CheckResult")
    private fun requestAttention(position: Int, userId: Int) {
        showProgress(null)
        val service = RetrofitManager.getRetrofit().create(UserService::class.java)
        service.attentionUser(UserCache.getInstance().entry.userId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    val userInfo = adapter.getItem(position)!!
                    userInfo.isFollow = true
                    adapter.notifyItemChanged(position, userInfo)
                    ToastUtils.showShort("关注用户")
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }
}
