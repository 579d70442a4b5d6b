/*
 * Shows a paged, pull-to-refresh list of renovation evaluations for the dciId taken from the host
 * activity's intent. onLazyInitView binds an EvaluateAdapter, adds load-more, an empty view and a
 * refresh listener, and then starts the first request. requestList is the only loader, and the
 * pageId field holds the paging state: null loads the first page and replaces the list, while any
 * other value appends the results. Each successful, non-empty response moves pageId to the last
 * item's cdcId.
 */
package com.zalrevo.userend.main.preparation.infolist

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.api.OrderService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EvaluateListFragment : BaseFragment() {

    /**
     * This is read lazily on the first request and is 0 when the intent lacks the extra.
     */
    private val dciId by lazy { _mActivity.intent.getIntExtra("dciId", 0) }
    /**
     * This cursor is sent to renovateEvaluateList; null asks for the first page.
     */
    private var pageId: Int? = null
    private lateinit var adapter: EvaluateAdapter

    override fun setLayoutId(): Int {
        return R.layout.fgt_diary_list
    }

    override fun initImmersionBar() {

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Resetting here makes the first request after lazy init replace the list rather than
        // append to it.
        pageId = null

        adapter = EvaluateAdapter()
        adapter.bindToRecyclerView(contentView.findViewById<RecyclerView>(R.id.recycler))
        // Load-more reuses the current pageId, so it fetches the page after the last shown item.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            requestList()
        }, contentView.findViewById<RecyclerView>(R.id.recycler))
        adapter.setEmptyView(R.layout.item_empty_list, contentView.findViewById<RecyclerView>(R.id.recycler))
        contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            pageId = null
            requestList()
        }
        // The spinner shows for the initial load, and both callbacks turn it off.
        contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        requestList()
    }

    private fun requestList() {
        // The request is skipped when the fragment's view is gone, and both callbacks use this
        // captured root view.
        view?.let { rootView ->
            RetrofitManager.retrofit.create(OrderService::class.java)
                    .renovateEvaluateList(dciId, pageId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        rootView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                        // For example, if the first page ends with cdcId 57, pageId becomes 57;
                        // the next load-more sends 57 and appends its rows, and an empty reply
                        // ends load-more.
                        if (pageId != null) {
                            if (it?.isNotEmpty() == true) {
                                adapter.loadMoreComplete()
                                adapter.addData(it)
                            } else {
                                adapter.loadMoreEnd()
                            }
                        } else {
                            // A refresh or first load replaces all rows; a null or empty reply
                            // leaves pageId null, so the next request again asks for the first
                            // page.
                            adapter.setNewData(it)
                        }
                        // The last item's id is the cursor for the next page
                        if (it?.isNotEmpty() == true) {
                            pageId = it.last().cdcId
                        }
                    }, {
                        rootView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                        // A failure marks load-more as failed only while paging; NetworkError then
                        // reports every failure.
                        if (pageId != null) {
                            adapter.loadMoreFail()
                        }
                        NetworkError.error(_mActivity, it)
                    })
        }
    }
}
