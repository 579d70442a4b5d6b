/*
 * Shows a paged, pull-to-refresh list of stores for the dmtId passed in the intent, fetching pages
 * of 10 from MaterialService.materialStore on an IO thread and applying them to the adapter on the
 * main thread. The first load, a swipe refresh and a new sort choice all reset pageNo to 1 before
 * calling requestCompanyList, while the adapter's load-more callback calls it with the current
 * pageNo. pageNo and sort are shared by all these paths. Tapping a store opens its company info,
 * and the search label opens a store search for the same dmtId.
 */
package com.zalrevo.userend.main.mall.storelist

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.api.MaterialService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.main.mall.store.MallCompanyInfoActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.views.SelectItemView
import com.zalrevo.userend.main.views.SelectSimpleData
import com.zalrevo.userend.main.views.SelectViewInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MallStoreListActivity : BaseActivity(), SelectViewInterface {
    private val adapter = StoreListAdapter()
    /**
     * Falls back to 0 when the intent carries no dmtId extra.
     */
    private val dmtId by lazy { intent.getIntExtra("dmtId", 0) }
    /**
     * Holds the requestTag of the chosen sortList entry as an Int, starting at the first entry's
     * value.
     */
    private var sort = 1 //综合排序
    private val selectItemView by lazy {
        SelectItemView(this, this, null)
    }

    private val sortList = arrayListOf(SelectSimpleData("综合排序", "1"), SelectSimpleData("成单量", "2"))

    /**
     * Next page to request, advanced only after a non-empty response, so an empty page is asked
     * for again on the next load-more.
     */
    private var pageNo = 1
    /**
     * Subscription of the most recent request, disposed in onDestroy.
     */
    private var disposable: Disposable? = null

    override fun init() {
        setContentView(R.layout.act_mall_class)
        isUseImmersion = false

        immersionBar = ImmersionBar.with(this)
        immersionBar.fitsSystemWindows(true)
                .statusBarColor(R.color.orange).init()
        super.init()
    }

    override fun initAction() {

        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }

        adapter.bindToRecyclerView(findViewById(R.id.ry_store))
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            startActivity(Intent(this, MallCompanyInfoActivity::class.java).putExtra("dmsiId", item?.dmsiId))
        }
        // Load-more requests whatever page pageNo points at, without resetting it.
        adapter.setOnLoadMoreListener({ requestCompanyList() }, findViewById(R.id.ry_store))
        adapter.setEmptyView(R.layout.item_empty_list)

        findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).setOnRefreshListener {
            pageNo = 1
            requestCompanyList()
        }

        findViewById<TextView>(R.id.tv_search_goods).setOnClickListener {
            startActivity(Intent(this, SearchStoreListActivity::class.java).putExtra("dmtId",dmtId))
        }

        // The spinner is shown by hand for the first load because both result callbacks hide it.
        findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).isRefreshing = true
        requestCompanyList()

        selectItemView.initView()
    }

    private fun requestCompanyList() {
        disposable = RetrofitManager.retrofit.create(MaterialService::class.java)
                .materialStore(dmtId, null, sort, pageNo, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).isRefreshing = false
                            // For example, page 1 with 10 items replaces the list and moves pageNo
                            // to 2, page 2 with 5 items is appended and moves it to 3, and an
                            // empty page 3 ends loading and leaves it at 3.
                            if (pageNo > 1) {
                                if (!it.isNullOrEmpty()) {
                                    adapter.loadMoreComplete()
                                    adapter.addData(it)
                                } else {
                                    adapter.loadMoreEnd()
                                }
                            } else {
                                // Page 1 replaces the whole list even when it is empty or null,
                                // which lets the empty view show.
                                adapter.setNewData(it)
                            }

                            if (!it.isNullOrEmpty()) {
                                pageNo++
                            }
                        },
                        {
                            findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).isRefreshing = false
                            // A failed first page keeps the old list, and only later pages mark
                            // load-more as failed.
                            if (pageNo > 1) {
                                adapter.loadMoreFail()
                            }
                            NetworkError.error(this, it)
                        }
                )
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * The same sort options are returned for every index.
     */
    override fun getContentViewData(index: Int): Any? {
        return sortList
    }

    override fun refreshContentView(view: View?, index: Int, data: Any?) {
        selectItemView.refreshContentView(view as RecyclerView, index, data as List<Any>?)
    }

    override fun refreshViewData(index: Int, data: Any?) {
        // Reads the first selected item from the view rather than the data argument; toInt relies
        // on every tag in sortList being numeric.
        selectItemView.selectItemDataList[0]?.let {
            sort = (it as SelectSimpleData).requestTag.toInt()
        }
        pageNo = 1
        findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).isRefreshing = true
        requestCompanyList()
    }

    override fun requestContentViewData(index: Int) {
    }
}
