/*
 * Shows the current user's collected renovation cases in a two-column staggered grid with
 * pull-to-refresh and load-more, and opens RenovateDemoActivity with the tapped case's dcId.
 * Paging is numeric: pageNo starts at 1, is sent to collectionRenovateCase, and goes up by one
 * after each non-empty response. Pull-to-refresh resets pageNo to 1 and reloads through the same
 * requestCase path that the initial load uses.
 */
package com.zalrevo.userend.main.user

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import com.zalrevo.userend.R
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.main.cache.UserCache
import com.zalrevo.userend.main.preparation.RenovateDemoActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CollectionDemoActivity : BaseActivity() {

    private val adapter = CollectionDemoAdapter()

    /**
     * One-based number of the page to request next; at 1 the response replaces the list.
     */
    private var pageNo = 1

    private var disposable: Disposable? = null

    override fun init() {
        setContentView(R.layout.item_with_title_recycler)
        super.init()
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "收藏案例")

        findViewById<RecyclerView>(R.id.recycler).layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        adapter.bindToRecyclerView(findViewById(R.id.recycler))
        adapter.setOnLoadMoreListener({ requestCase() }, findViewById(R.id.recycler))
        // getItem is dereferenced with !!, so the tapped position must map to a loaded case.
        adapter.setOnItemClickListener { _, _, position ->

            startActivity(Intent(this, RenovateDemoActivity::class.java)
                    .putExtra("dcId", adapter.getItem(position)!!.dcId))
        }

        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            pageNo = 1
            requestCase()
        }

        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        requestCase()
    }

    private fun requestCase() {
        disposable = RetrofitManager.retrofit.create(UserService::class.java)
                .collectionRenovateCase(UserCache.getInstance().entry.userId, pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ cases ->

                    findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                    // A pageNo above 1 marks a load-more. Example: page 1 returns 10 cases, so
                    // pageNo becomes 2, scrolling then requests page 2, and an empty reply calls
                    // loadMoreEnd with pageNo left at 2.
                    if (pageNo > 1) {
                        if (cases != null && !cases.isEmpty()) {

                            adapter.loadMoreComplete()
                            adapter.addData(cases)
                        } else {
                            adapter.loadMoreEnd()
                        }
                    } else {
                        adapter.setNewData(cases)
                    }

                    // An empty or null page does not advance pageNo, so a later request asks for
                    // the same page again.
                    if (cases != null && !cases.isEmpty()) {
                        pageNo++
                    }

                }, {
                    findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false

                    // On failure pageNo is not advanced, and the footer shows the failure only
                    // while paging.
                    if (pageNo > 1) {
                        adapter.loadMoreFail()
                    }

                    NetworkError.error(this, it)
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the latest request so its callbacks stop after the activity is destroyed.
        disposable?.dispose()
    }
}
