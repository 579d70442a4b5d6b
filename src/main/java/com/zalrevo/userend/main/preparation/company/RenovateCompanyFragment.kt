/*
 * Shows a paged, pull-to-refresh list of renovation companies, which can be filtered by a picked
 * city and sorted by distance from the device's location. Every reload goes through
 * requestCompanyList, which reads the shared pageNo, sort, bdLocation and selectCityInfo fields
 * and then advances pageNo. The refresh gesture, the distance toggle and the city picker each
 * reset pageNo to 1 before calling it, so the list is replaced rather than appended. A Baidu
 * LocationClient fills in bdLocation once location permission is granted, caches the fix in memory
 * and then reloads the list.
 */
package com.zalrevo.userend.main.preparation.company

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.TextView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.blankj.utilcode.util.CacheMemoryUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.api.RenovateService
import com.zalrevo.userend.app.BaseApplication
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.main.data.CityInfo
import com.zalrevo.userend.main.preparation.ChoseCityActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.AppendTagInfoUtil
import com.zalrevo.userend.util.PermissionRequestSimple
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.Permission

class RenovateCompanyFragment : BaseFragment() {

    lateinit var adapter: RenovateCompanyAdapter

    private var selectCityInfo: CityInfo? = null

    /**
     * Holds the next page to request. Any value of 1 makes a success replace the adapter's data,
     * and any higher value makes it append.
     */
    var pageNo = 1

    /**
     * Sent unchanged to the service, with 1 for the default order and 2 while the distance toggle
     * is selected.
     */
    var sort = 1

    /**
     * Seeded from the in-memory cache when the fragment is built, so a fix from an earlier screen
     * skips the permission request.
     */
    var bdLocation:BDLocation? = CacheMemoryUtils.getInstance().get("cache_location") as BDLocation?


    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        adapter = RenovateCompanyAdapter()
        adapter.bindToRecyclerView(contentView.findViewById(R.id.company_recycler))
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            startActivity(Intent(activity, CompanyInfoActivity::class.java)
                    .putExtra("dciId", adapter.getItem(position)!!.dciId))
        }

        // Scrolling to the end fetches whatever page pageNo currently points at.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            requestCompanyList()
        }, contentView.findViewById(R.id.company_recycler))

        adapter.setEmptyView(R.layout.item_empty_list)

        contentView.findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).setOnRefreshListener {
            pageNo = 1
            requestCompanyList()
        }

        contentView.findViewById<TextView>(R.id.tv_select_city).setOnClickListener {
            // Request code 10 is the one onActivityResult checks for a picked city.
            startActivityForResult(Intent(_mActivity, ChoseCityActivity::class.java), 10)
        }

        contentView.findViewById<AppCompatTextView>(R.id.tv_sort_distance).setOnClickListener {
            pageNo = 1
            it.isSelected = !it.isSelected
            sort = if (it.isSelected) 2 else 1
            // With no known location, the list is reloaded only after permission is granted and a
            // fix arrives in locationListener.
            if (it.isSelected) {
                if (bdLocation == null) {
                    PermissionRequestSimple.requestPermission(this@RenovateCompanyFragment, Action {
                        locationClient.start()
                    }, Action {

                    }, Permission.Group.LOCATION)
                } else {
                    requestCompanyList()
                }
            } else {
                requestCompanyList()
            }
        }
        contentView.findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).isRefreshing = true
        requestCompanyList()
        // The listener is registered here, before the distance toggle can start the client.
        initLocation()
    }

    fun requestCompanyList() {
        // The non-null view is captured so the async callbacks below never use a view that was
        // never created.
        val view = view ?: return
        // Coordinates are sent only while distance sorting is on. A null city selection sends a
        // null city id, which means no city filter.
        RetrofitManager.retrofit.create(RenovateService::class.java)
                .renovateCompanyList(null, sort, pageNo, if (contentView.findViewById<AppCompatTextView>(R.id.tv_sort_distance).isSelected) bdLocation?.longitude else null, if (contentView.findViewById<AppCompatTextView>(R.id.tv_sort_distance).isSelected) bdLocation?.latitude else null, selectCityInfo?.firstCityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).isRefreshing = false
                    // For example, page 1 returning 10 items replaces the data and sets pageNo to
                    // 2. If page 2 then comes back empty, load-more ends and pageNo stays at 2.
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
                    // An empty page leaves pageNo unchanged, so the next load-more asks for the
                    // same page again.
                    if (!it.isNullOrEmpty()) {
                        pageNo += 1
                    }
                }) {
                    view.findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).isRefreshing = false
                    // A failed first page only stops the spinner, while a failed later page lets
                    // the adapter offer a retry.
                    if (pageNo > 1) {
                        adapter.loadMoreFail()
                    }
                    NetworkError.error(_mActivity, it)
                }
    }

    /**
     * Built with the application instance rather than the activity. It is stopped in onDestroy.
     */
    val locationClient = LocationClient(BaseApplication.getInstance())

    private fun initLocation() {
        val option = LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy//设置定位模式，高精度
        option.coorType = "bd09ll"//设置返回的定位结果坐标系

        option.scanSpan = 0//设置发起定位请求的间隔，单位ms

        option.openGps = true//设置是否使用gps

        option.setIsNeedAddress(true)//设置是否需要地址信息

        option.setEnableSimulateGps(false)//不使用gps仿真结果

        locationClient.locOption = option
        locationClient.registerLocationListener(locationListener)
    }

    private val locationListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            if (location == null) {
                return
            }
            val locType = location.locType
            when(locType) {
                // Only these result codes are taken as a usable fix. The client is stopped after
                // the first one, because scanSpan 0 asks for a single location.
                61,66,161 -> {
                    bdLocation = location
                    CacheMemoryUtils.getInstance().put("cache_location", location)
                    locationClient.stop()
                    requestCompanyList()
                }
                else -> {
                    // Any other result code falls back to the cached fix, which may be null.
                    bdLocation = CacheMemoryUtils.getInstance().get("cache_location") as BDLocation?
                }
            }

        }
    }

    override fun setLayoutId(): Int = R.layout.fgt_renovate_company_list

    override fun onDestroy() {
        super.onDestroy()
        locationClient.stop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            val cityInfo = data?.getParcelableExtra<CityInfo>("cityInfo")
            cityInfo?.let {
                // The list reloads only when the returned city id differs from the current one. An
                // id of 0 clears the filter.
                if (it.cityId != selectCityInfo?.cityId) {
                    selectCityInfo = if (it.cityId == 0) {
                        null
                    } else {
                        it
                    }
                    contentView?.findViewById<TextView>(R.id.tv_select_city)
                            ?.text = AppendTagInfoUtil.dropAddressInfo(selectCityInfo?.firstCityName)
                    pageNo = 1
                    contentView.findViewById<SwipeRefreshLayout>(R.id.sl_refresh_store).isRefreshing = true
                    requestCompanyList()
                }
            }
        }
    }
}
