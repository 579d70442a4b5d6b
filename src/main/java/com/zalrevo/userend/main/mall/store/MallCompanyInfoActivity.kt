/*
 * Shows one material company's store page for the dmsiId passed in the launching intent, with a
 * header of company details and a paged two-column goods grid. initAction wires the listeners,
 * then starts the company-info request and the first goods-page request together. The loaded
 * company is kept in a field that the collect, chat and item-click handlers read, so those
 * handlers do nothing or pass nulls until that request succeeds. Refresh, load-more and the sort
 * toggle all share pageNo and sort, and each one sets pageNo as needed before requestGoodsList
 * reads it.
 */
package com.zalrevo.userend.main.mall.store

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.widget.StaggeredGridLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.zalrevo.userend.R
import com.zalrevo.userend.api.MaterialService
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.chat.ChatCompany
import com.zalrevo.userend.main.chat.ChatManager
import com.zalrevo.userend.main.data.MaterialCompany
import com.zalrevo.userend.main.mall.goods.MallGoodsInfoActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.ScreenUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import kotlinx.android.synthetic.main.act_mall_company_info.*

/**
 * 类描述：装饰材料公司信息
 */
@SuppressLint("CheckResult")
class MallCompanyInfoActivity : BaseActivity() {

    override fun init() {
        setContentView(R.layout.act_mall_company_info)
        super.init()
    }

    private var company :MaterialCompany? = null
    // Read lazily from the intent on first use. It defaults to 0 when the extra is absent, and
    // that 0 is then sent to the server as is.
    private val dmsiId by lazy { intent.getIntExtra("dmsiId", 0) }
    private val adapter = GoodsListAdapter()
    // Sort mode sent to the goods list API. Only the values 1 and 2 occur, and the
    // tv_more_certificate click flips between them.
    private var sort = 1
    // Next page to request, counting from 1. It advances only after a non-empty page, so a failed
    // or empty load-more asks for the same page again.
    private var pageNo = 1

    override fun initAction() {
        back.setOnClickListener { onBackPressed() }
        company_goods_recycler.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        adapter.bindToRecyclerView(company_goods_recycler)

        // Passes the tapped goods along with the company name, which is null if the company info
        // has not loaded yet.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this, MallGoodsInfoActivity::class.java)
                    .putExtra("goods", adapter.getItem(position) as Serializable)
                    .putExtra("companyName", company?.companyName)
            )
        }

        // Load-more calls requestGoodsList with the current pageNo, which the previous successful
        // load has already advanced.
        adapter.setOnLoadMoreListener({ requestGoodsList() }, company_goods_recycler)
        adapter.setEmptyView(R.layout.item_empty_list)

        // Pull-to-refresh restarts at page 1 but keeps the current sort.
        sl_refresh_goods.setOnRefreshListener { pageNo = 1; requestGoodsList() }

        collection.setOnClickListener {
            // Ignored until the company info has loaded, because both requests need the company
            // id.
            if (company == null) return@setOnClickListener
            // The selected state stands for collected. refreshUI sets it from collectIs, and the
            // two request callbacks change it.
            if (!collection.isSelected) {//收藏店铺
                collectionCompany()
            } else {//取消收藏店铺
                cancelCollect()
            }
        }

        bt_chat_company.setOnClickListener {
            company?.let {
                ChatManager.checkChatCompany(this, ChatCompany(it.dmsiId, 2, it.companyName))
            }
        }

        tv_more_certificate.setOnClickListener {
            // Switches between 1 and 2 and reloads from page 1, so the result replaces the list
            // through setNewData.
            sort = if (sort == 1) 2 else 1
            pageNo = 1
            requestGoodsList()
        }

        requestCompanyInfo()

        // Shows the spinner for the first page; requestGoodsList clears it on success and on
        // failure.
        sl_refresh_goods.isRefreshing = true
        requestGoodsList()

    }

    /**
     * 收藏店铺
     */
    private fun collectionCompany() {
        showProgress()
        RetrofitManager.retrofit
                .create(UserService::class.java)
                .collect(UserCache.getInstance().entry.userId, company?.dmsiId ?: 0, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // The state changes only after the server confirms, so a failed request leaves
                    // the button as it was.
                    collection.isSelected = true
                    ToastUtils.showShort("收藏店铺成功")
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }


    /**
     * 取消收藏
     */
    private fun cancelCollect() {
        showProgress()
        RetrofitManager.retrofit
                .create(UserService::class.java)
                .cancelCollect(UserCache.getInstance().entry.userId, company?.dmsiId ?: 0, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    collection.isSelected = false
                    ToastUtils.showShort("取消收藏店铺")
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })

    }

    // Fetches page pageNo with the current sort, then replaces the list on page 1 or appends to it
    // on later pages. Example: page 1 returns items, so pageNo becomes 2; load-more fetches page
    // 2, appends it and sets pageNo to 3; an empty page 3 calls loadMoreEnd and pageNo stays 3.
    private fun requestGoodsList() {
        RetrofitManager.retrofit
                .create(MaterialService::class.java)
                .materialGoodsList(dmsiId, sort, UserCache.getInstance().entry.userId, pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    sl_refresh_goods.isRefreshing = false
                    if (pageNo > 1) {
                        if (it.isNullOrEmpty()){
                            adapter.loadMoreEnd()
                        }else{
                            adapter.loadMoreComplete()
                            adapter.addData(it)
                        }
                    } else adapter.setNewData(it)
                    if (!it.isNullOrEmpty()) pageNo++
                }, {
                    sl_refresh_goods.isRefreshing = false
                    // Only a load-more failure marks the footer as failed. A page 1 failure just
                    // stops the spinner and keeps the list already shown.
                    if (pageNo > 1) adapter.loadMoreFail()
                    NetworkError.error(this, it)
                })
    }

    private fun requestCompanyInfo() {
        showProgress()
        RetrofitManager.retrofit
                .create(MaterialService::class.java)
                .materialStoreInfo(dmsiId, UserCache.getInstance().entry.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // A null body leaves the header unfilled and company null.
                    it?.let { refreshUI(it) }
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    @SuppressLint("SetTextI18n")
    private fun refreshUI(company: MaterialCompany) {
        this.company = company
        collection.isSelected = company.collectIs
        GlideApp.with(this)
                .load(company.logo)
                .apply(RequestOptions().transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(ScreenUtils.dpToPx(4), 0)))
                        .error(R.drawable.load_error_image))
                .into(company_logo)
        GlideApp.with(this)
                .load(company.materialSellerActivity?.img)
                .apply(RequestOptions().centerCrop().error(R.drawable.material4_icon_tou))
                .into(company_title_back)
        company.companyName?.let { str ->
            company_name.text = str.substringBefore('（', str)
            val start = str.indexOf('（')
            if (start >= 0) company_name_address.text = str.substring(start)
        }
        company_address.text = company.address.orEmpty()
        // The count is wrapped in parentheses, so 12 shows as "(12)".
        goods_count.text = "(${company.goodsCount})"
    }

}
