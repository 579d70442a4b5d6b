/*
 * Searches material stores by the typed keyword and shows them as a paged list, ten per request.
 * Search, pull-to-refresh and the adapter's load-more callback all call requestCompanyList, which
 * reads the edit text and the shared pageNo counter. On page one its result replaces the list, and
 * on later pages it is appended. Tapping a row opens that store's details by its dmsiId.
 */
package com.zalrevo.userend.main.mall.storelist

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatEditText
import android.view.inputmethod.EditorInfo
import android.widget.ImageView

import com.zalrevo.userend.R
import com.zalrevo.userend.api.MaterialService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.main.mall.store.MallCompanyInfoActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchStoreListActivity : BaseActivity() {
    private val adapter = StoreListAdapter()
    /**
     * Category id from the launching intent, -1 when absent; requestCompanyList sends any negative
     * value as 0.
     */
    private val dmtId by lazy { intent.getIntExtra("dmtId", -1) }
    /**
     * Next page to request; refresh and search reset it to 1, and it only advances after a
     * non-empty page arrives, so an empty or failed page is requested again with the same number.
     */
    private var pageNo = 1

    override fun init() {
        setContentView(R.layout.act_mall_search_list)
        super.init()
    }

    override fun initAction() {
        adapter.bindToRecyclerView(findViewById(R.id.ry_store))
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            startActivity(Intent(this, MallCompanyInfoActivity::class.java).putExtra("dmsiId", item?.dmsiId))
        }
        adapter.setOnLoadMoreListener({ requestCompanyList() }, findViewById(R.id.ry_store))
        adapter.setEmptyView(R.layout.item_empty_list)
        findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).setOnRefreshListener {
            pageNo = 1
            requestCompanyList()
        }
        findViewById<ImageView>(R.id.clean_search).setOnClickListener {
            findViewById<AppCompatEditText>(R.id.et_search_store).setText("")
            // Passing null clears the list, but pageNo is left as is until the next search or
            // refresh resets it.
            adapter.setNewData(null)
        }

        findViewById<AppCompatEditText>(R.id.et_search_store).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).isRefreshing = true
                pageNo = 1
                requestCompanyList()
            }
            // Returning true marks every editor action as handled, not only search.
            true
        }

        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }
    }

    private fun requestCompanyList() {
        RetrofitManager.retrofit.create(MaterialService::class.java)
                .materialStore(if (dmtId < 0) 0 else dmtId, findViewById<AppCompatEditText>(R.id.et_search_store).text.toString(), 1, pageNo, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).isRefreshing = false
                            // Example: page 1 returns ten stores, which replace the list, and
                            // pageNo becomes 2; page 2 returns ten more, which are appended, and
                            // pageNo becomes 3; page 3 returns nothing, so loading ends and pageNo
                            // stays 3.
                            if (pageNo > 1) {
                                if (!it.isNullOrEmpty()) {
                                    adapter.loadMoreComplete()
                                    adapter.addData(it)
                                } else {
                                    adapter.loadMoreEnd()
                                }
                            } else {
                                adapter.setNewData(it)
                            }

                            if (!it.isNullOrEmpty()) {
                                pageNo++
                            }
                        },
                        {
                            findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).isRefreshing = false
                            // Only a paging request puts the load-more footer into its failed
                            // state; a first-page error leaves the shown list unchanged.
                            if (pageNo > 1) {
                                adapter.loadMoreFail()
                            }
                            NetworkError.error(this, it)
                        }
                )
    }
}
