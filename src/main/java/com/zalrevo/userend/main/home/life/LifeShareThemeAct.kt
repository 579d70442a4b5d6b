/*
 * Shows the full list of life-share themes in a pull-to-refresh recycler, loaded from
 * PostService.getLifeShareTheme on a background thread and delivered on the main thread. Tapping a
 * row opens LifeShareThemePostAct with that theme as the "theme" extra. Each load, whether from
 * the first screen or from a swipe, goes through requestTypes, which replaces the adapter's data.
 */
package com.zalrevo.userend.main.home.life

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.main.data.LifeShareTheme
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.item_with_title_recycler.*

class LifeShareThemeAct:BaseActivity() {

    private lateinit var themeAdapter:LifeShareThemeAdapter

    override fun init() {
        // The layout is set before super.init() so that recycler and refresh_layout exist when
        // initAction uses them.
        setContentView(R.layout.item_with_title_recycler)
        super.init()
    }

    override fun initAction() {
        TitleHolder.initSimpleTitle(this,"全部主题")
        themeAdapter = LifeShareThemeAdapter()
        recycler.layoutManager = LinearLayoutManager(this)
        themeAdapter.bindToRecyclerView(recycler)
        themeAdapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this, LifeShareThemePostAct::class.java).putExtra("theme",themeAdapter.getItem(position)!!))
        }
        // Shown when a load returns an empty list, because setNewData replaces all rows.
        themeAdapter.setEmptyView(R.layout.item_empty_list)
        refresh_layout.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                requestTypes()
            }
        })
        // Setting isRefreshing in code does not call the refresh listener, so the spinner is shown
        // here and the first load is started directly below.
        refresh_layout.isRefreshing = true
        requestTypes()
    }

    @SuppressLint("CheckResult")
    private fun requestTypes(){
        RetrofitManager.retrofit.create(PostService::class.java).getLifeShareTheme()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<LifeShareTheme>>{
                    // Both the success and error paths clear the spinner, so it never stays on
                    // after a request ends.
                    refresh_layout.isRefreshing = false
                    themeAdapter.setNewData(it)
                },Consumer<Throwable>{
                    refresh_layout.isRefreshing = false
                    NetworkError.error(this,it)
                })
    }

}
