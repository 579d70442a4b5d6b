/*
 * Shows the current user's collected renovation cases in a two-column staggered grid, one page at
 * a time. onLazyInitView sets up the grid, tap-to-open, pull-to-refresh and load-more, then makes
 * the first request. requestCase fetches page pageNo for the cached user's id on an IO thread and
 * applies the result on the main thread. Refresh and load-more share pageNo: refresh resets it to
 * 1, load-more reuses it, and it only moves forward after a non-empty page.
 */
package com.zalrevo.userend.main.user.collection

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.MultiItem
import com.zalrevo.userend.main.data.RenovateDemo
import com.zalrevo.userend.main.preparation.demo.RenovateDemoActivity
import com.zalrevo.userend.main.user.post.PostAndDemoAdapter
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CollectionDemoFragment : BaseFragment() {

    override fun setLayoutId(): Int = R.layout.item_recycler

    private val adapter: PostAndDemoAdapter = PostAndDemoAdapter()

    /**
     * Page to request next, starting at 1; page 1 replaces the grid's items, any later page is
     * appended to them.
     */
    private var pageNo = 1

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        contentView.findViewById<RecyclerView>(R.id.recycler).layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        adapter.bindToRecyclerView(contentView.findViewById<RecyclerView>(R.id.recycler))
        // Load-more calls requestCase with the current pageNo, so it relies on the last successful
        // non-empty page having already advanced it.
        adapter.setOnLoadMoreListener({ requestCase() }, contentView.findViewById<RecyclerView>(R.id.recycler))
        // Opens the case detail for the tapped item; if there is no item at that position or its
        // data is not a RenovateDemo, dcId 0 is sent.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            startActivity(Intent(_mActivity, RenovateDemoActivity::class.java).putExtra("dcId",
                    (adapter.getItem(position)?.data as? RenovateDemo)?.dcId ?: 0))
        }
        adapter.setEmptyView(R.layout.item_empty_list)
        contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            // Resetting before the request sends the response down the replace branch, so paging
            // starts over.
            pageNo = 1
            requestCase()
        }
        // Turns the spinner on for the first load; setting it in code does not fire the refresh
        // listener, so requestCase is called directly.
        contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        requestCase()
    }

    @SuppressLint("CheckResult")
    private fun requestCase() {
        RetrofitManager.retrofit.create(UserService::class.java)
                .collectionRenovateCase(UserCache.getInstance().getEntry().userId, pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ renovateCase ->
                    contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false

                    if (pageNo > 1) {
                        // A null or empty later page ends load-more and leaves pageNo unchanged.
                        if (renovateCase == null || renovateCase.isEmpty()) {
                            adapter.loadMoreEnd()
                        } else {
                            adapter.loadMoreComplete()
                            // Each case is wrapped in a MultiItem of type 2, the same type the
                            // first-page branch uses.
                            val list = ArrayList<MultiItem>(renovateCase.size)
                            renovateCase.forEach {
                                list.add(MultiItem(2, it))
                            }
                            adapter.addData(list)
                        }
                    } else {
                        // Page 1, from the first load or a refresh, replaces every item; an empty
                        // result shows item_empty_list.
                        val list = ArrayList<MultiItem>(renovateCase.size)
                        renovateCase.forEach {
                            list.add(MultiItem(2, it))
                        }
                        adapter.setNewData(list)
                    }

                    // Example: page 1 returns 10 cases, pageNo becomes 2 and the next load-more
                    // asks for page 2; if page 2 is empty, pageNo stays 2 and loadMoreEnd stops
                    // further loads.
                    if (renovateCase != null && renovateCase.isNotEmpty()) {
                        pageNo++
                    }

                }, {
                    contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                    // pageNo is not advanced on failure, so the next load-more asks for the same
                    // page again; a failed page 1 has no load-more state to mark.
                    if (pageNo > 1) adapter.loadMoreFail()

                    NetworkError.error(_mActivity, it)
                })
    }
}
