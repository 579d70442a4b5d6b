/*
 * Lists the material companies the current user has collected, one per row, one page at a time.
 * onLazyInitView sets up the list, tap-to-open, pull-to-refresh and load-more, then calls
 * requestCollection. requestCollection loads page pageNo on an IO thread and applies the result on
 * the main thread. A refresh resets pageNo to 1 and replaces the rows, load-more appends to them,
 * and pageNo only advances after a non-empty page.
 */
package com.zalrevo.userend.main.user.collection

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.mall.store.MallCompanyInfoActivity
import com.zalrevo.userend.main.mall.storelist.StoreListAdapter
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CollectionMaterialCompanyFragment : BaseFragment() {

    override fun setLayoutId(): Int = R.layout.item_recycler

    /**
     * Assigned in onLazyInitView, so requestCollection and the click listener must not run before
     * that.
     */
    private lateinit var adapter: StoreListAdapter


    /**
     * Next page to request; a value of 1 makes the response replace the rows instead of appending.
     */
    private var pageNo = 1

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        contentView.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(activity)
        adapter = StoreListAdapter()
        adapter.bindToRecyclerView(contentView.findViewById<RecyclerView>(R.id.recycler))
        // Load-more repeats requestCollection with whatever pageNo the last success left.
        adapter.setOnLoadMoreListener({ requestCollection() }, contentView.findViewById<RecyclerView>(R.id.recycler))
        // Opens the store page for the tapped company, passing its dmsiId.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            startActivity(Intent(_mActivity, MallCompanyInfoActivity::class.java).putExtra("dmsiId",
                    adapter.getItem(position)?.dmsiId))
        }
        adapter.setEmptyView(R.layout.item_empty_list)
        contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            // Going back to page 1 makes the response take the replace branch.
            pageNo = 1
            requestCollection()
        }
        // Shows the spinner for the first load; this does not fire the refresh listener, so the
        // request is made directly.
        contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        requestCollection()
    }

    private fun requestCollection() {
        RetrofitManager.retrofit.create(UserService::class.java)
                .collectionMaterialCompany(UserCache.getInstance().getEntry().userId, pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ companyList ->
                    contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false

                    if (pageNo > 1) {
                        // A null or empty later page means the end of the list; pageNo is not
                        // moved.
                        if (companyList == null || companyList.isEmpty()) {
                            adapter.loadMoreEnd()
                        } else {
                            adapter.loadMoreComplete()
                            adapter.addData(companyList)
                        }
                    } else {
                        // Page 1 goes straight to the adapter; an empty list shows
                        // item_empty_list.
                        adapter.setNewData(companyList)
                    }

                    // Example: page 1 returns 20 companies, so pageNo becomes 2; an empty or
                    // failed page 2 leaves it at 2.
                    if (companyList != null && companyList.isNotEmpty()) pageNo++

                }, {
                    contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                    // Only load-more requests have a load-more state to mark failed; pageNo stays
                    // put, so a retry asks for the same page.
                    if (pageNo > 1) {
                        adapter.loadMoreFail()
                    }

                    NetworkError.error(_mActivity, it)
                })
    }
}
