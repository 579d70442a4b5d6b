/*
 * Shows a paginated list of renovation orders for the cached user and refreshes it whenever the
 * filters, a pull-to-refresh or a returning new-order screen ask for it. All loading goes through
 * requestList, which reads the shared fields timeData (month), sort (status tag) and pageNo; every
 * caller resets pageNo to 1 first, so a fresh first page replaces the list. Filter panels are
 * driven by a SelectItemView that calls back into this fragment through SelectViewInterface. Group
 * chat conversations arriving by event are collected and passed to the adapter whenever the
 * fragment is visible.
 */
package com.zalrevo.userend.main.manager.business

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.api.OrderService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.app.event.NewMessageEvent
import com.zalrevo.userend.main.data.RenovateOrder
import com.zalrevo.userend.main.manager.ManagerListAdapter
import com.zalrevo.userend.main.manager.PlaceOrderActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import com.zalrevo.userend.views.SelectItemView
import com.zalrevo.userend.main.views.SelectSimpleData
import com.zalrevo.userend.main.views.SelectViewInterface
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements SelectViewInterface so selectView can fetch panel content (getContentViewData,
 * refreshContentView) and report a chosen value back through refreshViewData.
 */
@SuppressLint("SimpleDateFormat")
class HomeMangerListFragment : BaseFragment(), SelectViewInterface {

    override fun setLayoutId(): Int {
        return R.layout.fgt_home_manager_list
    }

    override fun initView() {
        super.initView()
        TitleHolder.initSimpleTitle(_mActivity, contentView, R.string.renovate_manager)
                .initBtns(R.string.new_order, object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Request code 10 is matched in onActivityResult, which reloads the first
                        // page only when the new-order screen returns RESULT_OK.
                        startActivityForResult(Intent(_mActivity, PlaceOrderActivity::class.java), 10)
                    }
                })
    }

    /**
     * Turns the picked date into the month string sent as timeData; a day in the third month of
     * year Y becomes "Y-03".
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM")
    var timeView: TimePickerView? = null
    private var adapter: ManagerListAdapter? = null
    /**
     * Next page to request; 1 means the response replaces the whole list instead of being
     * appended.
     */
    private var pageNo = 1
    /**
     * Request tag of the chosen status; the starting value 2 matches the first sortList entry.
     */
    private var sort = 2
    private var timeData: String? = null
    private var disposable: Disposable? = null
    /**
     * Status options shown in the sort panel; each requestTag must parse as an Int in
     * refreshViewData.
     */
    private val sortList = arrayListOf(SelectSimpleData("装修中", "2"),
            SelectSimpleData("已完成", "3"),
            SelectSimpleData("全部工地", "4"))
    /**
     * Lazy, so it is built on first use, after the fragment's view exists, because it is given
     * that view.
     */
    private val selectView: SelectItemView by lazy {
        SelectItemView(this, _mActivity, view)
    }

    private fun initTimePickerView() {
        val pvOptions = PickerOptions(PickerOptions.TYPE_PICKER_TIME)
        pvOptions.context = _mActivity
        pvOptions.isDialog = false
        // Only the year and month wheels are shown, matching the yyyy-MM format used for timeData.
        pvOptions.type = booleanArrayOf(true, true, false, false, false, false)
        val instance = Calendar.getInstance()
        // Calendar months are zero-based and day 0 rolls back one day, so the earliest selectable
        // day is the last day of January of that year.
        instance.set(2017, 1, 0)
        pvOptions.startDate = instance
        pvOptions.endDate = Calendar.getInstance()
        pvOptions.date = Calendar.getInstance()
        // With isDialog false the picker is drawn inside this frame, which needs the view to
        // exist; it is only built from refreshContentView, after layout.
        pvOptions.decorView = view!!.findViewById(R.id.item_content_00) as FrameLayout
        pvOptions.layoutRes = R.layout.item_select_time
        pvOptions.customListener = object : CustomListener {
            override fun customLayout(view: View) {
                view.findViewById<View>(R.id.cancel_btn).setOnClickListener {
                    selectView.animatedView(false)
                }
                view.findViewById<View>(R.id.determine_btn).setOnClickListener {
                    selectView.animatedView(false)
                    // Makes the picker report its current wheel date through timeSelectListener,
                    // which applies the month filter.
                    timeView?.returnData()
                }
                view.findViewById<View>(R.id.all_time).setOnClickListener {
                    selectView.animatedView(false)
                    // Index 0 with null clears the month filter; the header then falls back to the
                    // all-time label.
                    refreshViewData(0, null)
                }
            }
        }
        pvOptions.timeSelectListener = object : OnTimeSelectListener {

            override fun onTimeSelect(date: Date?, v: View?) {
                selectView.animatedView(false)
                refreshViewData(0, simpleDateFormat.format(date))
            }
        }
        timeView = TimePickerView(pvOptions)
        timeView?.show(false)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        val view = view ?: return
        view.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(_mActivity)
        adapter = ManagerListAdapter()
        adapter?.bindToRecyclerView(view.findViewById(R.id.recycler))
        adapter?.setEmptyView(R.layout.item_empty_project_list, view.findViewById(R.id.recycler) as RecyclerView)
        adapter?.setOnItemClickListener { _, _, position ->
            try {
                startToHome(adapter?.getItem(position))
            } catch (e: Exception) {
            }
        }
        // Pull-to-refresh restarts from the first page with the current filters.
        view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).apply {
            setOnRefreshListener {
                pageNo = 1
                requestList()
            }
        }
        contentView?.findViewById<View>(R.id.back)?.setOnClickListener {
            pop()
        }
        contentView?.findViewById<View>(R.id.new_renovate_project)?.setOnClickListener {
            startActivityForResult(Intent(_mActivity, PlaceOrderActivity::class.java), 10)
        }
        // Initial load shows the spinner up front; both requestList callbacks clear it.
        view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).apply {
            isRefreshing = true
            requestList()
        }
        selectView.initView()
        registerEvent()
    }

    override fun requestContentViewData(index: Int) {

    }

    /**
     * Both panels receive sortList whatever the index; the time panel ignores it and builds a
     * picker instead.
     */
    override fun getContentViewData(index: Int): Any? {
        return sortList
    }

    @SuppressLint("CheckResult")
    private fun requestList() {
        // Only the latest subscription is kept, and onDestroy disposes it so a late response does
        // not reach the callbacks; a null timeData sends no month.
        disposable = RetrofitManager.getRetrofit().create(OrderService::class.java)
                .orderList(UserCache.getInstance().entry.userId, timeData, sort, pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.apply {
                        isRefreshing = false
                    }
                    // Later pages are appended or end load-more when empty; page 1 replaces the
                    // data, including with an empty result.
                    if (pageNo > 1) {
                        if (it.isNullOrEmpty()) {
                            adapter?.loadMoreEnd()
                        } else {
                            adapter?.loadMoreComplete()
                            adapter?.addData(it)
                        }
                    } else {
                        adapter?.setNewData(it)
                    }
                    // The page number advances only after a non-empty page, so an empty response
                    // leaves it at the same page for the next request.
                    if (!it.isNullOrEmpty()) {
                        pageNo += 1
                    }
                    contentView?.findViewById<View>(R.id.empty_cover)?.apply {
                        // The cover follows the adapter's rows after this response, not the size
                        // of the response.
                        visibility = if (adapter?.data?.isEmpty() == true) View.VISIBLE else View.GONE
                    }
                }, Consumer {
                    view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.apply {
                        isRefreshing = false
                    }
                    // Load-more is marked failed only for later pages; a first-page failure just
                    // reports the error.
                    if (pageNo > 1) {
                        adapter?.loadMoreFail()
                    }
                    NetworkError.error(_mActivity, it)
                })
    }

    private fun startToHome(order: RenovateOrder?) {
        // A missing order or orderId opens the detail screen with id 0.
        startFragment(HomeManagerFragment.newInstance(order?.orderId ?: 0))
    }

    override fun initImmersionBar() {
        view?.findViewById<View>(R.id.status_bar)?.apply {
            ImmersionBar.with(this@HomeMangerListFragment).keyboardEnable(true).statusBarView(this).statusBarDarkFont(true, 0.16f).init()
        }
    }

    override fun refreshContentView(view: View?, index: Int, data: Any?) {
        // Index 1 fills the sort list; any other index builds a new time picker each time the
        // panel opens.
        if (index == 1) {
            selectView.refreshContentView(view as RecyclerView, index, data as List<Any>)
        } else {
            initTimePickerView()
        }
    }

    override fun refreshViewData(index: Int, data: Any?) {
        // Only index 0 changes the month, but sort is re-read from the panel's selection every
        // time, so either panel's change sends both current filters.
        if (index == 0) {
            timeData = data as String?
            view?.findViewById<TextView>(R.id.item_text_00)?.apply {
                text = timeData ?: "全部时间"
            }
        }
        selectView.selectItemDataList[1]?.let {
            sort = (it as SelectSimpleData).requestTag.toInt()
        }
        pageNo = 1
        requestList()
    }

    private var newMessageList: List<TIMMessage>? = null
    private var newConversationList = ArrayList<TIMConversation>()

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Applies conversations that arrived while the fragment was hidden.
        adapter?.notifyChatChange(newConversationList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            pageNo = 1
            requestList()
        }
    }

    override fun onDestroy() {
        // Disposed before super so the pending request stops before the fragment is torn down.
        disposable?.dispose()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(event: NewMessageEvent) {
        // Keeps one group conversation per peer from the event's messages; a null list yields
        // nothing.
        val tempList = (event.list ?: ArrayList()).map { it.conversation }.filter { it.type == TIMConversationType.Group }.distinctBy { it.peer }.toMutableList()
        // drop group conversations whose peer is already known
        val iterator = tempList.iterator()
        while (iterator.hasNext()) {
            val conversation = iterator.next()
            if (newConversationList.any { conversation.peer == it.peer }) {
                iterator.remove()
            }
        }
        // The list only grows, so it holds every distinct group peer seen since creation.
        newConversationList.addAll(tempList)
        newMessageList = event.list
        // When hidden, the update is deferred to onSupportVisible.
        if (isSupportVisible()) {
            adapter?.notifyChatChange(newConversationList)
        }
    }
}
