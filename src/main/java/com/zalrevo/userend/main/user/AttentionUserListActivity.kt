/*
 * Shows the current user's followed users as a vertical list with pull-to-refresh and load-more,
 * and opens a one-to-one chat through ImInit.navToChat when a row is tapped. Paging uses a cursor:
 * pageId is null for the first page, and after each non-empty response it becomes the ufId of the
 * last user received, which the next attentionUserList call sends. Pull-to-refresh clears the
 * cursor and reloads. The initial load shows the refresh spinner and goes through the same
 * requestUsers path.
 */
package com.zalrevo.userend.main.user

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.zalrevo.userend.R
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.main.cache.UserCache
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.timchat.ImInit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AttentionUserListActivity : BaseActivity() {

    private val adapter = AttentionUserAdapter()

    /**
     * Cursor for the next page; while it is null the next response replaces the list instead of
     * appending to it.
     */
    private var pageId: Int? = null

    private var disposable: Disposable? = null

    override fun init() {
        setContentView(R.layout.item_with_title_recycler)
        super.init()
    }

    override fun initAction() {
        TitleHolder.initSimpleTitle(this, "关注的人")

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)

        adapter.bindToRecyclerView(findViewById(R.id.recycler))
        adapter.setOnLoadMoreListener({ requestUsers() }, findViewById(R.id.recycler))
        adapter.setOnItemClickListener { _, _, position ->
            val conversationId = adapter.getItem(position)?.chatAccount ?: ""
            ImInit.navToChat(this, conversationId, TIMConversationType.C2C)
        }

        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            // Clearing the cursor here makes the success branch call setNewData rather than
            // addData, so a refresh replaces stale rows.
            pageId = null
            requestUsers()
        }

        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        requestUsers()
    }

    private fun requestUsers() {
        disposable = RetrofitManager.retrofit.create(UserService::class.java)
                .attentionUserList(UserCache.getInstance().entry.userId, pageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ users ->

                    findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false

                    // A non-null cursor means this response answers a load-more. Example: a first
                    // page whose last ufId is 57 sets pageId to 57, the next scroll sends 57, and
                    // an empty reply calls loadMoreEnd and leaves pageId at 57.
                    if (pageId != null) {
                        if (users != null && !users.isEmpty()) {

                            adapter.loadMoreComplete()
                            adapter.addData(users)
                        } else {
                            adapter.loadMoreEnd()
                        }
                    } else {
                        adapter.setNewData(users)
                    }

                    // An empty or null page leaves the cursor unchanged, so the same cursor is
                    // sent again on the next request.
                    if (users != null && !users.isEmpty()) {
                        pageId = users.last().ufId
                    }

                }, {
                    findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false

                    // A failed first load only stops the spinner, and the load-more footer is
                    // reset only while paging is under way.
                    if (pageId != null) {
                        adapter.loadMoreFail()
                    }

                    NetworkError.error(this, it)
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the most recent subscription so its callbacks no longer run against this
        // destroyed activity.
        disposable?.dispose()
    }
}
