/*
 * Shows a paged list of posts of type ANSWER and opens the detail or search screens from it. The
 * pageNo field is shared by the first load in initView, pull-to-refresh and load-more, and all
 * three go through requestRefresh, which fetches the page currently held in pageNo. A first-page
 * response replaces the adapter data and later pages are appended. pageNo only moves forward after
 * a non-empty response, so the next load-more asks for the following page.
 */
package com.zalrevo.userend.main.home.interlocution

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.widget.FrameLayout

import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.main.data.PostType
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InterlocutionHomeFgt : BaseFragment() {
    private lateinit var adapter: InterlocutionHomeAdapter
    private var pageNo = 1

    override fun initView() {
        adapter = InterlocutionHomeAdapter()
        adapter.bindToRecyclerView(contentView.findViewById(R.id.rv_recycler))
        // Load-more does not reset pageNo, so it fetches whatever page the last non-empty response
        // moved it to.
        adapter.setOnLoadMoreListener({
            requestRefresh()
        }, contentView.findViewById(R.id.rv_recycler))
        // The selected post is passed whole under the "post" extra, so its type must be something
        // an Intent can carry.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(
                    Intent(_mActivity, InterlocutionAct::class.java)
                            .putExtra("post", adapter.getItem(position)!!))
        }
        adapter.setEmptyView(R.layout.item_empty_list)

        contentView.findViewById<FrameLayout>(R.id.tv_search_post).setOnClickListener {
            startActivity(Intent(_mActivity, SearchInterlocutionActivity::class.java))
        }

        contentView.findViewById<SwipeRefreshLayout>(R.id.sl_refresh).setOnRefreshListener {
            // Resetting to 1 makes the response take the setNewData branch, so the list is
            // replaced rather than appended to.
            pageNo = 1
            requestRefresh()
        }
        // Setting isRefreshing in code shows the spinner but does not fire the refresh listener,
        // so the first request is started by hand on the next line.
        contentView.findViewById<SwipeRefreshLayout>(R.id.sl_refresh).isRefreshing = true
        requestRefresh()
    }

    @SuppressLint("CheckResult")
    private fun requestRefresh() {
        RetrofitManager.retrofit.create(PostService::class.java)
                .getPostList(PostType.ANSWER, null, null, null, null, pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    contentView.findViewById<SwipeRefreshLayout>(R.id.sl_refresh).isRefreshing = false
                    // A pageNo above 1 means this was a load-more call. For example, after a full
                    // first page pageNo is 2, and an empty page 2 ends load-more while pageNo
                    // stays 2.
                    if (pageNo > 1) {
                        if (!(it.isNullOrEmpty())) {
                            adapter.loadMoreComplete()
                            adapter.addData(it)
                        } else {
                            adapter.loadMoreEnd()
                        }
                    } else {
                        // A null or empty first page clears the list, which lets the empty view
                        // set above appear.
                        adapter.setNewData(it)
                    }
                    if (!(it.isNullOrEmpty())) {
                        pageNo++
                    }
                }, {
                    contentView.findViewById<SwipeRefreshLayout>(R.id.sl_refresh).isRefreshing = false
                    // A failed first page leaves the list and pageNo untouched. Only the load-more
                    // footer is switched to its failed state.
                    if (pageNo > 1) {
                        adapter.loadMoreFail()
                    }
                    NetworkError.error(_mActivity, it)
                })
    }

    override fun setLayoutId(): Int {
        return R.layout.fgt_interlocution_home
    }

}
