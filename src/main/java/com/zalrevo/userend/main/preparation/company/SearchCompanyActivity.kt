/*
 * Shows a searchable, paged list of companies and opens a detail screen for a tapped row. Keyboard
 * search, pull-to-refresh and load-more all go through requestList, which sends the current search
 * text, sort and the shared pageNo. Fresh searches and refreshes reset pageNo to 1 first. Each
 * non-empty page then advances it, so the next load-more asks for the following page.
 */
package com.zalrevo.userend.main.preparation.company

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.inputmethod.EditorInfo

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.api.RenovateService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_demo_search_list.*

class SearchCompanyActivity : BaseActivity() {

    private val adapter = RenovateCompanyAdapter()
    // Page number the next request will use. It starts at 1 and is reset to 1 for a new search or
    // refresh.
    private var pageNo = 1
    // Sent unchanged with every request. Nothing in this class changes it.
    private var sort = 1

    override fun init() {
        setContentView(R.layout.act_demo_search_list)
        super.init()
    }

    override fun initAction() {
        ry_list.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(ry_list)
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            startActivity(Intent(this, CompanyInfoActivity::class.java).putExtra("dciId", adapter.getItem(position)!!.dciId))
        }
        // Load-more reuses the current pageNo, which the previous non-empty response already
        // advanced.
        adapter.setOnLoadMoreListener({ this.requestList() }, ry_list)
        adapter.setEmptyView(R.layout.item_empty_list)

        sl_refresh.setOnRefreshListener {
            pageNo = 1
            requestList()
        }
        clean_search.setOnClickListener {
            et_search.setText("")
            adapter.setNewData(null)
        }
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Search is not started by a swipe, so the spinner is switched on here by hand.
                sl_refresh.isRefreshing = true
                pageNo = 1
                requestList()
            }
            // Returning true consumes every editor action, not only search.
            true
        }
        back.setOnClickListener { onBackPressed() }
    }

    @SuppressLint("CheckResult")
    private fun requestList() {
        RetrofitManager.getRetrofit()
                .create(RenovateService::class.java)
                .renovateCompanyList(et_search.text.toString(), sort, pageNo, null, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            sl_refresh.isRefreshing = false
                            // A pageNo above 1 means this response answers a load-more. It either
                            // appends the items or marks the end of the list.
                            if (pageNo > 1) {
                                if (it != null && !it.isEmpty()) {
                                    adapter.loadMoreComplete()
                                    adapter.addData(it)
                                } else {
                                    adapter.loadMoreEnd()
                                }
                            } else {
                                // Page 1 replaces the whole list. A null or empty result leaves
                                // the empty view showing.
                                adapter.setNewData(it)
                            }
                            // Example: page 1 with items sets pageNo to 2, so the next load-more
                            // fetches page 2. An empty page leaves pageNo unchanged.
                            if (it != null && !it.isEmpty()) {
                                pageNo++
                            }
                        },
                        {
                            sl_refresh.isRefreshing = false
                            // Only a failed load-more updates the footer. A first-page error just
                            // stops the spinner.
                            if (pageNo > 1) {
                                adapter.loadMoreFail()
                            }
                            NetworkError.error(this, it)
                        }
                )
    }
}
