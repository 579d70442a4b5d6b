/*
 * Shows the detail screen of the renovation company whose id arrives as the dciId intent extra.
 * initAction sets up the designer list and the certificate list, wires all click targets, then
 * fires two independent Rx requests whose results land on the main thread. The detail response is
 * kept in company by refreshUI, and the collect, case/diary/evaluate and phone actions do nothing
 * until that field is set. The collected state lives in the collection view's selected flag, which
 * changes only after the server confirms. Both requests and the collect calls report failures
 * through NetworkError.error.
 */
package com.zalrevo.userend.main.preparation.company

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.api.RenovateService
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.RenovateCompany
import com.zalrevo.userend.main.manager.RenovateIconAdapter
import com.zalrevo.userend.main.user.collection.CompanyDesignerAdapter
import com.zalrevo.userend.main.user.detail.UserDetailActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.ScreenUtils
import com.zalrevo.userend.views.easypopup.EasyPopup

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import kotlinx.android.synthetic.main.act_company_info.*

class CompanyInfoActivity : BaseActivity(), View.OnClickListener {
    // Read once on first access; a missing extra yields 0, and that 0 is still sent to both
    // requests.
    private val dciId by lazy {
        intent.getIntExtra("dciId", 0)
    }
    val designerAdapter = CompanyDesignerAdapter()
    // Its data list is what getImageData returned for the certificates, and ll_more_certificate
    // forwards that same list to CompanyCertificateActivity.
    private val adapter = RenovateIconAdapter(R.layout.item_company_certificate_list)

    // Stays null until requestInfo receives a non-null body, so actions that check it stay inert
    // before then or after a failed load.
    private var company: RenovateCompany? = null

    override fun init() {
        setContentView(R.layout.act_company_info)
        // The layout and the immersion flag are set before the base init runs; the status bar is
        // handled by ImmersionBar in initAction instead.
        isUseImmersion = false
        super.init()
    }

    override fun initAction() {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarView(v_status_bar)
                .init()
        company_designer_recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Nested scrolling is off for the horizontal list, so it does not take part in the
        // parent's nested scrolling.
        company_designer_recycler.isNestedScrollingEnabled = false
        designerAdapter.bindToRecyclerView(company_designer_recycler)
        // getItem can return null, and the let then skips opening UserDetailActivity.
        designerAdapter.setOnItemClickListener { _, _, position ->
            designerAdapter.getItem(position)?.let {
                startActivity(Intent(this, UserDetailActivity::class.java)
                        .putExtra("user", it))
            }
        }
        designerAdapter.setEmptyView(R.layout.item_empty_list)

        // This grid of 3 is only the initial layout; refreshUI replaces it once the certificate
        // count is known.
        company_certificate_recycler.layoutManager = GridLayoutManager(this, 3)
        company_certificate_recycler.isNestedScrollingEnabled = false
        adapter.bindToRecyclerView(company_certificate_recycler)
        adapter.setEmptyView(R.layout.item_empty_list)

        back.setOnClickListener(this)
        collection.setOnClickListener(this)
        chat_company.setOnClickListener(this)
        phone_company.setOnClickListener(this)
        cy_case.setOnClickListener(this)
        cy_diary.setOnClickListener(this)
        cy_evaluate.setOnClickListener(this)
        more_info.setOnClickListener(this)
        ll_more_certificate.setOnClickListener(this)
        // The two requests are not chained, so either may finish first, and each updates only its
        // own views.
        requestInfo()
        requestDesignerList()
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    private fun requestDesignerList() {
        RetrofitManager.getRetrofit().create(RenovateService::class.java)
                .getDesignerList(null, 2, dciId, null, 1, Int.MAX_VALUE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    designerAdapter.setNewData(it)
                    // The count shown is the size of the returned list, for example 5 designers
                    // gives a 5 in the brackets.
                    tv_designer_all.text = "查看全部（${it.size}）"
                }, {
                    NetworkError.error(this, it)
                })
    }

    @SuppressLint("CheckResult")
    private fun requestInfo() {
        showProgress()
        RetrofitManager.getRetrofit().create(RenovateService::class.java)
                .renovateCompanyDetail(dciId, UserCache.getInstance().entry.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Progress is dismissed on both the success and the error branch, so the
                    // dialog never stays up after the call ends.
                    dismissProgress()
                    // A null body leaves company null, so the screen keeps its defaults and the
                    // gated actions stay inert.
                    if (it != null) {
                        refreshUI(it)
                    }
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    @SuppressLint("SetTextI18n")
    private fun refreshUI(company: RenovateCompany) {
        this.company = company
        // Seeds the collect toggle from the server so the collection click knows whether to
        // collect or cancel.
        collection.isSelected = company.collectIs
        GlideApp.with(this)
                .load(company.logo)
                .apply(RequestOptions().transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(ScreenUtils.dpToPx(4), 0))))
                .into(company_logo)
        company_name.text = company.companyName ?: ""
        company_address.text = company.address ?: ""
        case_num.text = company.caseCount.toString()
        diary_num.text = company.logCount.toString()
        evaluate_num.text = company.commentCount.toString()
        company_info_text.text = company.companyAbstract ?: ""
        tv_more_certificate.text = "查看全部(${company.qualificationCertificateList?.size ?: 0})"

        // More than one certificate gives a 3-column grid; 0 or 1, including a null list, gives a
        // vertical list, so a single certificate gets the full width.
        company_certificate_recycler.layoutManager =
                if ((company.qualificationCertificateList?.size ?: 0) > 1) {
                    GridLayoutManager(this, 3)
                } else {
                    LinearLayoutManager(this)
                }
        adapter.setNewData(adapter.getImageData(company.qualificationCertificateList))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.back -> finish()

            // The selected flag decides direction: selected means cancel, unselected means
            // collect.
            R.id.collection -> {
                if (company != null) {
                    if (collection.isSelected) {
                        cancelCollect()
                    } else {
                        collectionCompany()
                    }
                }

            }

            R.id.chat_company -> {
                showChoseDesignerPop()
            }

            // A null phone, for example before the detail has loaded, is ignored inside call.
            R.id.phone_company -> call(company?.phone)

            R.id.cy_case,
            R.id.cy_diary,
            R.id.cy_evaluate -> {
                if (company != null) {
                    startActivity(Intent(this, CompanyInfoListActivity::class.java)
                            .putExtra("select", when (v.id) {
                                R.id.cy_diary -> 1
                                R.id.cy_evaluate -> 2
                                else -> 0
                            })
                            .putExtra("dciId", company?.dciId)
                            .putExtra("caseCount", company?.caseCount)
                            .putExtra("logCount", company?.logCount)
                            .putExtra("commentCount", company?.commentCount))
                }
            }

            R.id.ll_more_certificate -> {
                startActivity(Intent(this, CompanyCertificateActivity::class.java)
                        .putExtra("companyId", dciId)
                        .putExtra("list", adapter.data as ArrayList<String>))
            }

            R.id.more_info -> {
                // Any limit under 10 counts as collapsed, so after collapsing to 3 the next tap
                // expands to Int.MAX_VALUE, and the label switches each time.
                if (company_info_text.maxLines < 10) {
                    company_info_text.maxLines = Int.MAX_VALUE
                    more_info.text = "收起"
                    company_info_text.requestLayout()
                } else {
                    company_info_text.maxLines = 3
                    company_info_text.requestLayout()
                    more_info.text = "更多"
                }
            }
        }
    }

    private fun showChoseDesignerPop() {
        EasyPopup.create(this)
                .setContentView(R.layout.pop_chose_designer)
                .setFocusAndOutsideEnable(true)
                .setWidth(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(64f))
                .setHeight(ScreenUtils.getScreenHeight() / 2)
                .setBackgroundDimEnable(true)
                .setOnViewListener(CompanyInfoActivityChoseDesignerPopViewListener(this))
                .showAtLocation(content, Gravity.CENTER, 0, 0)
    }

    private fun collectionCompany() {
        company?.let {
            showProgress()
            RetrofitManager.getRetrofit().create(UserService::class.java)
                    .collect(UserCache.getInstance().entry.userId, it.dciId, 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        dismissProgress()
                        // The flag is set only on success; on failure the toggle keeps its
                        // previous state.
                        collection.isSelected = true
                        ToastUtils.showShort("收藏公司成功")
                    }, {
                        dismissProgress()
                        NetworkError.error(this, it)
                    })
        }
    }

    private fun cancelCollect() {
        company?.let {
            showProgress()
            RetrofitManager.getRetrofit().create(UserService::class.java)
                    .cancelCollect(UserCache.getInstance().entry.userId, it.dciId, 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        dismissProgress()
                        collection.isSelected = false
                        ToastUtils.showShort("取消收藏公司")
                    }, {
                        dismissProgress()
                        NetworkError.error(this, it)
                    })
        }
    }

    private fun call(phone: String?) {
        if (phone != null) {
            val intent = Intent()
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            intent.action = Intent.ACTION_DIAL
            intent.data = Uri.parse("tel:$phone")
            try {
                startActivity(intent)
            } catch (e: Exception) {
                ToastUtils.showShort("通话失败")
            }
        }
    }
}
