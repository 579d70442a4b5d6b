/*
 * Shows a life-share feed: a horizontal strip of themes on top and a two-column staggered grid of
 * posts below, each filled by a network request that runs on the IO scheduler and delivers on the
 * main thread. initView wires both lists, then starts the first post page and the theme load.
 * Pull-to-refresh resets pageNo to 1 and calls requestRefresh, and load-more calls the same method
 * with the current pageNo. pageNo is the shared state: page 1 replaces the list, and later pages
 * are appended. Opening a post uses request code 10, and onActivityResult updates the matching row
 * from the post it gets back.
 */
package com.zalrevo.userend.main.home.life

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.main.data.Post
import com.zalrevo.userend.main.data.PostType
import com.zalrevo.userend.main.home.PostDetailAct
import com.zalrevo.userend.main.user.detail.UserDetailActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class LifeShareHomeFgt : BaseFragment() {

    private lateinit var adapter: LifeShareListAdapter
    private lateinit var themeAdapter: LifeShareThemeHomeAdapter
    /**
     * Next page to fetch. It starts at 1, is reset to 1 on pull-to-refresh, and goes up by one
     * only after a non-empty page arrives.
     */
    private var pageNo = 1


    override fun setLayoutId(): Int {
        return R.layout.fgt_life_share
    }

    override fun initView() {
        contentView.findViewById<TextView>(R.id.tv_look_all_theme).setOnClickListener {
            startActivity(Intent(_mActivity, LifeShareThemeAct::class.java))
        }
        adapter = LifeShareListAdapter()
        themeAdapter = LifeShareThemeHomeAdapter()

        contentView.findViewById<RecyclerView>(R.id.rv_life_share_post)
            .layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        adapter.bindToRecyclerView(contentView.findViewById<RecyclerView>(R.id.rv_life_share_post))
        // Load-more reuses requestRefresh. Because pageNo was already raised after the last
        // non-empty page, this fetches the following page; after page 1 arrives, pageNo is 2.
        adapter.setOnLoadMoreListener({
            requestRefresh()
        }, contentView.findViewById<RecyclerView>(R.id.rv_life_share_post))
        // Request code 10 is the code that onActivityResult checks before reading the returned
        // post.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            startActivityForResult(Intent(_mActivity, PostDetailAct::class.java)
                .putExtra("postId", adapter.getItem(position)!!.postId), 10
            )
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_like -> requestLikePost(position)
                R.id.tv_nickname, R.id.iv_avatar -> {
                    startActivity(Intent(_mActivity, UserDetailActivity::class.java)
                        .putExtra("user", adapter.getItem(position)?.userInfo))
                }
            }

        }

        adapter.setEmptyView(
            R.layout.item_empty_list,
            contentView.findViewById<RecyclerView>(R.id.rv_life_share_post)
        )

        contentView.findViewById<RecyclerView>(R.id.rv_life_share_theme)
            .layoutManager = LinearLayoutManager(
            _mActivity, RecyclerView.HORIZONTAL, false
        )
        contentView.findViewById<RecyclerView>(R.id.rv_life_share_theme)
            .adapter = themeAdapter

        themeAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            startActivity(Intent(_mActivity, LifeShareThemePostAct::class.java)
                    .putExtra("theme", themeAdapter.getItem(position)!!))
        }

        contentView.findViewById<SwipeRefreshLayout>(R.id.sl_refresh).setOnRefreshListener {
            // Themes are re-requested on refresh only while the strip is empty, for example after
            // the first theme request failed.
            if (themeAdapter.itemCount == 0) {
                requestTypes()
            }
            // Resetting before the request makes the success handler take the pageNo == 1 branch,
            // so the list is replaced rather than appended to.
            pageNo = 1
           requestRefresh()
        }
        // No swipe started this first load, so the spinner is switched on here; both handlers in
        // requestRefresh switch it off.
        contentView.findViewById<SwipeRefreshLayout>(R.id.sl_refresh).isRefreshing = true
        requestRefresh()
        requestTypes()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            10 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val post = data.getParcelableExtra<Post>("post")
                    // The row is found by postId. If no row has that id, indexOfFirst returns -1
                    // and nothing is updated.
                    val position = adapter.data.indexOfFirst { it.postId == post.postId }
                    if (position >= 0) {
                        // Adapter positions count header views, so the header count is added; the
                        // returned post is passed as the change payload.
                        adapter.notifyItemChanged(position + adapter.headerLayoutCount, post)
                    }
                }
            }
        }

    }

    @SuppressLint("CheckResult")
    private fun requestRefresh() {
        RetrofitManager.retrofit
            .create(PostService::class.java)
            .getPostList(PostType.LIFE, null, null, null, null, pageNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                contentView.findViewById<SwipeRefreshLayout>(R.id.sl_refresh).isRefreshing = false
                // pageNo above 1 means this result answers a load-more; a null or empty page ends
                // load-more.
                if (pageNo > 1) {
                    when {
                        it != null -> {
                            if (it.isNotEmpty()) {
                                adapter.loadMoreComplete()
                                adapter.addData(it)
                            } else {
                                adapter.loadMoreEnd()
                            }
                        }
                        else -> adapter.loadMoreEnd()
                    }
                } else {
                    // The first page replaces all rows. A null or empty result leaves the list
                    // empty, so the empty view set in initView shows.
                    adapter.setNewData(it)
                }
                // pageNo only moves past a page that had posts. After an empty page it stays the
                // same, so the next load-more asks for that page again.
                if (it != null && it.isNotEmpty()) {
                    pageNo++
                }
            }, Consumer {
                contentView.findViewById<SwipeRefreshLayout>(R.id.sl_refresh).isRefreshing = false
                // Load-more failure is signalled only for later pages. A first-page failure just
                // stops the spinner and reports the error.
                if (pageNo > 1) {
                    adapter.loadMoreFail()
                }
                NetworkError.error(_mActivity, it)
            })
    }

    @SuppressLint("CheckResult")
    private fun requestTypes() {
        // The progress indicator covers the theme request and is dismissed in both the success and
        // error handlers.
        showProgress(null)
        RetrofitManager.retrofit
            .create(PostService::class.java)
            .getLifeShareTheme()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    dismissProgress()
                    themeAdapter.setNewData(it)
                },
                Consumer {
                    dismissProgress()
                    NetworkError.error(_mActivity, it)
                }

            )
    }

    /**
     * 点赞分享帖子
     */
    @SuppressLint("CheckResult")
    private fun requestLikePost(position: Int) {
        // If no item exists at this position, 0 is sent as the post id.
        RetrofitManager.retrofit.create(PostService::class.java)
            .likePost(adapter.getItem(position)?.postId ?: 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // The returned status is passed as the payload for that row, with the same header
                // offset used in onActivityResult.
                adapter.notifyItemChanged(
                    position + adapter.headerLayoutCount,
                    it.status
                )
            }, Consumer {
                NetworkError.error(_mActivity, it)
            })
    }

}
