/*
 * Shows a one-column list of designers whose results match the text typed into the search box,
 * fetched page by page from the renovation service. initAction wires the list, swipe refresh, the
 * clear button and the keyboard search action, and each of these ends in requestList. requestList
 * reads the box text and pageNo at the moment it is called. pageNo is the only paging state:
 * refresh and search reset it to 1, and it advances after each non-empty page, so the first page
 * replaces the list and later pages are appended. Tapping a row opens the user detail screen with
 * that item.
 */
package com.zalrevo.userend.main.preparation.designer

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.inputmethod.EditorInfo

import com.zalrevo.userend.R
import com.zalrevo.userend.api.RenovateService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.main.user.detail.UserDetailActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.act_demo_search_list.*

/**
 * 搜索设计师
 */
class SearchDesignerActivity : BaseActivity() {

    private val adapter = DesignerListAdapter()
    // Next page to request; 1 means the result replaces the list. For example, after page 1
    // returns rows this becomes 2, so the next load-more asks for page 2.
    private var pageNo = 1

    override fun init() {
        setContentView(R.layout.act_demo_search_list)
        super.init()
    }

    override fun initAction() {
        // 列表
        ry_list.layoutManager = GridLayoutManager(this, 1)
        adapter.bindToRecyclerView(ry_list)

        adapter.setOnItemClickListener { _, _, position ->
            startActivity(
                    Intent(this, UserDetailActivity::class.java)
                            .putExtra("user", adapter.getItem(position))
            )
        }
        // Load-more calls requestList without touching pageNo, so it fetches whatever page pageNo
        // currently points to.
        adapter.setOnLoadMoreListener({ requestList() }, ry_list)
        adapter.setEmptyView(R.layout.item_empty_list)

        // 刷新
        sl_refresh.setOnRefreshListener {
            pageNo = 1
            requestList()
        }

        // 取消搜索
        clean_search.setOnClickListener {
            et_search.setText("")
            // Clearing drops the shown rows but leaves pageNo as it is; the next search or refresh
            // resets it to 1.
            adapter.setNewData(null)
        }
        // 搜索
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The spinner is turned on by hand because a keyboard search does not come through
                // the refresh gesture.
                sl_refresh.isRefreshing = true
                pageNo = 1
                requestList()
            }
            // Returning true consumes every editor action, not only search.
            true
        }
        back.setOnClickListener {
            onBackPressed()
        }
    }


    @SuppressLint("CheckResult")
    private fun requestList() {
        RetrofitManager.retrofit
                .create(RenovateService::class.java)
                .getDesignerList(cityId = null, type = 1, dciId = null, searchContent = et_search.text.toString(), pageNo = pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { data ->
                            sl_refresh.isRefreshing = false
                            // A pageNo above 1 marks a load-more response: rows are appended, and
                            // an empty or null page ends paging.
                            if (pageNo > 1) {
                                if (data != null && data.isNotEmpty()) {
                                    adapter.loadMoreComplete()
                                    adapter.addData(data)
                                } else {
                                    adapter.loadMoreEnd()
                                }
                            } else {
                                adapter.setNewData(data)
                            }
                            // pageNo advances only on a non-empty page, so after an empty page a
                            // later request asks for the same number again.
                            if (data != null && data.isNotEmpty())
                                pageNo++
                        }, {
                    sl_refresh.isRefreshing = false
                    // Only load-more failures are reported to the adapter; a failed first page
                    // just stops the spinner and shows the error.
                    if (pageNo > 1) {
                        adapter.loadMoreFail()
                    }
                    NetworkError.error(this, it)
                }
                )
    }

}
