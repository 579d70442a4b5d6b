/*
 * Shows a paged list of users and lets each row be followed or unfollowed. The "requestType"
 * argument picks the list: users the current user follows, or the user's fans. initView wires the
 * recycler, adapter listeners and refresh layout, then starts the first load. requestList sends
 * each load to one of two list requests, and both share pageId as a cursor: a refresh clears it so
 * the response replaces the data, while load-more responses append rows and move the cursor on.
 * The follow and unfollow requests change the tapped row's followIs and redraw only that row.
 */
package com.zalrevo.userend.main.user.attention

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.user.detail.UserDetailActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserListFragment : BaseFragment() {


    /**
     * Paging cursor: null asks for the first page, whose response replaces the list; otherwise it
     * holds the ufId of the last loaded item.
     */
    private var pageId: Int? = null

    private lateinit var adapter: AttentionUserAdapter

    /**
     * Read once on first use; with no arguments or no such key it falls back to 0, which selects
     * the followed-users list, and any other value selects fans.
     */
    private val requestType by lazy { //进入关注类型
        arguments?.getInt("requestType") ?: 0
    }

    override fun setLayoutId() = R.layout.item_recycler


    override fun initView() {
        super.initView()
        contentView?.apply {
            val recycler = findViewById<RecyclerView>(R.id.recycler)
            recycler.layoutManager = LinearLayoutManager(_mActivity)
            adapter = AttentionUserAdapter()
            adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler))
            // In the followed list the other user's id sits in followUserId, in the fans list in
            // userId, so the detail screen receives the id of the user shown in the row.
            adapter.setOnItemClickListener { _, _, position ->
                startActivity(
                    Intent(_mActivity, UserDetailActivity::class.java)
                        .putExtra(
                            "userId", if (requestType == 0) {
                                adapter.getItem(position)!!.followUserId
                            } else {
                                adapter.getItem(position)!!.userId
                            }
                        )
                )
            }
            // The child view's selected state is taken as "already followed", so a selected view
            // triggers an unfollow and an unselected one a follow.
            adapter.setOnItemChildClickListener { _, view, position ->
                val currentId = if (requestType == 0) {
                    adapter.getItem(position)!!.followUserId
                } else {
                    adapter.getItem(position)!!.userId
                }
                //判断是否关注
                if (view.isSelected) {
                    requestCancelAttention(position, currentId)
                } else {
                    requestAttention(position, currentId)
                }
            }
            // Load-more reuses requestList with the current non-null pageId, so the response is
            // appended rather than replacing the list.
            adapter.setOnLoadMoreListener({
                requestList()
            }, findViewById(R.id.recycler))
            adapter.setEmptyView(R.layout.item_empty_list)
            // Clearing the cursor first makes the next response go through setNewData instead of
            // addData.
            findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
                pageId = null
                requestList()
            }
            // Both the success and error handlers of each list request turn this spinner off
            // again.
            findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
            requestList()
        }
    }

    private fun requestList() {
        if (requestType == 0) {
            requestAttentionUser()
        } else {
            requestFansUser()
        }

    }

    //请求我关注的用户
    @SuppressLint("CheckResult")
    private fun requestAttentionUser() {
        RetrofitManager.retrofit.create(UserService::class.java)
            .attentionUserList(
                UserCache.getInstance().entry.userId,
                pageId
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Every user in the followed list is followed by the current user, so each entry
                // is marked followIs = 1 before it is shown.
                it.forEach { linkMan -> linkMan.followIs = 1 }
                contentView!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                // On the first page an empty result still replaces the data; on later pages an
                // empty result ends paging through loadMoreEnd.
                if (pageId != null) {
                    if (it.isNotEmpty()) {
                        adapter.loadMoreComplete()
                        adapter.addData(it)
                    } else {
                        adapter.loadMoreEnd()
                    }
                } else {
                    adapter.setNewData(it)
                }
                // Example: a page whose last item has ufId 57 makes the next load-more send 57. An
                // empty page leaves the cursor unchanged.
                if (it.isNotEmpty()) {
                    pageId = it.last().ufId
                }

            }, {
                contentView!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                // loadMoreFail is called only while paging; a failed first load just stops the
                // spinner and reports the error.
                if (pageId != null) {
                    adapter.loadMoreFail()
                }
                NetworkError.error(_mActivity, it)
            })
    }

    //请求我的粉丝
    @SuppressLint("CheckResult")
    private fun requestFansUser() {
        RetrofitManager.retrofit.create(UserService::class.java)
            .fansUserList(
                UserCache.getInstance().entry.userId,
                pageId
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Unlike the followed list, followIs is left as the server sent it, and the
                // response is checked for null before its size or last item is read.
                contentView!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                if (pageId != null) {
                    if (it != null && it.isNotEmpty()) {
                        adapter.loadMoreComplete()
                        adapter.addData(it)
                    } else {
                        adapter.loadMoreEnd()
                    }
                } else {
                    adapter.setNewData(it)
                }
                if (it != null && it.isNotEmpty()) {
                    pageId = it.last().ufId
                }

            }, {
                contentView!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                if (pageId != null) {
                    adapter.loadMoreFail()
                }
                NetworkError.error(_mActivity, it)
            })
    }

    //取消关注
    @SuppressLint("CheckResult")
    private fun requestCancelAttention(position: Int, id: Int) {
        showProgress(null)
        RetrofitManager.retrofit.create(UserService::class.java)
            .cancelAttention(
                UserCache.getInstance().entry.userId,
                id
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissProgress()
                val linkMan = adapter.getItem(position)!!
                linkMan.followIs = 0
                // Passing the item as a payload to notifyItemChanged redraws only this row with
                // its new follow state.
                adapter.notifyItemChanged(position, linkMan)//更新关注状态
                ToastUtils.showShort("取消关注")
            }, {
                dismissProgress()
                NetworkError.error(_mActivity, it)
            })
    }

    //关注
    @SuppressLint("CheckResult")
    private fun requestAttention(position: Int, id: Int) {
        showProgress(null)
        RetrofitManager.retrofit.create(UserService::class.java)
            .attentionUser(
                UserCache.getInstance().entry.userId,
                id
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissProgress()
                val linkMan = adapter.getItem(position)!!
                // Mirrors the unfollow path, but sets followIs to 1 once the server accepts the
                // follow.
                linkMan.followIs = 1
                adapter.notifyItemChanged(position, linkMan)//更新关注状态
                ToastUtils.showShort("关注用户")
            }, {
                dismissProgress()
                NetworkError.error(_mActivity, it)
            })
    }

}
