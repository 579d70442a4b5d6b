/*
 * Lets the user pick a city and returns it to the caller as a CityInfo under "cityInfo" with
 * RESULT_OK. The city can come from a tap in the grid, from the located-city label, or be
 * forwarded from SearchCityActivity. The grid list is read from the in-memory cache "cache_cities"
 * and, when that is empty, from the server. Either way a "全国" entry with cityId 0 can be put
 * first. A Baidu location fix, or failing that a cached one, is sent to the server to turn the
 * coordinates into the city shown in the location label.
 */
package com.zalrevo.userend.main.preparation

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.blankj.utilcode.util.CacheMemoryUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.CommonService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.BaseApplication
import com.zalrevo.userend.main.data.CityInfo
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.AppendTagInfoUtil
import com.zalrevo.userend.util.PermissionRequestSimple
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.Permission

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.act_chose_city.*

@SuppressLint("CheckResult")
class ChoseCityActivity : BaseActivity() {

    // Holds the last usable location, from a fresh fix or from "cache_location". While it is null,
    // requestLocation sends "1" for both coordinates.
    private var bdLocation: BDLocation? = null
    // Holds the city the server resolved from the location. Tapping the location label does
    // nothing until this is set.
    private var locationCity: CityInfo? = null
    private val adapter = ChoseCityAdapter()

    private val locationClient = LocationClient(BaseApplication.getInstance())
    private val locationListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            location ?: return
            // Only GPS, network and offline fixes count as success. Any other locType falls back
            // to the cached location, which may still be null.
            when (location.locType) {
                BDLocation.TypeGpsLocation,
                BDLocation.TypeNetWorkLocation,
                BDLocation.TypeOffLineLocation -> {
                    bdLocation = location
                    CacheMemoryUtils.getInstance().put("cache_location", location)
                    // scanSpan is 0, so one fix is requested. Stopping the client here lets the
                    // reselect button start a new lookup.
                    locationClient.stop()
                    requestLocation()
                }
                else -> {
                    bdLocation = CacheMemoryUtils.getInstance().get("cache_location") as BDLocation?
                    requestLocation()
                }
            }
        }
    }

    // The intent is read lazily on first use. Without the extra it defaults to true, so the "全国"
    // entry is added unless the caller passes false.
    private val appendFirstCity by lazy {
        intent.getBooleanExtra("appendCity", true)
    }

    override fun init() {
        setContentView(R.layout.act_chose_city)
        super.init()
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "选择城市")
        titleHolder.initBtns(R.string.search, View.OnClickListener {
            // Request code 10 is matched in onActivityResult, which forwards the search screen's
            // city back to this screen's caller.
            startActivityForResult(Intent(this, SearchCityActivity::class.java), 10)
        })
        titleHolder.rightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.news_icon_sousou, 0)

        rv_cities.layoutManager = GridLayoutManager(this, 3)
        adapter.bindToRecyclerView(rv_cities)

        adapter.setOnItemClickListener { _, _, position ->
            adapter.selectItemPosition = position
            adapter.notifyDataSetChanged()

            // Returns the tapped CityInfo. When the first entry was added, position 0 returns "全国"
            // with cityId 0.
            setResult(Activity.RESULT_OK, Intent().putExtra("cityInfo", adapter.getItem(position)))
            finish()
        }

        adapter.setEmptyView(R.layout.item_empty_list)
        sl_refresh_city.setOnRefreshListener {
            requestCities()
        }

        tv_location_city.setOnClickListener {
            locationCity?.let {
                setResult(Activity.RESULT_OK, Intent().putExtra("cityInfo", it))
                finish()
            }
        }
        iv_reselect_city.setOnClickListener { locationClient.start() }

        // The spinner shows from the start. A cache hit in requestCacheCities clears it, and
        // otherwise requestCities clears it when the response arrives.
        sl_refresh_city.isRefreshing = true

        requestCacheCities()
        // The listener must be registered here, before the permission callback below can start the
        // client.
        initLocation()

        // If permission is granted, the client starts. If it is denied, requestLocation runs at
        // once with the current bdLocation, which on first open is null, so "1","1" is sent.
        PermissionRequestSimple.requestPermission(this, Action { locationClient.start() }, Action { requestLocation() }, Permission.Group.LOCATION)
    }

    /**
     * 如果已经缓存过,首先使用缓存
     */
    private fun requestCacheCities() {
        // A null result means nothing has been cached yet, and the cities are then fetched from
        // the network.
        val cityList = CacheMemoryUtils.getInstance().get("cache_cities") as List<CityInfo>?
        if (cityList != null) {
            // Works on a copy, so adding the "全国" entry leaves the cached list unchanged.
            val tempCityList = mutableListOf<CityInfo>()
            cityList.forEach { tempCityList.add(it) }
            sl_refresh_city.isRefreshing = false
            // add 全国作为首项
            if (appendFirstCity) {
                val firstCity = CityInfo().apply {
                    cityId = 0
                    firstCityName = "全国"
                }
                // For example, a cached [A, B] with appendFirstCity true becomes [全国(0), A, B].
                tempCityList.add(0, firstCity)
            }
            adapter.setNewData(tempCityList)
        } else {
            requestCities()
        }
    }

    private fun initLocation() {
        val option = LocationClientOption()

        /**
         *高精度定位模式：这种定位模式下，会同时使用网络定位和GPS定位，优先返回最高精度的定位结果；以及对应的st地址信息；从GPS启动开始到开始返回定位结果，需要等待一段时间（GPS速度慢的话，等待时间会长），不适合对实时性要求高的场景。
         *低功耗定位模式：这种定位模式下，不会使用GPS进行定位，只会使用网络定位（Wi-Fi和基站定位）。
         *仅用设备定位模式：这种定位模式下，不需要连接网络，只使用GPS进行定位，这种模式下不支持室内环境的定位。该模式由于不需要进行网络请求，只会返回经纬度。
         */
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)

        //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.coorType = "bd09ll"

        /**
         * 可选，设置发起定位请求的间隔，0表示只定位一次
         */
        option.scanSpan = 0

        /**
         *可选，设置是否使用gps，默认是使用gps。
         */
        option.openGps = true

        /**
         *可选，设置是否需要地址信息，默认不需要
         */
        option.setIsNeedAddress(true)

        /**
         * 可选，设置是否使用手机模拟方位，默认否
         */
        option.setEnableSimulateGps(false)

        locationClient.locOption = option
        locationClient.registerLocationListener(locationListener)
    }

    private fun requestLocation() {
        val service = RetrofitManager.getRetrofit().create(CommonService::class.java)
        // Sends longitude first, then latitude, each as a string. "1" stands in for each when
        // there is no location.
        service.getLocationInfo(bdLocation?.longitude?.toString() ?: "1", bdLocation?.latitude?.toString()
                ?: "1" )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    locationCity = it
                    tv_location_city.text = AppendTagInfoUtil.dropAddressInfo(it.firstCityName)
                }, {
                    // On error the label keeps its previous text and locationCity stays unchanged.
                    NetworkError.error(this, it)
                })
    }

    private fun requestCities() {
        sl_refresh_city.isRefreshing = true
        val service = RetrofitManager.getRetrofit().create(CommonService::class.java)
        service.getFirstCites()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    sl_refresh_city.isRefreshing = false
                    val tempCityList = mutableListOf<CityInfo>()
                    tempCityList.addAll(it)
                    // Caches the server list without the "全国" entry, because requestCacheCities
                    // adds that entry itself on the next read.
                    CacheMemoryUtils.getInstance().put("cache_cities", it)
                    // add 全国作为首项
                    if (appendFirstCity) {
                        val firstCity = CityInfo().apply {
                            cityId = 0
                            firstCityName = "全国"
                        }
                        tempCityList.add(0, firstCity)
                    }
                    adapter.setNewData(tempCityList)
                }, {
                    sl_refresh_city.isRefreshing = false
                    NetworkError.error(this, it)
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result only when it carries a CityInfo. A cancelled or empty search leaves
        // this screen open.
        if (requestCode == 10
                && resultCode == Activity.RESULT_OK
                && data != null
                && data.getParcelableExtra<CityInfo>("cityInfo") != null) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the location client so no fix reaches the listener after the activity is gone.
        locationClient.stop()
    }
}
