/*
 * Shows a paged list of either the current user's own posts (requestType 0) or their collected
 * posts (any other value), with pull-to-refresh, load-more and, in the first mode, deletion.
 * initView sets up the adapter and listeners, then makes the first request through requestList,
 * which picks one of the two fetchers. Both fetchers share pageNo: refresh resets it to 1, and it
 * only goes up after a non-empty page arrives. Item clicks choose a screen by post type, and
 * answers with a parent id fetch that parent before opening it.
 */
package com.zalrevo.userend.main.user.post

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager

import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.MultiItem
import com.zalrevo.userend.main.data.Post
import com.zalrevo.userend.main.data.PostType
import com.zalrevo.userend.main.home.PostDetailAct
import com.zalrevo.userend.main.home.interlocution.InterlocutionAct
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_recycler.view.*

class PostListFragment : BaseFragment() {

    // Read lazily from the fragment arguments; missing arguments or a missing key give 0, which
    // selects the own-posts mode with deletion.
    private val requestType by lazy { arguments?.getInt("requestType") ?: 0 }
    // The next page to ask for. At 1 a response replaces the whole list; above 1 it is appended.
    private var pageNo = 1
    private lateinit var adapter: PostAndDemoAdapter

    override fun setLayoutId() = R.layout.item_recycler

    override fun initView() {
        super.initView()
        contentView?.run {
            recycler.layoutManager = LinearLayoutManager(_mActivity)
            adapter = PostAndDemoAdapter()
            adapter.bindToRecyclerView(recycler)
            // Routing: an ANSWER with a nonzero pId goes through startToAnswerPostAct, an ANSWER
            // whose pId is null or 0 opens InterlocutionAct with the whole post, and every other
            // type opens PostDetailAct by postId.
            adapter.setOnItemClickListener { adapter, view, position ->
                val post = this@PostListFragment.adapter.getItem(position)?.data as? Post
                post?.let {
                    if (it.postType == PostType.ANSWER) {
                        if (it.pId != null && it.pId != 0) {
                            startToAnswerPostAct(it)
                        } else {
                            startActivity(
                                Intent(_mActivity, InterlocutionAct::class.java)
                                    .putExtra("post", it)
                            )
                        }
                    } else {
                        startActivity(
                            Intent(_mActivity, PostDetailAct::class.java)
                                .putExtra("postId", it.postId)
                        )
                    }
                }
            }
            adapter.setOnLoadMoreListener({
                requestList()
            }, recycler)
            // Only the own-posts mode marks the adapter as a manager page and handles child
            // clicks, asking for confirmation before deleting.
            if (requestType == 0) {
                adapter.isMangerPage = true
                adapter.setOnItemChildClickListener { adapter, view, position ->
                    AlertDialog.Builder(_mActivity)
                        .setMessage("确定要删除？")
                        .setPositiveButton("确定") { _, _ ->
                            requestDeletePost(position)
                        }
                        .create()
                        .show()
                }
            }
            adapter.setEmptyView(R.layout.item_empty_list)
            // Setting pageNo back to 1 makes the next response replace the list instead of
            // appending to it.
            refresh_layout.setOnRefreshListener {
                pageNo = 1
                requestList()
            }
            // The spinner is turned on before the first request, and both handlers of each fetcher
            // turn it off.
            refresh_layout.isRefreshing = true
            requestList()
        }
    }

    @SuppressLint("CheckResult")
    private fun startToAnswerPostAct(post: Post) {
        // The caller has already checked that pId is not null or 0. The fetched parent post is
        // passed as interlocutionPost together with the answer's own postId, using request code
        // 10.
        RetrofitManager.retrofit.create(PostService::class.java)
            .getPostInfo(post.pId ?: 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                startActivityForResult(
                    Intent(_mActivity, PostDetailAct::class.java)
                        .putExtra("interlocutionPost", it)
                        .putExtra("postId", post.postId),
                    10
                )
            }, Consumer {
                NetworkError.error(_mActivity, it)
            })
    }

    private fun requestList() {
        if (requestType == 0) {
            requestMinePost()
        } else {
            requestCollectionPost()
        }
    }

    /**
     * 获取收藏的文章
     */
    @SuppressLint("CheckResult")
    private fun requestCollectionPost() {
        RetrofitManager.retrofit.create(UserService::class.java)
            .collectionPost(UserCache.getInstance().entry.userId, pageNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                contentView.refresh_layout.isRefreshing = false
                // Example: the first call has pageNo 1 and gets results, so setNewData runs and
                // pageNo becomes 2. A later load-more that returns nothing calls loadMoreEnd and
                // leaves pageNo at 2.
                if (pageNo > 1) {
                    if (it != null && it.isNotEmpty()) {
                        adapter.loadMoreComplete()
                        adapter.addData(adapter.mapPostList(it))
                    } else adapter.loadMoreEnd()
                } else adapter.setNewData(adapter.mapPostList(it))
                if (it != null && it.isNotEmpty()) pageNo++
            }, Consumer {
                contentView.refresh_layout.isRefreshing = false
                // loadMoreFail only applies to paging requests. Since pageNo is unchanged after an
                // error, a retry asks for the same page.
                if (pageNo > 1) adapter.loadMoreFail()
                NetworkError.error(_mActivity, it)
            })
    }

    /**
     * 获取我发布的帖子
     */
    @SuppressLint("CheckResult")
    private fun requestMinePost() {
        RetrofitManager.retrofit.create(PostService::class.java)
            .getMinePostList(UserCache.getInstance().entry.userId, null, pageNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                contentView.refresh_layout.isRefreshing = false
                if (pageNo > 1) {
                    if (it != null && it.isNotEmpty()) {
                        adapter.loadMoreComplete()
                        // View type 1 is for ANSWER posts whose pId is null or not positive, and 0
                        // is for all others. The same rule is used in the replace branch below.
                        adapter.addData(it.map { m ->
                            MultiItem(if (m.postType == PostType.ANSWER && (m.pId ?: 0) <= 0) 1 else 0, m)
                        })
                    } else adapter.loadMoreEnd()
                } else adapter.setNewData(it.map { m ->
                    MultiItem(
                        if (m.postType == PostType.ANSWER && (m.pId ?: 0) <= 0) 1 else 0,
                        m
                    )
                })
                if (it != null && it.isNotEmpty()) pageNo++
            }, Consumer {
                contentView.refresh_layout.isRefreshing = false
                if (pageNo > 1) adapter.loadMoreFail()
                NetworkError.error(_mActivity, it)
            })
    }

    /**
     * 删除帖子
     */
    @SuppressLint("CheckResult")
    private fun requestDeletePost(position: Int) {
        // The progress indicator is shown before the call and dismissed in both the success and
        // error handlers.
        showProgress(null)
        RetrofitManager.retrofit.create(PostService::class.java)
            .deletePost(
                UserCache.getInstance().entry.userId,
                (adapter.getItem(position)?.data as? Post)?.postId ?: 0
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                dismissProgress()
                // The row is removed locally by its dialog-time position rather than by reloading,
                // so pageNo is not changed.
                adapter.remove(position)
            }, Consumer {
                dismissProgress()
                NetworkError.error(_mActivity, it)
            })
    }
}
