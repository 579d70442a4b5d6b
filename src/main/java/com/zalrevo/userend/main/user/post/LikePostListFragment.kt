/*
 * Shows a paged list of likes fetched from PostService.getLikeMeList. initView wires the adapter,
 * row and child click routing, load-more and pull-to-refresh, then starts the first request.
 * requestList is the single loader for the first load, for refresh and for load-more. pageNo is
 * the cursor it reads and advances, and a refresh resets it to 1 so the next response replaces the
 * list instead of appending to it.
 */
package com.zalrevo.userend.main.user.post

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.main.home.PostDetailAct
import com.zalrevo.userend.main.home.ReplayAct
import com.zalrevo.userend.main.user.detail.UserDetailActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LikePostListFragment : BaseFragment() {

    /**
     * Page to request next: it starts at 1, grows after each successful response and is reset to 1
     * by pull-to-refresh.
     */
    private var pageNo = 1

    private lateinit var adapter: LikePostAdapter

    override fun setLayoutId(): Int {
        return R.layout.item_recycler
    }

    override fun initView() {
        super.initView()

        contentView?.run {
            findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(_mActivity)
            adapter = LikePostAdapter()
            adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler))

            // When a row has both a target post and a target comment, both activities below are
            // started.
            adapter.setOnItemClickListener { _, _, position ->
                adapter.getItem(position)?.targetPost?.run {
                    startActivity(Intent(_mActivity, PostDetailAct::class.java)
                            .putExtra("postId", postId))
                }
                adapter.getItem(position)?.targetComment?.run {
                    val like = adapter.getItem(position)?.like
                    startActivity(Intent(_mActivity, ReplayAct::class.java)
                            .putExtra("comment", this.apply {
                                userId = like?.userId ?: 0
                            })
                    )
                }
            }
            // Only the avatar and the name are registered as child views, so either tap opens the
            // liker's profile. The extra is null when the row has no like.
            adapter.setOnItemChildClickListener { _, _, position ->
                startActivity(Intent(_mActivity, UserDetailActivity::class.java)
                        .putExtra("userId", adapter.getItem(position)?.like?.userId)
                )
            }
            adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    requestList()
                }
            }, findViewById(R.id.recycler))
            adapter.setEmptyView(R.layout.item_empty_list)
            findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { pageNo = 1; requestList() }

            // Setting isRefreshing in code does not fire the refresh listener, so the first
            // request is started explicitly.
            findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
            requestList()
        }
    }

    @SuppressLint("CheckResult")
    private fun requestList() {
        RetrofitManager.retrofit
                .create(PostService::class.java)
                .getLikeMeList(pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                    // Example: on page 1, setNewData replaces everything, even with a null or
                    // empty list, and pageNo becomes 2. On a later page, 10 items are appended and
                    // the footer is reset. An empty page calls loadMoreEnd, which stops further
                    // load-more.
                    if (pageNo != 1) {
                        if (list != null && list.isNotEmpty()) {
                            adapter.loadMoreComplete()
                            adapter.addData(list)
                        } else {
                            adapter.loadMoreEnd()
                        }
                    } else {
                        adapter.setNewData(list)
                    }

                    // This runs even after an empty later page.
                    pageNo++
                }, { e ->
                    contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                    // pageNo is not advanced on failure, so a retry asks for the same page. A
                    // failure on page 1 only hides the spinner before the error is reported.
                    if (pageNo != 1) {
                        adapter.loadMoreFail()
                    }
                    NetworkError.error(_mActivity, e)
                })
    }

    @SuppressLint("CheckResult")
    private fun requestMinePost() {

    }
}
