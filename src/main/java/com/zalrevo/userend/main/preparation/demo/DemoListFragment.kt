/*
 * Shows a paged list of renovation cases from RenovateService, filtered by a category id from the
 * host intent, a style, an area, a city and a sort value. Every filter change resets pageNo to 1,
 * shows the refresh spinner and calls requestDemoList. These changes come from the two sort
 * buttons, a grid pick in SelectItemView, or a city returned from ChoseCityActivity. Filter
 * options come from one CommonService.filterAndSort call into three lists: slot 0 is sort, 1 is
 * style and 2 is area. The same slot numbers index selectItemView.selectItemDataList, which
 * refreshViewData turns back into request parameters.
 */
package com.zalrevo.userend.main.preparation.demo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.zalrevo.userend.R
import com.zalrevo.userend.api.CommonService
import com.zalrevo.userend.api.RenovateService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.main.data.CityInfo
import com.zalrevo.userend.main.data.result.Filter
import com.zalrevo.userend.main.data.result.SortData
import com.zalrevo.userend.main.preparation.ChoseCityActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.AppendTagInfoUtil
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.views.SelectItemAdapter
import com.zalrevo.userend.views.SelectItemView
import com.zalrevo.userend.main.views.SelectViewInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fgt_demo_list.view.*

/**
 * 装修案例fragment
 */
class DemoListFragment : BaseFragment(),SelectViewInterface {

    //记录当前页
    var pageNo:Int=1
    //案例适配器
    internal lateinit var adapter: RenovateDemoAdapter
    //进来的风格
    private val dciId by lazy {
        // Read lazily from the host activity's intent; it is 0 when the extra is absent, and
        // requestDemoList then sends null instead of 0.
        _mActivity.intent.getIntExtra("dciId",0)
    }
    //排序
    internal var sort = 1
    //选中的城市信息
    private var selectCityInfo:CityInfo?=null
    //风格id
    private var styleId: Int? = null;
    //区域名称
    private var area: String? = null;
    //已选择item管理布局
    private val selectItemView by lazy {
        // Lazy so it is built only after the fragment's view exists; this fragment is passed in as
        // its SelectViewInterface.
        SelectItemView(this, _mActivity, view)
    }
    //排序数据
    private val sortList = ArrayList<SortData>()
    //风格数据
    private val styleList = ArrayList<Filter>()
    //区域数据
    private val areaList = ArrayList<Filter>()

    override fun setLayoutId(): Int = R.layout.fgt_demo_list



    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Start from page one so the first result replaces the adapter data rather than appending.
        pageNo=1

        //是否显示状态按钮
        contentView.ll_state_btn.visibility = if (arguments?.getBoolean("showBtn",true) != false){
            View.VISIBLE
        }else{
            View.GONE
        }
        //是否显示排序view
        contentView.ll_sort.visibility = if (arguments?.getBoolean("showBtn",true) != false){
            View.VISIBLE
        }else{
            View.GONE
        }

        //设置列表
        contentView.recycler.layoutManager=LinearLayoutManager(_mActivity)
        //初始化adapter
        adapter= RenovateDemoAdapter()
        //绑定列表并设置加载更多
        adapter.bindToRecyclerView(contentView.recycler)
        // Load-more reuses requestDemoList with the current pageNo, which the success handler has
        // already advanced past the last non-empty page.
        adapter.setOnLoadMoreListener({
            requestDemoList()
        },contentView.recycler)
        adapter.setOnItemClickListener { _, _, i ->
            startActivity(Intent(context,RenovateDemoActivity::class.java).putExtra("dcId", adapter.getItem(i)!!.dcId))
        }
        adapter.setEmptyView(R.layout.item_empty_list)

        //下拉刷新
        contentView.refresh_layout.setOnRefreshListener {
            // Pull-to-refresh restarts at page one, so the result goes through setNewData and
            // replaces the list.
            pageNo =1
            requestDemoList()
        }

        contentView.tv_sort_hot.setOnClickListener {
            // Hot and like toggle and exclude each other. For example, tapping an unselected hot
            // selects it, clears like and sets sort to 2; tapping it again sets sort back to 1.
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                contentView.tv_sort_like.isSelected = false
            }
            sort = if (it.isSelected) {
                2
            } else {
                1
            }
            pageNo = 1
            contentView.refresh_layout.isRefreshing = true
            requestDemoList()
        }
        contentView.tv_sort_like.setOnClickListener {
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                contentView.tv_sort_hot.isSelected = false
            }
            sort = if (it.isSelected) {
                3
            } else {
                1
            }
            pageNo = 1
            contentView.refresh_layout.isRefreshing = true
            requestDemoList()
        }

        contentView.tv_select_city.setOnClickListener {
            // Request code 10 is the one onActivityResult checks for.
            startActivityForResult(Intent(_mActivity, ChoseCityActivity::class.java),
                    10)
        }

        contentView.refresh_layout.isRefreshing=true
        requestDemoList()
        //可选条件view初始化
        selectItemView.initView()
    }

    /**
     * 请求案例列表
     */
    private fun requestDemoList(){
        // With no fragment view, nothing is requested; inside apply, refresh_layout resolves
        // against this view.
        view?.apply {
            RetrofitManager.retrofit.create(RenovateService::class.java)
                    .renovateDemoList(null, null, if (dciId==0)null else dciId,
                            styleId, area, sort, selectCityInfo?.firstCityId, pageNo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        refresh_layout.isRefreshing=false
                        // Beyond page one, a non-empty page is appended and an empty or null page
                        // ends load-more. Page one always replaces the data, even when the result
                        // is empty.
                        if (pageNo >1){
                            if (!it.isNullOrEmpty()){
                                adapter.loadMoreComplete()
                                adapter.addData(it)
                            }else{
                                adapter.loadMoreEnd()
                            }
                        }else{
                            adapter.setNewData(it)
                        }
                        // pageNo advances only on a non-empty page. For example, page 1 with items
                        // moves pageNo to 2 and the next load-more asks for page 2. An empty page
                        // 3 ends loading, and pageNo stays 3.
                        if (!it.isNullOrEmpty()){
                            pageNo++
                        }

                    },DemoListFragmentRequestDemoListErrorConsumer(this,this@DemoListFragment))
        }


    }
    /**
     * 获取已选择item view数据
     * @param index 索引
     * @return select item child view 的对应数据
     */
    override fun getContentViewData(index: Int): Any? {
        return when (index) {
            // An empty list is returned as null, the same as an unknown index.
            0 -> if (sortList.isNotEmpty()) sortList else null
            1 -> if (styleList.isNotEmpty()) styleList else null
            2 -> if (areaList.isNotEmpty()) areaList else null
            else -> null
        }
    }

    /**
     * 请求contentView 数据
     * @param index 索引
     */
    @SuppressLint("CheckResult")
    override fun requestContentViewData(index: Int) {
        showProgress(null)
        // The index is not used here: one call fills all three lists at once.
        RetrofitManager.retrofit.create(CommonService::class.java)
                .filterAndSort(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    //设置数据
                    it?.apply {
                        // Element 0 of filters holds the styles and element 1 the areas. A list is
                        // cleared and refilled only when its group is present, so otherwise the
                        // old contents stay.
                        filters?.apply {
                            //风格数据
                            if (count() > 0) {
                                styleList.clear()
                                styleList.addAll(this[0])
                            }
                            //区域数据
                            if (count() > 1) {
                                areaList.clear()
                                areaList.addAll(this[1])
                            }
                        }
                    }
                    it?.sortLists?.apply {
                        // Only the first sort group is used.
                        getOrNull(0)?.apply {
                            sortList.clear()
                            sortList.addAll(this)
                        }
                    }
                    // All three rows are refreshed whichever index was requested.
                    selectItemView.refreshRecyclerView(0)
                    selectItemView.refreshRecyclerView(1)
                    selectItemView.refreshRecyclerView(2)

                }) {
                    dismissProgress()
                    NetworkError.error(_mActivity, it)
                }

    }

    /**
     * 刷新contentView
     * @param view contentView view
     * @param index 索引
     * @param data contentView 对应的数据
     */
    override fun refreshContentView(view: View?, index: Int, data: Any?) {
        (view as RecyclerView).apply {
            // The area grid uses 3 columns; sort and style use 4.
            val columnRow = if (index == 2) {
                3
            } else {
                4
            }
            layoutManager = GridLayoutManager(_mActivity, columnRow)
            val selectAdapter = SelectItemAdapter(R.layout.item_select_view_grid)
            selectAdapter.run {
                bindToRecyclerView(view)
                // as? yields null when data is not a List, leaving the grid empty.
                setNewData(data as? List<Any>)
                setOnItemClickListener { _, _, position ->
                    selectItem(position)
                    // The item's string form becomes the selected label, and the item itself is
                    // stored in its slot; refreshViewData then rebuilds the request parameters.
                    selectItemView.selectItem("${getItem(position)}", index)
                    selectItemView.selectItemDataList[index] = getItem(position)
                    //刷新当前view数据
                    refreshViewData(index, getItem(position))
                }
            }
        }
    }

    /**
     * 刷新当前view数据
     * @param index 索引
     * @param data 相关的数据
     */
    override fun refreshViewData(index: Int, data: Any?) {
        // All three slots are reread on every pick, not just the changed one. Slot 0 must hold
        // SortData and slots 1 and 2 Filter, or the cast throws.
        selectItemView.selectItemDataList[0]?.apply {
            sort = (this as SortData).param
        }
        selectItemView.selectItemDataList[1]?.apply {
            // A null param becomes "0", and text that does not parse falls back to 0. For example,
            // "12" gives 12 and "abc" gives 0.
            styleId = try {
                ((this as Filter).param ?: "0").toInt()
            } catch (e: Exception) {
                0
            }
        }
        selectItemView.selectItemDataList[2]?.apply {
            area = (this as Filter).param
        }
        pageNo = 1
        contentView.refresh_layout.isRefreshing = true
        requestDemoList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 10 with RESULT_OK and a non-null intent is handled.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            data.getParcelableExtra<CityInfo>("cityInfo")?.apply {
                // Picking the same city id again changes nothing. Id 0 clears the selection, so
                // firstCityId is then sent as null.
                if (cityId != selectCityInfo?.cityId) {
                    selectCityInfo = if (cityId == 0) {
                        null
                    } else {
                        this
                    }
                    // The label comes from firstCityName; it is passed as null when the city was
                    // cleared.
                    contentView?.tv_select_city?.text = AppendTagInfoUtil.dropAddressInfo(selectCityInfo?.firstCityName)
                    pageNo = 1
                    contentView.refresh_layout.isRefreshing = true
                    requestDemoList()
                }
            }
        }
    }

}
