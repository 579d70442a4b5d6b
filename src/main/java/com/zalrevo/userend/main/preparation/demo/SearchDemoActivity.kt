/*
 * Searches renovate demos by the text in et_search and shows the results as a paged, single-column
 * list. A keyboard search or a pull-to-refresh resets pageNo to 1 and calls requestList. Scrolling
 * to the end also calls requestList, which then fetches the page that pageNo currently holds. The
 * success handler advances pageNo only after non-empty data, so pageNo names the next page to
 * fetch. The clear button empties both the field and the list.
 */
package com.zalrevo.userend.main.preparation.demo

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.api.RenovateService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SearchDemoActivity : BaseActivity() {
    private val adapter = RenovateDemoAdapter()

    /**
     * A missing extra yields 0, which requestList sends as null, so the search is not filtered by
     * this id.
     */
    private val dciId by lazy { intent.getIntExtra("dciId", 0) }

    /**
     * 1-based page for the next request; refresh and search reset it to 1.
     */
    private var pageNo = 1

    /**
     * Sent with every request; nothing in this class changes it.
     */
    private var sort = 1

    /**
     * Holds the latest request's subscription so onDestroy can dispose it.
     */
    private var disposable: Disposable? = null

    override fun init() {
        setContentView(R.layout.act_demo_search_list)
        super.init()
    }


    override fun initAction() {
        findViewById<RecyclerView>(R.id.ry_list).apply {
            layoutManager = GridLayoutManager(this@SearchDemoActivity, 1)
        }
        adapter.run {
            bindToRecyclerView(findViewById<RecyclerView>(R.id.ry_list))
            onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, i ->
                startActivity(Intent(this@SearchDemoActivity, RenovateDemoActivity::class.java)
                        .putExtra("dcId", getItem(i)!!.dcId))
            }
            // Load-more requests the page that the last successful load already advanced pageNo
            // to.
            setOnLoadMoreListener({ requestList() }, findViewById(R.id.ry_list))
            setEmptyView(R.layout.item_empty_list)
        }

        // 列表刷新
        findViewById<SwipeRefreshLayout>(R.id.sl_refresh).setOnRefreshListener {
            pageNo = 1
            requestList()
        }

        //清空输入框
        findViewById<ImageView>(R.id.clean_search).setOnClickListener {
            findViewById<AppCompatEditText>(R.id.et_search).run {
                setText("")
            }
            // Passing null clears the results that were shown.
            adapter.setNewData(null)
        }

        //点击输入法上的搜索
        findViewById<AppCompatEditText>(R.id.et_search).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 显示刷新
                findViewById<SwipeRefreshLayout>(R.id.sl_refresh).isRefreshing = true
                pageNo = 1
                requestList()
            }
            // Returning true consumes every editor action, not only search.
            true
        }

        //返回键
        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }
    }

    @SuppressLint("CheckResult")
    private fun requestList() {
        val service = RetrofitManager.retrofit.create(RenovateService::class.java)
        findViewById<AppCompatEditText>(R.id.et_search).let {
            disposable = service.renovateDemoList(
                    it.text.toString(),
                    null,
                    if (dciId == 0) null else dciId,
                    null,
                    null,
                    sort,
                    null,
                    pageNo
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { data ->
                        findViewById<SwipeRefreshLayout>(R.id.sl_refresh).isRefreshing = false
                        // For example, a search fetches page 1 and replaces the list, and items
                        // advance pageNo to 2. Load-more then appends page 2. An empty page 2 ends
                        // load-more and leaves pageNo at 2.
                        if (pageNo > 1) {
                            if (data == null || data.isEmpty()) {
                                adapter.loadMoreEnd()
                            } else {
                                adapter.loadMoreComplete()
                                adapter.addData(data)
                            }
                        } else {
                            adapter.setNewData(data)
                        }
                        if (data != null && !data.isEmpty()) pageNo++
                    }, Consumer {
                        findViewById<SwipeRefreshLayout>(R.id.sl_refresh).isRefreshing = false
                        // pageNo is not changed on failure, so the next load-more retries the same
                        // page.
                        if (pageNo > 1) adapter.loadMoreFail()
                        NetworkError.error(this, it)
                    })
        }
    }

    override fun onDestroy() {
        // Disposing stops the callbacks from touching views after the activity is destroyed.
        disposable?.dispose()
        super.onDestroy()
    }
}
