/*
 * Shows the current user's collected renovation companies as a paged list with pull-to-refresh and
 * load-more. Both paths call requestCollection, which reads the shared pageNo to fetch a page from
 * UserService. Refresh resets pageNo to 1, and the request then replaces the list. Load-more keeps
 * pageNo and appends the results. Tapping a row opens CompanyInfoActivity with that company's
 * dciId.
 */
package com.zalrevo.userend.main.user.collection

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.preparation.company.CompanyInfoActivity
import com.zalrevo.userend.main.preparation.company.RenovateCompanyAdapter
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_recycler.view.*

class CollectionRenovateCompanyFragment : BaseFragment() {
    private lateinit var adapter: RenovateCompanyAdapter
    // Next page to request. It starts at 1, is reset by refresh and advances only after a
    // non-empty response, so a failed or empty load asks for the same page again.
    private var pageNo = 1
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        contentView.recycler.layoutManager = LinearLayoutManager(activity)
        adapter = RenovateCompanyAdapter()
        adapter.bindToRecyclerView(contentView.recycler)
        // Load-more reuses requestCollection unchanged, relying on pageNo already pointing at the
        // next page.
        adapter.setOnLoadMoreListener({
            requestCollection()
        }, contentView.recycler)
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            startActivity(Intent(activity, CompanyInfoActivity::class.java)
                    .putExtra("dciId", adapter.getItem(position)!!.dciId))
        }
        adapter.setEmptyView(R.layout.item_empty_list)
        contentView.refresh_layout.setOnRefreshListener {
            pageNo = 1
            requestCollection()
        }
        // The spinner is turned on by hand for the first load because both the success and error
        // callbacks switch it off.
        contentView.refresh_layout.isRefreshing = true
        requestCollection()

    }

    private fun requestCollection() {
        val service = RetrofitManager.retrofit.create(UserService::class.java)
        val userId = UserCache.getInstance().entry.userId
        service.collectionRenovateCompany(userId, pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    contentView.refresh_layout.isRefreshing = false
                    // A pageNo above 1 marks a load-more call. For example, after page 1 returned
                    // items, pageNo is 2, so the results are appended. A first-page result
                    // replaces the whole list instead.
                    if (pageNo > 1) {
                        if (list?.isNotEmpty() == true) {
                            adapter.loadMoreComplete()
                            adapter.addData(list)
                        } else {
                            // An empty later page ends paging, so the footer stops triggering
                            // further requests.
                            adapter.loadMoreEnd()
                        }
                    } else {
                        adapter.setNewData(list)
                    }
                    // Counting up only on a non-empty result keeps an empty first page at 1, so
                    // the next refresh or load asks for page 1 again.
                    if (list?.isNotEmpty() == true) {
                        pageNo++
                    }
                }, {
                    contentView.refresh_layout.isRefreshing = false
                    // Only a load-more failure needs its footer reset; a first-page failure just
                    // clears the spinner and reports the error.
                    if (pageNo > 1)
                        adapter.loadMoreFail()
                    NetworkError.error(_mActivity, it)
                })

    }

    override fun setLayoutId(): Int {
        return R.layout.item_recycler
    }
}
