/*
 * Shows a paged, two-column staggered grid of demo items. The list is filtered by an optional
 * dciId taken from the hosting activity's intent, plus style, area and sort choices made through a
 * SelectItemView. onLazyInitView connects the grid, pull-to-refresh and load-more to
 * requestDemoList, which reads the shared pageNo, styleId, area and sort fields.
 * getContentViewData returns null for an empty option list, and requestContentViewData fills all
 * three option lists from one filterAndSort call. refreshViewData copies the chosen options into
 * the filter fields and restarts the list from page 1.
 */
package com.zalrevo.userend.main.preparation

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.LinearLayout

import com.zalrevo.userend.R
import com.zalrevo.userend.api.CommonService
import com.zalrevo.userend.api.RenovateService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.main.data.result.Filter
import com.zalrevo.userend.main.data.result.SortData
import com.zalrevo.userend.main.user.CollectionDemoAdapter
import com.zalrevo.userend.main.views.SelectItemView
import com.zalrevo.userend.main.views.SelectViewInterface
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 家装效果变多列表
 */
class DemoListFragment : BaseFragment(), SelectViewInterface {
    /**
     * Next page to request: 1 replaces the grid and larger values append to it. It is reset to 1
     * on refresh and on a filter change, and advanced only after a non-empty response.
     */
    private var pageNo = 1
    /**
     * Zero means the extra is absent or zero, in which case requestDemoList sends null instead of
     * an id.
     */
    private val dciId by lazy { _mActivity.intent.getIntExtra("dciId", 0) }
    //styleId 用来区分风格搜索   area 用来区分户型搜索
    private var styleId: Int? = null  //风格
    private var area: String? = null  //户型
    /**
     * Stays 1 until refreshViewData copies a selected SortData.param into it.
     */
    private var sort: Int = 1

    private val selectItemView by lazy { SelectItemView(this, _mActivity, view) }
    private val styleList = ArrayList<Filter>()
    private val areaList = ArrayList<Filter>()
    private val sortList = ArrayList<SortData>()
    private lateinit var adapter: CollectionDemoAdapter
    /**
     * Only the most recent list request's subscription is kept here.
     */
    private var disposable: Disposable? = null
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        pageNo = 1
        // The showBtn argument defaults to true; arguments must be set or this throws.
        contentView.findViewById<LinearLayout>(R.id.ll_state_btn).visibility =
                if (arguments!!.getBoolean("showBtn", true)) View.VISIBLE else View.GONE
        contentView.findViewById<RecyclerView>(R.id.recycler).layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        adapter = CollectionDemoAdapter()
        adapter.bindToRecyclerView(contentView.findViewById<RecyclerView>(R.id.recycler))
        // Load-more requests whatever page pageNo currently holds.
        adapter.setOnLoadMoreListener({
            requestDemoList()
        }, contentView.findViewById<RecyclerView>(R.id.recycler))
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(context, RenovateDemoActivity::class.java).putExtra("dcId", adapter.getItem(position)!!.dcId))
        }
        contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            pageNo = 1
            requestDemoList()
        }
        // The spinner is shown before the first request, and both request callbacks clear it.
        contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        requestDemoList()
        selectItemView.initView()
    }

    private fun requestDemoList() {
        // The request is skipped when the fragment has no view; myView is captured for the
        // callbacks.
        view?.let { myView ->
            disposable = RetrofitManager.retrofit.create(RenovateService::class.java).renovateDemoList(null, null, if (dciId == 0) null else dciId, styleId, area, sort, null, pageNo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        myView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                        // Later pages append, and an empty later page ends load-more. Page 1
                        // always replaces the data, even when it is null or empty.
                        if (pageNo > 1) {
                            if (it == null || it.isEmpty()) {
                                adapter.loadMoreEnd()
                            } else {
                                adapter.loadMoreComplete()
                                adapter.addData(it!!)
                            }
                        } else {
                            adapter.setNewData(it)
                        }
                        // For example, page 1 returns 10 items, so pageNo becomes 2 and the next
                        // load-more asks for page 2. If page 2 comes back empty, loadMoreEnd is
                        // called and pageNo stays 2.
                        if (it != null && !it.isEmpty())
                            pageNo++
                    }, {
                        myView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                        // pageNo is left unchanged, so a retry requests the same page again.
                        if (pageNo > 1) adapter.loadMoreFail()
                        NetworkError.error(_mActivity, it)
                    })
        }
    }

    /**
     * Index 0 is style, 1 is area and 2 is sort, the same positions that refreshViewData reads
     * from selectItemDataList.
     */
    override fun getContentViewData(index: Int): Any? {
        return when (index) {
            0 -> if (styleList.isEmpty()) null else styleList
            1 -> if (areaList.isEmpty()) null else areaList
            2 -> if (sortList.isEmpty()) null else sortList
            else -> null
        }
    }

    override fun requestContentViewData(index: Int) {
        showProgress(null)
        // The same call with argument 1 loads every option list, whatever index was asked for.
        RetrofitManager.retrofit.create(CommonService::class.java).filterAndSort(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // filters[0] feeds the style list and filters[1] the area list; a missing
                    // group leaves its previous list untouched.
                    it?.filters?.let {
                        if (it.size > 0) {
                            styleList.clear()
                            styleList.addAll(it[0])
                        }
                        if (it.size > 1) {
                            areaList.clear()
                            areaList.addAll(it[1])
                        }
                    }
                    // Only the first sort group is used.
                    it?.sortLists?.let {
                        if (it.size > 0) {
                            sortList.clear()
                            sortList.addAll(it[0])
                        }
                    }
                    selectItemView.refreshRecyclerView(0)
                    selectItemView.refreshRecyclerView(1)
                    selectItemView.refreshRecyclerView(2)
                }, {
                    dismissProgress()
                    NetworkError.error(_mActivity, it)
                })
    }

    override fun refreshContentView(view: View?, index: Int, data: Any?) {
        // These casts assume the view is a RecyclerView and the data is a List or null.
        selectItemView.refreshContentView(view as RecyclerView, index, data as List<Any>?)
    }

    override fun refreshViewData(index: Int, data: Any?) {
        // A null style leaves this.styleId unchanged. A null param becomes 0, and a non-numeric
        // param such as "abc" throws inside the try, so the exception is swallowed and 0 is used;
        // "12" gives 12.
        val style = selectItemView.selectItemDataList[0]
        var styleId = 0
        if (style != null) {
            try {
                styleId = ((style as Filter).param ?: "0").toInt()
            } catch (e: Exception) {
            }
            this.styleId = styleId
        }
        // Area and sort keep their previous values when nothing is selected at those positions.
        selectItemView.selectItemDataList[1]?.let { this.area = (it as Filter).param }
        selectItemView.selectItemDataList[2]?.let { this.sort = (it as SortData).param }
        //开始请求数据
        pageNo = 1
        contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        requestDemoList()
    }

    override fun setLayoutId(): Int = R.layout.fgt_demo_list

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the pending list request, if any, so its callbacks do not run after the
        // fragment is destroyed.
        disposable?.dispose()
    }

    override fun initImmersionBar() {
    }
}
