/*
 * Shows one renovation case, loaded by the "dcId" intent extra, and lets the user save or unsave
 * it, open its company's page, start a chat or dial the company. initAction wires the click
 * listeners and the two image lists, then calls requestDemoDetail. On success, refreshUI stores
 * the result in renovateDemo and fills the views. Every click handler reads renovateDemo and does
 * nothing while it is null. The selected state of title_collection marks whether the case is
 * saved: it picks which request a click sends, and it changes only when that request succeeds.
 */
package com.zalrevo.userend.main.preparation

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.main.preparation.company.CompanyInfoActivity
import com.zalrevo.userend.api.RenovateService
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.cache.UserCache
import com.zalrevo.userend.main.chat.ChatCompany
import com.zalrevo.userend.main.chat.ChatManager
import com.zalrevo.userend.main.data.RenovateDemo
import com.zalrevo.userend.main.manager.RenovateIconAdapter
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.MoneyTextUtil
import com.zalrevo.userend.util.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_renovate_demo.*

class RenovateDemoActivity : BaseActivity() {

    // Null until the detail request succeeds, so clicks made before the load finishes are ignored.
    private var renovateDemo: RenovateDemo? = null
    private val houseTypeAdapter: RenovateIconAdapter = RenovateIconAdapter(R.layout.item_renovate_demo_icon)
    private val demoIconAdapter: RenovateIconAdapter = RenovateIconAdapter(R.layout.item_renovate_demo_icon)
    // Read once, on first use in requestDemoDetail; it is 0 if the launching intent had no "dcId"
    // extra.
    private val dcId by lazy { intent.getIntExtra("dcId", 0) }

    // Both the layout and the immersion flag are set before super.init(), so they are already in
    // place when the base class runs. initAction then builds its own ImmersionBar.
    override fun init() {
        setContentView(R.layout.act_renovate_demo)
        isUseImmersion = false
        super.init()
    }

    override fun initAction() {
        immersionBar = ImmersionBar.with(this)
        immersionBar.fitsSystemWindows(false).statusBarColor(R.color.orange).init()
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // A selected title means the case is saved, so a click cancels; otherwise it saves. The
        // state changes only on success, so clicking again while a request is pending sends the
        // same request again.
        title_collection.setOnClickListener {
            if (renovateDemo != null) {
                if (title_collection.isSelected) {
                    cancelCollect()
                } else {
                    collectionCompany()
                }
            }
        }
        ll_company.setOnClickListener {
            if (renovateDemo != null) {
                // The extra key here is "dciId" and carries the company id, not the case's "dcId".
                startActivity(Intent(this@RenovateDemoActivity, CompanyInfoActivity::class.java).putExtra("dciId", renovateDemo?.decorateCompanyInfo?.dciId))
            }
        }
        fl_chat_demo.setOnClickListener {
            renovateDemo?.run {
                // No chat is started when the case has no company info.
                this.decorateCompanyInfo?.let {
                    ChatManager.checkChatCompany(this@RenovateDemoActivity, ChatCompany(it.dciId, 1, it.companyName))
                }
            }
        }
        // A missing phone number reaches call as null, which then does nothing.
        fl_phone_demo.setOnClickListener { call(renovateDemo?.decorateCompanyInfo?.phone) }
        // The two-column grid is only the starting layout; refreshUI replaces both layout managers
        // once the data arrives.
        house_type_recycler.layoutManager = GridLayoutManager(this, 2)
        house_type_recycler.isNestedScrollingEnabled = false
        houseTypeAdapter.bindToRecyclerView(house_type_recycler)
        demo_icon_recycler.layoutManager = GridLayoutManager(this, 2)
        demo_icon_recycler.isNestedScrollingEnabled = false
        demoIconAdapter.bindToRecyclerView(demo_icon_recycler)
        requestDemoDetail()
    }

    private fun requestDemoDetail() {
        showProgress()
        RetrofitManager.retrofit.create(RenovateService::class.java)
                .renovateDemoDetail(dcId, UserCache.getInstance().entry.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ demo ->
                    dismissProgress()
                    // A null body leaves the views empty and renovateDemo null, so every button
                    // stays inert.
                    if (demo != null) {
                        refreshUI(demo)
                    }
                }, { e ->
                    dismissProgress()
                    NetworkError.error(this, e)
                })
    }

    @SuppressLint("SetTextI18n")
    private fun refreshUI(demo: RenovateDemo) {
        this.renovateDemo = demo
        // The server's saved flag seeds the toggle; after this, only a successful save or cancel
        // changes it.
        title_collection.isSelected = demo.collectIs
        GlideApp.with(this)
                .load(demo.coverUrl)
                .simpleOptions()
                .into(top_title_icon)
        // Missing fields become empty segments. For example, a null room and null style with
        // designer D give "<area>㎡|||D".
        demo_info.text = "${MoneyTextUtil.getNoZeroText(demo.houseArea)}㎡|${demo.room ?: ""}|${demo.decorateStyle?.styleName ?: ""}|${demo.designerName ?: ""}"
        collapsing_toolbar_layout.title = demo.communityName ?: ""
        company_name.text = demo.decorateCompanyInfo?.companyName ?: "1"
        company_address.text = demo.decorateCompanyInfo?.address ?: ""
        renovate_designer.text = "${demo.designerName ?: ""}（设计师）"
        demo_introduction.text = demo.designNote ?: ""
        // With two or more plan images the grid has two columns; with one image, or a null list
        // counted as 0, the images are stacked in one full-width column.
        house_type_recycler.layoutManager = if ((demo.housePlanImgs?.size
                        ?: 0) > 1) GridLayoutManager(this, 2) else LinearLayoutManager(this)
        demo_icon_recycler.layoutManager = if ((demo.renderings?.size
                        ?: 0) > 1) GridLayoutManager(this, 2) else LinearLayoutManager(this)
        houseTypeAdapter.setNewData(houseTypeAdapter.getImageData(demo.housePlanImgs))
        demoIconAdapter.setNewData(demoIconAdapter.getImageData(demo.renderings))
    }

    private fun collectionCompany() {
        renovateDemo?.let {
            // Uses the loaded case's own dcId, which shadows the intent-derived property.
            val dcId = it.dcId
            showProgress()
            RetrofitManager.retrofit.create(UserService::class.java)
                    .collect(UserCache.getInstance().entry.userId, dcId, 3)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        dismissProgress()
                        // The icon is marked selected only after the server accepts the request;
                        // on failure the state stays as it was and NetworkError reports the error.
                        title_collection.isSelected = true
                        ToastUtils.showShort("收藏案例成功")
                    }, { e ->
                        dismissProgress()
                        NetworkError.error(this, e)
                    })
        }
    }

    private fun cancelCollect() {
        renovateDemo?.let {
            val dcId = it.dcId
            showProgress()
            RetrofitManager.retrofit.create(UserService::class.java)
                    .cancelCollect(UserCache.getInstance().entry.userId, dcId, 3)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        dismissProgress()
                        title_collection.isSelected = false
                        ToastUtils.showShort("取消收藏案例")
                    }, { e ->
                        dismissProgress()
                        NetworkError.error(this, e)
                    })
        }
    }

    // ACTION_DIAL only opens the dialer with the number filled in. The catch turns any failure to
    // start it, such as no app handling the intent, into a toast instead of a crash.
    private fun call(phone: String?) {
        phone?.let {
            val intent = Intent()
            intent.action = Intent.ACTION_DIAL
            intent.data = Uri.parse("tel:$it")
            try {
                startActivity(intent)
            } catch (e: Exception) {
                ToastUtils.showShort("通话失败")
            }
        }
    }

}
