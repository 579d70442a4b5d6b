/*
 * Shows a paged list of diary entries for the order passed in the intent, with pull-to-refresh and
 * loading on scroll to the end. Paging uses a cursor: pageId is null for the first page and
 * afterwards holds the logId of the last loaded entry. A refresh, the first load and a successful
 * return from the edit screen all reset the cursor and reload. When the userId extra matches the
 * cached signed-in user, the title bar gets a button that opens the editor for this order.
 */
package com.zalrevo.userend.main.manager.diary

import android.app.Activity
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.api.OrderService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class DiaryListActivity : BaseActivity() {

    override fun init() {
        setContentView(R.layout.act_diary_list)

        // Turns off the base class's own immersion handling and sets up the status bar here before
        // super.init() runs.
        isUseImmersion = false
        immersionBar = ImmersionBar.with(this)
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.orange).init()

        super.init()
    }

    private var pageId: Int? = null
    private val adapter = DiaryListAdapter()
    /**
     * Both extras default to 0 when missing, and lazy defers reading them until first use.
     */
    private val orderId by lazy { intent.getIntExtra("orderId", 0) }
    @get:JvmName("userIdExtra") private val userId by lazy { intent.getIntExtra("userId", 0) }
    /**
     * Sent unchanged with every request; nothing in this class changes it.
     */
    private var sort = 1

    override fun initView() {
        titleHolder = TitleHolder.initSimpleTitle(this, "装修日记")
        if (userId == UserCache.getInstance().entry.userId) {
            //发布
            titleHolder.initBtns(R.string.issue, View.OnClickListener {
                // Request code 10 is matched in onActivityResult to reload the list after a diary
                // is posted.
                startActivityForResult(Intent(this, EditDiaryActivity::class.java).putExtra("orderId", orderId), 10)
            })
            titleHolder.rightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.manage5_icon_release, 0)
        }
    }

    override fun initAction() {
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(findViewById(R.id.recycler))
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            requestList()
        }, findViewById(R.id.recycler))
        adapter.setEmptyView(R.layout.item_empty_list)

        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            pageId = null
            requestList()
        }
        requestList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            pageId = null
            requestList()
        }
    }

    private fun requestList() {
        RetrofitManager.retrofit.create(OrderService::class.java)
            .renovateDiaryList(null, orderId, sort, pageId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // The refresh spinner is stopped on success and failure alike.
                findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                // A null cursor means a first load or a refresh, so the data replaces the whole
                // list.
                if (pageId == null) {
                    adapter.setNewData(it)
                } else {
                    if (it != null && !it.isEmpty()) {
                        adapter.loadMoreComplete()
                        adapter.addData(it)
                    } else {
                        adapter.loadMoreEnd()
                    }
                }

                if (it != null && !it.isEmpty()) {
                    // For example, if the last item has logId 57, the next load-more sends 57 as
                    // pageId. An empty page leaves the cursor unchanged.
                    pageId = it.last().logId
                }
            }, Consumer {
                findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                // Only a load-more has a footer to mark as failed; a failed first load just
                // reports the error.
                if (pageId != null) {
                    adapter.loadMoreFail()
                }
                NetworkError.error(this, it)
            })
    }
}
