/*
 * Shows the home-furnishing mall: a three-column staggered list of material types under a banner
 * header, filled from the materialHome request. onLazyInitView builds the list, header and click
 * handlers, then requests data, and refreshUI pushes the result into the banner and the adapter.
 * Tapping a type opens the store list with its dmtId, and the search label opens the store search.
 * The address label opens a city picker with request code 10; when a different city comes back,
 * onActivityResult stores it, updates the label and requests again.
 */
package com.zalrevo.userend.main.mall

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.api.MaterialService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.main.data.CityInfo
import com.zalrevo.userend.main.data.result.MaterialHomeResult
import com.zalrevo.userend.main.mall.storelist.MallStoreListActivity
import com.zalrevo.userend.main.mall.storelist.SearchStoreListActivity
import com.zalrevo.userend.main.preparation.ChoseCityActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.AppendTagInfoUtil
import com.zalrevo.userend.util.GlideImageLoader
import com.zalrevo.userend.util.RetrofitManager
import com.youth.banner.Banner
import com.youth.banner.BannerConfig

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 家装
 */
class MallFragment : BaseFragment() {
    /*Banner轮置图*/
    private lateinit var banner: Banner
    /**
     * Header view holding the banner; initHeadView creates it, and it must exist before it is
     * added as the list header.
     */
    private lateinit var headView: View
    private lateinit var adapter: HomeGoodsAdapter
    /**
     * Last picked city, or null when none is picked or the picker returned cityId 0. Example: two
     * picks of cityId 0 in a row compare 0 with null, so each one refreshes again.
     */
    private var selectCityInfo: CityInfo? = null


    override fun setLayoutId(): Int {
        return R.layout.fgt_mall
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        val rv: RecyclerView = contentView.findViewById(R.id.ry_mall)
        val gridLayoutManger = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        rv.layoutManager = gridLayoutManger
        adapter = HomeGoodsAdapter()
        adapter.bindToRecyclerView(contentView.findViewById(R.id.ry_mall))
        initHeadView()
        // initHeadView must run first, because it assigns both headView and the lateinit banner
        // used below.
        adapter.addHeaderView(headView)
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Sends dmtId 0 when the item or its dmtId is null.
                startActivity(Intent(context,MallStoreListActivity::class.java).putExtra("dmtId",
                        this@MallFragment.adapter.getItem(position)?.dmtId?:0))
            }
        })

        // The empty-list layout is shown while the adapter holds no items, such as before the
        // first response arrives.
        adapter.setEmptyView(R.layout.item_empty_list, contentView.findViewById(R.id.ry_mall))
        banner.setIndicatorGravity(BannerConfig.RIGHT)
        banner.setImageLoader(GlideImageLoader())

        contentView.findViewById<TextView>(R.id.tv_search_goods).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(activity, SearchStoreListActivity::class.java))
            }
        })

        contentView.findViewById<TextView>(R.id.address).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(_mActivity, ChoseCityActivity::class.java)
                // Code 10 must match the check in onActivityResult, or the picked city is ignored.
                startActivityForResult(intent, 10)
            }
        })
        requestHomeData()
        initImmersionBar()
    }

    @SuppressLint("CheckResult")
    private fun requestHomeData() {
        RetrofitManager.retrofit.create(MaterialService::class.java).materialHome()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The progress indicator is dismissed on both success and error. A null result
                    // leaves the current banner and list unchanged.
                    dismissProgress()
                    if (it != null) {
                        refreshUI(it)
                    }
                }) {
                    dismissProgress()
                    NetworkError.error(_mActivity, it)
                }
    }

    private fun refreshUI(data: MaterialHomeResult) {
        val bannerInfos = data.bannerInfos
        // Without banner data, the banner keeps whatever images it already had.
        if (bannerInfos != null) {
            banner.setImages(bannerInfos)
            banner.start()
        }
        // Replaces the whole list, so a re-request after a city change drops the old items.
        adapter.setNewData(data.decorateMaterialTypes)
    }

    private fun initHeadView() {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        // The list is passed as parent only for layout params. It is not attached here because the
        // adapter adds it as a header.
        headView = inflater.inflate(R.layout.item_mall_head, contentView.findViewById(R.id.ry_mall), false)
        banner = headView.findViewById(R.id.banner)
    }

    override fun initImmersionBar() {
        // The status-bar setup is skipped when the view or the top bar cannot be found.
        val bar: View? = view?.findViewById(R.id.layout_top_view)

        bar?.let {
            ImmersionBar.with(this)
                    .keyboardEnable(true)
                    .statusBarView(it)
                    .statusBarDarkFont(true, 0.16f)
                    .init()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (data == null)
                return
            val cityInfo = data.getParcelableExtra<CityInfo?>("cityInfo")
            // Returning early for a missing city or the same cityId avoids a needless request.
            if (cityInfo == null || cityInfo.cityId == selectCityInfo?.cityId) {
                //无数据或选择一样城市
                return
            }
            // cityId 0 is treated as no selection, so the label is built from a null name.
            selectCityInfo = if (cityInfo.cityId != 0) cityInfo else null
            contentView?.findViewById<TextView>(R.id.address)?.text =
                    AppendTagInfoUtil.dropAddressInfo(selectCityInfo?.firstCityName)
            requestHomeData()
        }
    }
}
