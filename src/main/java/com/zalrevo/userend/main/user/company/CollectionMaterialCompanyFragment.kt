/*
 * Lists the user's collected material merchants page by page, with pull-to-refresh and load-more
 * at the end of the list. onLazyInitView wires the list, the listeners and a first request. Every
 * load goes through requestCollection, which fetches page pageNo on an io thread and applies the
 * result on the main thread. pageNo is the only paging state: refresh resets it to 1, and each
 * non-empty response moves it forward.
 */
package com.zalrevo.userend.main.user.company

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.main.cache.UserCache
import com.zalrevo.userend.main.mall.store.MallCompanyInfoActivity
import com.zalrevo.userend.main.mall.storelist.StoreListAdapter
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.item_recycler.view.*

class CollectionMaterialCompanyFragment : BaseFragment() {

    // Next page to fetch, starting at 1. Only a refresh lowers it.
    private var pageNo = 1
    private lateinit var adapter: StoreListAdapter


    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        contentView.recycler.layoutManager = LinearLayoutManager(activity)
        adapter = StoreListAdapter()
        adapter.bindToRecyclerView(contentView.recycler)
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { requestCollection() }, contentView.recycler)
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Reads the item through the fragment's typed adapter field, not the listener's
                // parameter, so dmsiId is reachable. A missing item passes a null extra.
                startActivity(Intent(_mActivity, MallCompanyInfoActivity::class.java).putExtra("dmsiId", this@CollectionMaterialCompanyFragment.adapter.getItem(position)?.dmsiId))
            }
        })
        contentView.refresh_layout.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                pageNo = 1
                requestCollection()
            }
        })
        // The spinner is shown by hand because this first load does not come from a swipe.
        contentView.refresh_layout.isRefreshing = true
        requestCollection()
    }

    private fun requestCollection() {
        RetrofitManager.retrofit.create(UserService::class.java)
                .collectionMaterialCompany(UserCache.getInstance().entry.userId, pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    contentView.refresh_layout.isRefreshing = false
                    // Pages past the first are appended. An empty or null page marks the end, so
                    // the footer stops asking for more.
                    if (pageNo > 1) {//加载更多
                        if (it.isNullOrEmpty()) {
                            adapter.loadMoreEnd()
                        } else {
                            adapter.loadMoreComplete()
                            adapter.addData(it)
                        }
                    } else {
                        // Page 1 replaces the whole list, which also clears old rows after a
                        // refresh.
                        adapter.setNewData(it)
                    }
                    // Example: page 1 returns 10 rows, so pageNo becomes 2. If page 2 then comes
                    // back empty, pageNo stays 2.
                    if (!it.isNullOrEmpty()) pageNo++
                }, Consumer {
                    contentView.refresh_layout.isRefreshing = false
                    if (pageNo > 1) {
                        // pageNo is left unchanged, so a retry from the footer asks for the same
                        // page again.
                        adapter.loadMoreFail()
                    }
                    NetworkError.error(_mActivity, it)
                })

    }

    override fun setLayoutId(): Int = R.layout.item_recycler


    override fun initImmersionBar() {
    }

}
