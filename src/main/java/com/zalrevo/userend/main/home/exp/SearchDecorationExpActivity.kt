/*
 * Searches experience-type posts by the typed query and shows them in a one-column paged list.
 * Pressing the search key or pulling to refresh resets pageNo to 1 and calls requestList, while
 * scrolling to the end calls it with the current pageNo. requestList wraps each result in a
 * MultiItem of type 0, replaces the list on page 1 and appends it on later pages. Tapping an item
 * opens PostDetailAct with that post's postId.
 */
package com.zalrevo.userend.main.home.exp

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.main.data.MultiItem
import com.zalrevo.userend.main.data.Post
import com.zalrevo.userend.main.data.PostType
import com.zalrevo.userend.main.home.PostDetailAct
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_demo_search_list.*

class SearchDecorationExpActivity : BaseActivity() {
    private val adapter = DecorationExpAdapter()
    // The next page to request; a value of 1 makes the next response replace the list instead of
    // appending to it.
    private var pageNo: Int = 1
    override fun init() {
        setContentView(R.layout.act_demo_search_list)
        super.init()
    }

    override fun initAction() {
        ry_list.layoutManager = GridLayoutManager(this, 1)
        adapter.bindToRecyclerView(ry_list)
        // Each item's data is taken to be a Post; the cast and the !! throw for any other item.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this,PostDetailAct::class.java).putExtra("postId", (adapter.getItem(position)!!.data as Post).postId))
        }
        adapter.setOnLoadMoreListener({ requestList() }, ry_list)
        adapter.setEmptyView(R.layout.item_empty_list)
        sl_refresh.setOnRefreshListener { pageNo = 1;requestList() }
        clean_search.setOnClickListener {
            et_search.setText("")
            adapter.setNewData(null)
        }
        et_search.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                sl_refresh.isRefreshing = true
                pageNo = 1
                requestList()
            }
            // This returns true for every action, so the editor treats all IME actions as handled,
            // not only search.
            return@OnEditorActionListener true
        })
        back.setOnClickListener { onBackPressed() }
    }

    @SuppressLint("CheckResult")
    private fun requestList() {
        // A blank or whitespace-only query sends no request and only stops the refresh spinner.
        if (et_search.text.toString().trim().isEmpty()) {
            sl_refresh.isRefreshing = false
            return
        }
        RetrofitManager.retrofit.create(PostService::class.java)
                .getPostList(PostType.EXP, null, null, null, et_search.text.toString(), pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    sl_refresh.isRefreshing = false
                    if (pageNo > 1) {
                        if (result.isNullOrEmpty()) adapter.loadMoreEnd()
                        else {
                            adapter.loadMoreComplete()
                            adapter.addData(result.map { MultiItem(0, it) })
                        }
                    } else
                        adapter.setNewData(result.map { MultiItem(0, it) })
                    // Page 1 returning posts moves pageNo to 2, so the next load-more asks for
                    // page 2; an empty page leaves pageNo unchanged.
                    if (!result.isNullOrEmpty()) {
                        pageNo += 1
                    }

                }, {
                    sl_refresh.isRefreshing = false
                    // Only a failed load-more marks the footer as failed; a failure on page 1 just
                    // stops the spinner and reports the error.
                    if (pageNo > 1) adapter.loadMoreFail()
                    NetworkError.error(this, it)
                })
    }
}
