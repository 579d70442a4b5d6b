/*
 * Searches ANSWER posts by the text typed in et_search and shows the matches page by page. The
 * search key, pull-to-refresh and load-more all call requestList with the shared pageNo. Search
 * and refresh reset pageNo to 1 first, while load-more keeps it. The query is read from the field
 * each time a request is made, so a load-more after editing the text pages through the new query.
 * Results are marked ANSWER and wrapped by mapPostList before they reach the adapter, and a tap
 * opens PostDetailAct with that post's id.
 */
package com.zalrevo.userend.main.home.interlocution

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.widget.ImageView

import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.main.data.Post
import com.zalrevo.userend.main.data.PostType
import com.zalrevo.userend.main.home.PostDetailAct
import com.zalrevo.userend.main.user.post.PostAndDemoAdapter
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchInterlocutionActivity : BaseActivity() {
    private val adapter = PostAndDemoAdapter()
    private var pageNo = 1
    override fun init() {
        setContentView(R.layout.act_demo_search_list)
        super.init()
    }

    override fun initAction() {
        // A grid with a span count of 1 lays the results out as a single column.
        findViewById<RecyclerView>(R.id.ry_list).layoutManager = GridLayoutManager(this, 1)
        adapter.bindToRecyclerView(findViewById(R.id.ry_list))
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this, PostDetailAct::class.java)
                    .putExtra("postId", (adapter.getItem(position)!!.data as Post).postId))
        }
        adapter.setOnLoadMoreListener({
            requestList()
        }, findViewById(R.id.ry_list))
        adapter.setEmptyView(R.layout.item_empty_list)
        findViewById<SwipeRefreshLayout>(R.id.sl_refresh).setOnRefreshListener {
            pageNo = 1
            requestList()
        }

        findViewById<ImageView>(R.id.clean_search).setOnClickListener {
            findViewById<AppCompatEditText>(R.id.et_search).setText("")
            // Clears the query text and the shown results without sending a request.
            adapter.setNewData(null)
        }

        findViewById<AppCompatEditText>(R.id.et_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The spinner is turned on here by hand, because setting isRefreshing does not
                // call the refresh listener.
                findViewById<SwipeRefreshLayout>(R.id.sl_refresh).isRefreshing = true
                pageNo = 1
                requestList()
            }
            // Returning true for every action, not just search, consumes each editor action so the
            // keyboard's default handling does not run.
            true
        }
        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }
    }

    @SuppressLint("CheckResult")
    private fun requestList() {
        // The query is read from et_search at request time, and the first four filters are left
        // null.
        RetrofitManager.retrofit.create(PostService::class.java).getPostList(PostType.ANSWER, null, null, null, findViewById<AppCompatEditText>(R.id.et_search).text.toString(), pageNo)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    findViewById<SwipeRefreshLayout>(R.id.sl_refresh).isRefreshing = false
                    // Each returned post is tagged ANSWER before mapPostList wraps it for the
                    // adapter.
                    it.forEach { post -> post.postType = PostType.ANSWER }
                    // Above page 1 this is a load-more call: results are appended, or an empty
                    // page ends loading more.
                    if (pageNo > 1) {
                        if (!it.isNullOrEmpty()) {
                            adapter.loadMoreComplete()
                            adapter.addData(adapter.mapPostList(it))
                        } else {
                            adapter.loadMoreEnd()
                        }
                    } else {
                        adapter.setNewData(adapter.mapPostList(it))
                    }
                    // pageNo only moves forward on a non-empty page, so a retry after an empty
                    // page asks for the same page again.
                    if (!(it.isNullOrEmpty())) {
                        pageNo++
                    }
                }, {
                    findViewById<SwipeRefreshLayout>(R.id.sl_refresh).isRefreshing = false
                    // A failed first page keeps the current list, and only load-more gets the
                    // failed footer state. pageNo is left unchanged either way.
                    if (pageNo > 1) {
                        adapter.loadMoreFail()
                    }
                    NetworkError.error(this, it)
                })
    }


}
