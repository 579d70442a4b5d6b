/*
 * Shows a paged list of renovation diaries for the dciId carried in the host activity's intent,
 * set up and first loaded in onLazyInitView. Paging uses a cursor instead of page numbers: pageId
 * is null for the first page, and otherwise it holds the logId of the last row received, which
 * requestList sends as the key for the next page. The initial load, pull-to-refresh and load-more
 * all go through requestList, and refresh clears the cursor so its response replaces the list.
 * Tapping a row opens the diary list screen for that entry's orderId.
 */
package com.zalrevo.userend.main.preparation.infolist

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout

import com.zalrevo.userend.R
import com.zalrevo.userend.api.OrderService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.main.manager.diary.DiaryListActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

class DiaryListFragment : BaseFragment() {

    /**
     * Cursor for the next page: null requests the first page, otherwise this is the logId of the
     * last row shown.
     */
    private var pageId: Int? = null
    /**
     * Sort value sent with every request; nothing in this class changes it.
     */
    private var sort = 1
    /**
     * Read from the host activity's intent on first use; it is 0 when the extra is absent.
     */
    private val dciId by lazy {
        _mActivity.intent.getIntExtra("dciId", 0)
    }

    override fun setLayoutId() = R.layout.fgt_diary_list

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Clears the cursor so the first load replaces the list instead of appending to it.
        pageId = null
        adapter = DiaryListAdapter()
        adapter.bindToRecyclerView(contentView.findViewById(R.id.recycler))
        adapter.setOnLoadMoreListener(
                { requestList() },
                contentView.findViewById(R.id.recycler)
        )

        // The cast to Serializable? selects the Serializable overload of putExtra; a null orderId
        // is passed as null.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(
                    Intent(
                            _mActivity,
                            DiaryListActivity::class.java
                    ).putExtra("orderId", adapter.getItem(position)?.orderId as Serializable?)
            )
        }
        adapter.setEmptyView(
                R.layout.item_empty_list,
                contentView.findViewById(R.id.recycler)
        )
        contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                .setOnRefreshListener {
                    pageId = null
                    requestList()
                }
        // The spinner is shown by hand because the first load is not started by the refresh
        // gesture.
        contentView.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        requestList()
    }

    /**
     * Assigned in onLazyInitView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: DiaryListAdapter

    private fun requestList() {
        // The request is skipped when the fragment has no view, and the callbacks reach the
        // refresh layout through this captured view.
        view?.let { v ->
            RetrofitManager.retrofit
                    .create(OrderService::class.java)
                    .renovateDiaryList(dciId, orderId = null, sort = sort, pageId = pageId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { data ->
                                v.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing =
                                        false
                                // A non-null cursor marks a load-more response: non-empty pages
                                // are appended, and an empty or null page ends paging.
                                if (pageId != null) {
                                    if (data?.isNotEmpty() == true) {
                                        adapter.loadMoreComplete()
                                        adapter.addData(data)
                                    } else {
                                        adapter.loadMoreEnd()
                                    }
                                } else {
                                    adapter.setNewData(data)
                                }
                                if (data != null && data.isNotEmpty()) {
                                    // For example, a page whose last row has logId 57 makes the
                                    // next load-more send pageId 57. An empty page keeps the old
                                    // cursor.
                                    pageId = data.last().logId
                                }
                            }, {
                        v.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing =
                                false
                        // A failed first page only stops the spinner and reports the error; a
                        // failed load-more also marks load-more as failed in the adapter.
                        if (pageId != null) {
                            adapter.loadMoreFail()
                        }
                        NetworkError.error(_mActivity, it)
                    })
        }
    }

    override fun initImmersionBar() {

    }


}
