/*
 * Shows company certificate images in a two-column staggered grid, seeded from a string list
 * passed in the intent. Pull-to-refresh, or an empty passed list, fetches images for the company
 * id off the main thread. The adapter converts the response and replaces the grid data. Both
 * success and failure stop the refresh spinner.
 */
package com.zalrevo.userend.main.preparation.company

import android.support.v7.widget.StaggeredGridLayoutManager
import com.zalrevo.userend.R
import com.zalrevo.userend.api.CommonService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.main.manager.RenovateIconAdapter
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_company_certificate_list.*

class CompanyCertificateActivity: BaseActivity() {

    private val adapter = RenovateIconAdapter(R.layout.item_company_certificate_list_bigger)
    // Defaults to 0 when the extra is missing, and that 0 is still sent by requestList.
    private val companyId: Int by lazy { intent.getIntExtra("companyId", 0) }
    private val list: ArrayList<String>? by lazy { intent.getStringArrayListExtra("list") }

    override fun init() {
        setContentView(R.layout.act_company_certificate_list)
        super.init()
    }

    override fun initAction() {
        TitleHolder.initSimpleTitle(this, "资质证书")

        recycler.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        adapter.bindToRecyclerView(recycler)
        adapter.setNewData(list)
        adapter.setEmptyView(R.layout.item_empty_list)

        refresh_layout.setOnRefreshListener { requestList() }
        // Only request when a list was passed in but it holds no entries
        if (list?.isEmpty() == true) {
            // The spinner is switched on by hand because requestList is called directly here, not
            // through the refresh listener.
            refresh_layout.isRefreshing = true
            requestList()
        }
    }

    private fun requestList() {
        RetrofitManager.retrofit.create(CommonService::class.java).getImageList(companyId, 2)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                refresh_layout.isRefreshing = false
                // The fetched data replaces the intent-supplied list entirely rather than
                // appending to it.
                adapter.setNewData(adapter.getImageData(it))
            }, {
                // The spinner is cleared on failure too, so a failed request does not leave it
                // spinning.
                refresh_layout.isRefreshing = false
                NetworkError.error(this, it)
            })
    }

}
