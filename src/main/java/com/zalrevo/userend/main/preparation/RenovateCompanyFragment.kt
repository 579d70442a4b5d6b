/*
 * Shows a paged, sortable list of companies with pull-to-refresh and load-more. Setup wires the
 * adapter and starts the first request. Each request fetches page pageNo for the current sort,
 * runs on the io scheduler and handles its result on the main thread. A good result replaces the
 * list or appends to it and moves pageNo on. Refreshing or picking a new sort resets pageNo to 1
 * and reloads.
 */
package com.zalrevo.userend.main.preparation

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalrevo.userend.R
import com.zalrevo.userend.main.preparation.company.CompanyInfoActivity
import com.zalrevo.userend.api.RenovateService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.main.data.RenovateCompany
import com.zalrevo.userend.main.views.SelectItemView
import com.zalrevo.userend.main.views.SelectSimpleData
import com.zalrevo.userend.main.views.SelectViewInterface
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RenovateCompanyFragment : BaseFragment(), SelectViewInterface {
    lateinit var adapter: RenovateCompanyAdapter
    /**
     * This is the next page to request. It grows only after a non-empty response, so page 1 with
     * items makes it 2, and an empty page 2 leaves it at 2.
     */
    var pageNo = 1

    /**
     * refreshViewData parses requestTag with toInt, so every tag must stay an integer string.
     */
    private val sortList = arrayListOf<SelectSimpleData>(
            SelectSimpleData("综合排序", "1"),
            SelectSimpleData("有活动", "2"),
            SelectSimpleData("点击量", "3"),
            SelectSimpleData("更新时间", "4")
    )

    /**
     * This is lazy because it needs the fragment's view, which exists only once onLazyInitView
     * runs.
     */
    private val selectItemView by lazy { SelectItemView(this, _mActivity, view) }


    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        adapter = RenovateCompanyAdapter()
        adapter.bindToRecyclerView(contentView.findViewById<RecyclerView>(R.id.company_recycler))
        // The cast assumes every adapter item is a RenovateCompany.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(activity, CompanyInfoActivity::class.java).putExtra("dciId", (adapter.getItem(position) as RenovateCompany).dciId))
        }

        adapter.setOnLoadMoreListener({ requestCompanyList() }, contentView.findViewById<RecyclerView>(R.id.company_recycler))
        contentView.findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).setOnRefreshListener {
            pageNo = 1
            requestCompanyList()
        }
        // The spinner is set by hand, because setting isRefreshing does not call the refresh
        // listener.
        contentView.findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).isRefreshing = true
        requestCompanyList()

        selectItemView.initView()
    }

    private fun requestCompanyList() {
        // If the view is gone, nothing is requested. Inside the block, this is the root view.
        view?.apply {
            RetrofitManager.retrofit.create(RenovateService::class.java).renovateCompanyList(null, sort, pageNo, null, null, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        this.findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).isRefreshing = false
                        // A pageNo above 1 means load-more, which appends items or ends paging on
                        // an empty page. Page 1 replaces the whole list.
                        if (pageNo > 1) {
                            if (it.isNullOrEmpty()) {
                                adapter.loadMoreEnd()
                            } else {
                                adapter.loadMoreComplete()
                                adapter.addData(it!!)
                            }
                        } else {
                            adapter.setNewData(it)
                        }
                        if (!it.isNullOrEmpty()) pageNo++
                    }, {
                        this.findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).isRefreshing = false
                        // pageNo stays the same on failure, so a retry asks for the same page.
                        if (pageNo > 1) {
                            adapter.loadMoreFail()
                        }
                        NetworkError.error(_mActivity, it)
                    })
        }
    }

    /**
     * The default of 1 matches the first sort option's tag.
     */
    private var sort = 1
    override fun getContentViewData(index: Int): Any = sortList

    override fun refreshContentView(view: View?, index: Int, data: Any?) {
        selectItemView.refreshContentView(view as RecyclerView, index, data as List<Any>?)
    }

    override fun refreshViewData(index: Int, data: Any?) {
        // Only the first selection is read. If it is null, the previous sort is kept.
        if (selectItemView.selectItemDataList[0] != null)
            sort = (selectItemView.selectItemDataList[0] as SelectSimpleData).requestTag.toInt()
        pageNo = 1
        contentView.findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).isRefreshing = true
        requestCompanyList()
    }

    override fun initImmersionBar() {

    }

    override fun requestContentViewData(index: Int) {

    }

    /**
     * This layout must contain company_recycler and sl_refresh_store.
     */
    override fun setLayoutId(): Int = R.layout.fgt_renovate_company_list

}
