/*
 * Shows the current user's renovation demos as a two-column staggered grid, loaded one page at a
 * time from RenovateService. requestCase fetches the page named by pageNo. A pull-to-refresh
 * resets pageNo to 1 and reloads, while the adapter's load-more callback fetches the next page.
 * pageNo is shared between these paths and goes up only after a non-empty response. Tapping a card
 * opens RenovateDemoActivity for editing, and the title button opens UploadDemoActivity.
 */
package com.zalrevo.userend.main.manager.business.designer

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View

import com.zalrevo.userend.R
import com.zalrevo.userend.api.RenovateService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.preparation.demo.RenovateDemoActivity
import com.zalrevo.userend.main.user.collection.CollectionDemoAdapter
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_with_title_recycler.*

class RenovateDemoListActivity : BaseActivity() {

    private val adapter = CollectionDemoAdapter()
    // The page the next requestCase call asks for. It starts at 1, is reset to 1 on refresh, and
    // goes up after each non-empty result.
    private var pageNo = 1
    override fun init() {
        setContentView(R.layout.item_with_title_recycler)
        super.init()
    }
    override fun initAction() {

        titleHolder = TitleHolder.initSimpleTitle(this,"案例管理")
        titleHolder.initBtns(R.string.upload_demo, View.OnClickListener {
            startActivity(Intent(this@RenovateDemoListActivity,UploadDemoActivity::class.java))
        })

        // Two columns that scroll vertically.
        recycler.layoutManager = StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
        adapter.bindToRecyclerView(recycler)
        // Runs when the user nears the end of the list. pageNo already points past the last page
        // that returned items, so no extra increment is needed here.
        adapter.setOnLoadMoreListener({
            requestCase()
        },recycler)
        // Opens the tapped demo by its dcId, with edit set to true so it opens in editing mode.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this@RenovateDemoListActivity,RenovateDemoActivity::class.java)
                .putExtra("dcId",adapter.getItem(position)!!.dcId)
                .putExtra("edit",true))
        }
        adapter.setEmptyView(R.layout.item_empty_list)
        refresh_layout.setBackgroundColor(Color.WHITE)
        refresh_layout.setOnRefreshListener {
            pageNo=1
            requestCase()
        }
        // Shows the spinner for the first load, which starts right away with pageNo 1.
        refresh_layout.isRefreshing = true
        requestCase()
    }

    @SuppressLint("CheckResult")
    private fun requestCase(){
        RetrofitManager.retrofit.create(RenovateService::class.java)
            .renovateDemoList(searchContent =  null,userId = UserCache.getInstance().entry.userId,
                dciId = null,styleId = null,area = null,
                sort = 1,firstCityId = null,pageNo = pageNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                refresh_layout.isRefreshing = false
                // A pageNo above 1 means this is a load-more response. For example, after page 1
                // returns items, pageNo is 2, so this result is appended. A null or empty result
                // ends load-more.
                if(pageNo>1){
                    if(it.isNullOrEmpty()){
                        adapter.loadMoreEnd()
                    }else{
                        adapter.loadMoreComplete()
                        adapter.addData(it)
                    }
                }else{
                    // Page 1, from the first load or a refresh, replaces the whole list.
                    adapter.setNewData(it)
                }

                // Advances only when items arrived, so an empty page is not skipped and is
                // requested again next time.
                if(!it.isNullOrEmpty()){
                    pageNo++
                }

            },{
                refresh_layout.isRefreshing = false
                // The load-more state is marked failed only for later pages. A page-1 failure just
                // stops the spinner and reports the error.
                if(pageNo>1){
                    adapter.loadMoreFail()
                }
                NetworkError.error(this@RenovateDemoListActivity,it)
            })
    }

}
