/*
 * Shows a paged list of designers with pull-to-refresh, load-more, two sort modes and a city
 * filter. Every trigger goes through requestList, which reads the shared pageNo, type and
 * selectCityInfo. Refresh, sort and city changes reset pageNo to 1 before calling it, so the
 * response replaces the list. Load-more keeps the current pageNo, so the response is appended.
 * Tapping a row opens the user's detail screen.
 */
package com.zalrevo.userend.main.preparation.designer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.widget.TextView
import com.zalrevo.userend.R
import com.zalrevo.userend.api.RenovateService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.main.data.CityInfo
import com.zalrevo.userend.main.preparation.ChoseCityActivity
import com.zalrevo.userend.main.user.detail.UserDetailActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.AppendTagInfoUtil
import com.zalrevo.userend.util.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fgt_designer_list.view.*

class DesignerListFragment : BaseFragment() {
    override fun setLayoutId(): Int {
        return R.layout.fgt_designer_list
    }

    lateinit var adapter: DesignerListAdapter
    // Holds the next page to request. It advances only after a non-empty response.
    var pageNo = 1
    // Set to 1 by the all sort and to 2 by the prove sort, then passed unchanged to
    // getDesignerList.
    private var type = 1
    // Null means no city filter, and firstCityId is then sent as null.
    private var selectCityInfo: CityInfo? = null
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        pageNo = 1
        contentView.recycler.layoutManager = LinearLayoutManager(_mActivity)
        adapter = DesignerListAdapter()
        adapter.bindToRecyclerView(contentView.recycler)
        // Load-more asks for the current pageNo, which already points past the last page loaded.
        adapter.setOnLoadMoreListener({
            requestList()
        }, contentView.recycler)
        adapter.setOnItemClickListener { _, _, position ->
            val user = adapter.getItem(position)
            if (user != null) {
                startActivity(
                    Intent(_mActivity, UserDetailActivity::class.java).putExtra(
                        "user",
                        user
                    )
                )
            }
        }
        adapter.setEmptyView(R.layout.item_empty_list)
        contentView.refresh_layout.setOnRefreshListener {
            pageNo = 1
            requestList()
        }
        contentView.tv_sort_all.setOnClickListener {
            type = 1
            pageNo = 1
            contentView.refresh_layout.isRefreshing = true
            requestList()

        }
        contentView.tv_sort_prove.setOnClickListener {
            type = 2
            pageNo = 1
            contentView.refresh_layout.isRefreshing = true
            requestList()
        }
        contentView.tv_select_city.setOnClickListener {
            startActivityForResult(
                Intent(_mActivity, ChoseCityActivity::class.java),
                10
            )
        }
        // The first load shows the refresh spinner until the response or the error arrives.
        contentView.refresh_layout.isRefreshing = true
        requestList()
    }

    private fun requestList() {
        // If the fragment has no view, no request is made. The callbacks use this captured view to
        // stop the spinner.
        view?.let { view ->
            RetrofitManager.retrofit.create(RenovateService::class.java)
                .getDesignerList(selectCityInfo?.firstCityId, type, null, null, pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                    // Trace: page 1 returns 10 items, so setNewData runs and pageNo becomes 2.
                    // Scrolling then requests page 2; if that comes back empty, loadMoreEnd runs
                    // and pageNo stays 2.
                    if (pageNo > 1) {
                        if (!it.isNullOrEmpty()) {
                            adapter.loadMoreComplete()
                            adapter.addData(it)
                        } else {
                            adapter.loadMoreEnd()
                        }
                    } else {
                        // Any first-page result replaces the list, including an empty one, which
                        // leaves the empty view set earlier.
                        adapter.setNewData(it)
                    }
                    //有数据时自增
                    if (!it.isNullOrEmpty()) pageNo++
                }, {
                    view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                    // A failed first page leaves the existing rows in place. pageNo is unchanged,
                    // so a retry asks for the same page.
                    if (pageNo > 1) {
                        adapter.loadMoreFail()
                    }
                    NetworkError.error(_mActivity, it)
                })
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 10 matches the city picker launched above.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && null != data) {
            val cityInfo: CityInfo? =
                data.getParcelableExtra<CityInfo>("cityInfo")
            if (cityInfo != null) {
                val cityId = cityInfo.cityId
                // Picking the already selected city does nothing. A cityId of 0 clears the filter,
                // so the label and the request then get a null city.
                if (selectCityInfo == null || cityId != selectCityInfo?.cityId) {
                    selectCityInfo =
                        if (cityId == 0) null else cityInfo
                    contentView?.findViewById<TextView>(R.id.tv_select_city)?.text =
                        AppendTagInfoUtil.dropAddressInfo(selectCityInfo?.firstCityName)
                    // Changing the city restarts paging from the first page.
                    pageNo = 1
                    contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing =
                        true
                    requestList()
                }
            }
        }
    }


}
