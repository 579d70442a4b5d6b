/*
 * Shows a paged list of experience posts, filtered by a type tab, and can switch the layout of
 * every row between two item types. initView builds the adapter and listeners, then loads the
 * types, which become the tabs. Selecting a tab sets selectType, resets pageNo and calls
 * requestRefresh. Pull-to-refresh and load-more call requestRefresh too, and they share pageNo.
 * onActivityResult patches a post that a detail screen edited, and changePostList swaps the row
 * layout.
 */
package com.zalrevo.userend.main.home.exp

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.event.PostListTypeChangeEvent
import com.zalrevo.userend.main.data.ExperienceType
import com.zalrevo.userend.main.data.MultiItem
import com.zalrevo.userend.main.data.Post
import com.zalrevo.userend.main.data.PostType
import com.zalrevo.userend.main.home.PostDetailAct
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fgt_decoration_experience.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DecorationExpFgt : BaseFragment() {

    private lateinit var adapter: DecorationExpAdapter
    /**
     * Always 0 or 1, and it is stamped on every MultiItem built from a response.
     */
    private var itemType = 0

    override fun setLayoutId(): Int {
        return R.layout.fgt_decoration_experience
    }

    override fun initView() {
        adapter = DecorationExpAdapter()
        contentView.rv_recycler.adapter = adapter
        // Load-more reuses the current pageNo, which was already advanced after the last non-empty
        // page.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            requestRefresh()
        }, contentView.rv_recycler)
        // Request code 10 is the one onActivityResult checks for.
        adapter.setOnItemClickListener { _, _, position ->
            startActivityForResult(
                Intent(_mActivity, PostDetailAct::class.java).putExtra(
                    "postId",
                    (adapter.getItem(position)!!.data as Post).postId
                ), 10
            )
        }

        adapter.setEmptyView(R.layout.item_empty_list, contentView.rv_recycler)

        contentView.tv_search_post.setOnClickListener {
            startActivity(
                Intent(
                    _mActivity, SearchDecorationExpActivity::class.java
                )
            )
        }

        contentView.sl_refresh.setOnRefreshListener {
            // Resetting to page 1 makes the response replace the list instead of appending to it.
            pageNo = 1
            requestRefresh()
        }
        contentView.tl_view.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tabs are added in typeList order, so the tab position maps to a type. A missing
                // list or index gives null, and requestRefresh then does nothing.
                selectType = typeList?.getOrNull(tab.position)?.expTypeId
                pageNo = 1
                contentView.sl_refresh.isRefreshing = true
                requestRefresh()
            }

        })
        requestTypes()
        registerEvent()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            val post = data.getParcelableExtra<Post>("post")
            // Posts are matched by postId. The adapter position is shifted by the header count
            // because adapter positions include headers.
            val pos: Int = adapter.data.indexOfFirst { (it?.data as? Post)?.postId == post.postId }
            if (pos >= 0) {
                adapter.notifyItemChanged(pos + adapter.headerLayoutCount, post)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun requestRefresh() {
        // Until the types arrive, no type is selected, so the spinner is stopped and no request is
        // sent.
        if (selectType == null) {
            contentView.sl_refresh.isRefreshing = false
            return
        }
        RetrofitManager.retrofit.create(PostService::class.java)
            .getPostList(
                PostType.EXP, selectType, null, null, null, pageNo
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { postList ->
                    contentView.sl_refresh.isRefreshing = false
                    // A page above 1 means a load-more. An empty page marks the end of the list.
                    if (pageNo > 1) {
                        if (postList != null && !postList.isEmpty()) {
                            adapter.loadMoreComplete()
                            adapter.addData(postList.map { MultiItem(itemType, it) })
                        } else {
                            adapter.loadMoreEnd()
                        }
                    } else {
                        // The first page replaces whatever the adapter held.
                        adapter.setNewData(postList.map { MultiItem(itemType, it) })
                    }
                    // pageNo advances only when posts came back. For example, page 1 with 10 posts
                    // sets pageNo to 2 for the next load-more. An empty page leaves pageNo as it
                    // is.
                    if (postList != null && !postList.isEmpty()) {
                        ++pageNo
                    }
                }
            ) {
                contentView.sl_refresh.isRefreshing = false
                // Only load-more has a footer state to mark as failed.
                if (pageNo > 1) {
                    adapter.loadMoreFail()
                }
                NetworkError.error(_mActivity, it)
            }
    }

    private var typeList: List<ExperienceType>? = null
    private var selectType: Int? = null
    private var pageNo = 1

    @SuppressLint("CheckResult")
    private fun requestTypes() {
        showProgress(null)
        RetrofitManager.retrofit.create(PostService::class.java).getExperienceType()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    dismissProgress()
                    // Stored so that tab positions can be turned back into expTypeId values.
                    this.typeList = result
                    // TabLayout selects the first tab added when none is selected, so
                    // onTabSelected fires and loads page 1.
                    result?.forEach {
                        contentView.tl_view.addTab(contentView.tl_view.newTab().setText(it.typeName ?: ""))
                    }
                }
            ) {
                dismissProgress()
                NetworkError.error(_mActivity, it)
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changePostList(event: PostListTypeChangeEvent) {
        // Only events for postPage 0 affect this list.
        if (event.postPage == 0) {
            // Toggles between 0 and 1.
            itemType = (itemType + 1) % 2
            adapter.data.forEach {
                it.item = itemType
            }
            // Setting the same list again makes every row rebind with its new item type.
            adapter.setNewData(adapter.data)
        }
    }
}
