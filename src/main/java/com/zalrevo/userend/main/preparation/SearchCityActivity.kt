/*
 * Lets the user search cities by text and returns the chosen city to the calling screen. The full
 * city list is fetched once from the network and kept in a process-wide memory cache under
 * "cache_cities". Each search filters that cached list locally. A keyboard search calls
 * searchCity; when nothing is cached it calls requestCities, whose success handler stores the list
 * and calls searchCity again to apply the typed key. The requestOnce flag keeps that second call
 * from starting another request.
 */
package com.zalrevo.userend.main.preparation

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import com.blankj.utilcode.util.CacheMemoryUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.CommonService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.main.data.CityInfo
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchCityActivity:BaseActivity() {
    private val adapter = ChoseCityAdapter()
    // Set once the city list has been requested, so a failed request is not retried on every search
    private var requestOnce = false

    override fun init() {
        setContentView(R.layout.act_city_search_list)
        super.init()
    }

    override fun initAction() {
        findViewById<RecyclerView>(R.id.rv_cities).apply {
            // Lays the city results out in three columns.
            layoutManager = GridLayoutManager(this@SearchCityActivity,3)
        }
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rv_cities))
        // Marks the tapped item and returns it under "cityInfo" with RESULT_OK, then closes. The
        // caller reads it as a Parcelable.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.selectItemPosition = position
            adapter.notifyDataSetChanged()
            setResult(Activity.RESULT_OK,
                Intent().apply {
                    putExtra("cityInfo", adapter.getItem(position) as Parcelable) })
            finish()
        }
        adapter.setEmptyView(R.layout.item_empty_list)
        // Pull-to-refresh fetches again whatever requestOnce is, then reapplies the current search
        // text.
        findViewById<SwipeRefreshLayout>(R.id.sl_refresh_city).setOnRefreshListener {
            requestCities()
        }
        findViewById<ImageView>(R.id.clean_search).setOnClickListener {
            findViewById<AppCompatEditText>(R.id.et_search_city).setText("")
            // Passing null empties the list, so the empty view set above shows.
            adapter.setNewData(null)
        }
        findViewById<AppCompatEditText>(R.id.et_search_city).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                findViewById<SwipeRefreshLayout>(R.id.sl_refresh_city).isRefreshing = true
                // Reset on each keyboard search so an empty cache can trigger one fresh request.
                requestOnce = false
                searchCity()
            }
            // Returning true consumes every editor action, not only search.
            true
        }
        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
    }

    private fun searchCity(){
        val cities = CacheMemoryUtils.getInstance().get<List<CityInfo>>("cache_cities")
        // On a first search the cache is null and requestOnce is false, so the list is fetched and
        // this returns. The success handler then calls back in with requestOnce true, so the call
        // falls through to filtering instead of requesting again.
        if(cities==null && !requestOnce){
            findViewById<SwipeRefreshLayout>(R.id.sl_refresh_city).isRefreshing = true
            requestCities()
            return
        }
        // An empty key matches every city, since contains("") is true, so searching blank text
        // lists them all.
        val key = findViewById<AppCompatEditText>(R.id.et_search_city).text.toString().trim()
        // A city matches if any of its three names contains the key; null names never match. A
        // null cache passes null and clears the list.
        adapter.setNewData(cities?.filter { city ->
            city.firstCityName?.contains(key)?:false ||
            city.provinceName?.contains(key)?:false ||
            city.countyName?.contains(key) ?:false
        })
        findViewById<SwipeRefreshLayout>(R.id.sl_refresh_city).isRefreshing = false
    }

    @SuppressLint("CheckResult")
    private fun requestCities() {
        // Set before the async call so the success handler's call to searchCity cannot start
        // another request.
        requestOnce = true
        findViewById<SwipeRefreshLayout>(R.id.sl_refresh_city).isRefreshing = true
        RetrofitManager.getRetrofit()
                .create(CommonService::class.java)
                .getFirstCites()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { cities ->
                            findViewById<SwipeRefreshLayout>(R.id.sl_refresh_city).isRefreshing = false
                            // The cache is a shared singleton, so later openings of this screen in
                            // the same process skip the network.
                            CacheMemoryUtils.getInstance().put("cache_cities",cities)
                            // Applies the text typed while the request was running to the fresh
                            // list.
                            searchCity()
                        },
                        { e ->
                            findViewById<SwipeRefreshLayout>(R.id.sl_refresh_city).isRefreshing = false
                            // On failure the spinner stops, the current list stays, and the error
                            // is passed to NetworkError.
                            NetworkError.error(this, e)
                        }
                )
    }
}
