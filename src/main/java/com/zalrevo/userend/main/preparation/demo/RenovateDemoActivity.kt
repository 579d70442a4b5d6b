/*
 * Shows one renovation demo case fetched by the id in the launching intent, and lets the viewer
 * collect it, follow or chat with its designer, open the designer's profile, or, when launched
 * with the edit flag, edit or delete it. initAction wires every click handler and then calls
 * requestDemoDetail, whose result goes through refreshUI into the renovateDemo field and the
 * views. The collect and delete handlers check that field, so they do nothing until a detail
 * response has arrived. Each network call runs on the io scheduler, returns to the main thread,
 * and calls dismissProgress on both success and error. Returning from the edit screen with request
 * code 10 and RESULT_OK reloads the detail.
 */
package com.zalrevo.userend.main.preparation.demo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewTreeObserver

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.api.RenovateService
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.Image
import com.zalrevo.userend.main.data.RenovateDemo
import com.zalrevo.userend.main.manager.RenovateIconAdapter
import com.zalrevo.userend.main.manager.business.designer.UploadDemoActivity
import com.zalrevo.userend.main.user.detail.UserDetailActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.AppendTagInfoUtil
import com.zalrevo.userend.util.MoneyTextUtil
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.ShareMenuPop
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.timchat.ImInit
import com.umeng.socialize.UMShareAPI

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.act_renovate_demo.*

class RenovateDemoActivity : BaseActivity() {

    // Bound to rv_demo_icon in initAction; refreshUI fills it with floor plans followed by
    // renderings.
    private val demoIconAdapter = RenovateIconAdapter(R.layout.item_renovate_demo_icon)

    // Assigned only in refreshUI, so it stays null until the first successful detail response.
    internal var renovateDemo: RenovateDemo? = null

    // Defaults to 0 when the extra is missing; used for loading, editing and deleting, while
    // collecting uses the dcId from the response instead.
    val dcId: Int by lazy { intent.getIntExtra("dcId", 0) }

    override fun init() {
        // The layout and isUseImmersion are set before super.init runs; initAction then sets up
        // the transparent status bar through ImmersionBar directly.
        setContentView(R.layout.act_renovate_demo)
        isUseImmersion = false
        super.init()
    }

    // 菜单弹出框
    private val postMenuPop: ShareMenuPop by lazy(RenovateDemoActivityPostMenuPopInitializer(this))

    override fun initAction() {
        ImmersionBar.with(this).transparentStatusBar().titleBar(toolbar).init()
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        iv_back.setOnClickListener {
            onBackPressedSupport()
        }

        title_menu.setOnClickListener {
            // The popup is built lazily, on the first tap of the menu button.
            postMenuPop.show(content)
        }

        title_collection.setOnClickListener {
            // The selected state of title_collection mirrors collectIs from the response and picks
            // whether this tap collects or cancels.
            if (renovateDemo != null) {
                if (title_collection.isSelected) {
                    cancelCollect()
                } else {
                    collectionCompany()
                }
            }
        }

        // One listener is shared by the avatar, the company block and the address; before data
        // loads the userId extra is null.
        val listener = View.OnClickListener {
            startActivity(
                Intent(
                    this,
                    UserDetailActivity::class.java
                ).putExtra("userId", renovateDemo?.designerInfo?.userId)
            )
        }
        iv_designer_icon.setOnClickListener(listener)
        ll_company_info.setOnClickListener(listener)
        tv_designer_address.setOnClickListener(listener)


        bt_chat.setOnClickListener {
            ImInit.navToChat(
                this,
                renovateDemo?.designerInfo?.userInfoCommon?.chatAccount,
                TIMConversationType.C2C
            )
        }

        bt_attention.setOnClickListener {
            if (bt_attention.isSelected) {
                // The button's selected state picks follow or unfollow; user id 0 is sent if no
                // designer data has loaded.
                requestCancelAttention(renovateDemo?.designerInfo?.userId ?: 0)
            } else {
                requestAttention(renovateDemo?.designerInfo?.userId ?: 0)
            }
        }

        fl_edit_demo.setOnClickListener {
            // Request code 10 is the one onActivityResult checks to reload the detail after
            // editing.
            startActivityForResult(
                Intent(this, UploadDemoActivity::class.java)
                    .putExtra("id", dcId), 10
            )
        }

        fl_delete_demo.setOnClickListener {
            deleteDemo()
        }

        // The edit and delete row appears only when the launching intent passes "edit" as true.
        ll_edit_demo.visibility = if (intent.getBooleanExtra("edit", false)) View.VISIBLE else View.GONE

        tv_designer_name.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on the first layout pass so the width is applied once.
                tv_designer_name.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Leaves 24dp inside the company block, e.g. a 300px block at density 3 gives the
                // name at most 300 - 72 = 228px.
                tv_designer_name.maxWidth = ll_company_info.width - SizeUtils.dp2px(
                    24f
                )
            }
        })

        // Nested scrolling is off so the icon list scrolls with the collapsing layout instead of
        // separately.
        rv_demo_icon.isNestedScrollingEnabled = false
        demoIconAdapter.bindToRecyclerView(rv_demo_icon)
        demoIconAdapter.setEmptyView(R.layout.item_empty_list)
        requestDemoDetail()
    }


    @SuppressLint("CheckResult")
    private fun requestDemoDetail() {
        showProgress()

        RetrofitManager.retrofit.create(RenovateService::class.java)
            .renovateDemoDetail(dcId, UserCache.getInstance().entry.userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissProgress()
                // A null body is ignored, leaving the views as they were.
                it?.let {
                    refreshUI(it)
                }
            }, {
                dismissProgress()
                NetworkError.error(this, it)
            })

    }

    @SuppressLint("SetTextI18n")
    private fun refreshUI(demo: RenovateDemo) {
        // Stored first so the click handlers that read renovateDemo see this response.
        renovateDemo = demo
        title_collection.isSelected = demo.collectIs
        GlideApp.with(this).load(demo.coverUrl).simpleOptions().into(top_title_icon)
        // A missing style leaves the last segment empty, so the text ends with "| ".
        demo_info.text =
            "${MoneyTextUtil.getNoZeroText(demo.houseArea)}㎡ | ${demo.room} | ${demo.decorateStyle?.styleName ?: ""}"

        collapsing_toolbar_layout.title = demo.communityName ?: ""
        tv_designer_name.text = demo.designerInfo?.nickname ?: ""
        tv_designer_address.text = AppendTagInfoUtil.appendCityTag(demo.designerInfo?.cityInfo)

        // Text and selected state both come from isFollow; null counts as not followed.
        bt_attention.text = if (demo.designerInfo?.isFollow == true) "已关注" else "关注"
        bt_attention.isSelected = demo.designerInfo?.isFollow ?: false


        GlideApp.with(this).load(demo.designerInfo?.avatar).simpleAvatarOptions()
            .into(iv_designer_icon)
        demo_introduction.text = demo.designNote ?: ""


        // Floor plans come before renderings in the list; either may be null and is then skipped.
        val housePlan = ArrayList<Image>()
        demo.housePlanImgs?.let {
            housePlan.addAll(it)
        }
        demo.renderings?.let {
            housePlan.addAll(it)
        }

        demoIconAdapter.setNewData(demoIconAdapter.getImageData(housePlan))
    }

    private fun collectionCompany() {
        // Uses the dcId from the loaded response, so nothing is sent before data arrives.
        val dcId = this.renovateDemo?.dcId
        if (dcId != null) {
            showProgress()

            RetrofitManager.retrofit.create(UserService::class.java)
                .collect(UserCache.getInstance().entry.userId, dcId, 3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // The selected state changes only on success, so a failed request leaves the
                    // toggle as it was.
                    title_collection.isSelected = true
                    ToastUtils.showShort("收藏案例成功")
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
        }
    }

    private fun cancelCollect() {
        val dcId = this.renovateDemo?.dcId
        if (dcId != null) {
            showProgress()

            RetrofitManager.retrofit.create(UserService::class.java)
                .cancelCollect(UserCache.getInstance().entry.userId, dcId, 3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    title_collection.isSelected = false
                    ToastUtils.showShort("取消收藏案例")
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
        }
    }

    @SuppressLint("CheckResult")
    private fun requestCancelAttention(userId: Int) {
        showProgress()
        RetrofitManager.retrofit.create(UserService::class.java).cancelAttention(
            UserCache.getInstance().entry.userId,
            userId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissProgress()
                // Flips the current state rather than setting it, so the button stays consistent
                // with the previous toggle.
                bt_attention.isSelected = !bt_attention.isSelected
                bt_attention.text = if (bt_attention.isSelected) "已关注" else "关注"
                ToastUtils.showShort("取消关注")

            }, {
                dismissProgress()
                NetworkError.error(this, it)
            })
    }

    @SuppressLint("CheckResult")
    private fun requestAttention(userId: Int) {
        showProgress()
        RetrofitManager.retrofit.create(UserService::class.java).attentionUser(
            UserCache.getInstance().entry.userId,
            userId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissProgress()
                // Same flip as in requestCancelAttention, updating text from the new selected
                // state.
                bt_attention.isSelected = !bt_attention.isSelected
                bt_attention.text = if (bt_attention.isSelected) "已关注" else "关注"
                ToastUtils.showShort("关注用户")

            }, {
                dismissProgress()
                NetworkError.error(this, it)
            })
    }

    private fun deleteDemo() {
        // Only the positive button starts the delete request; the negative one just closes the
        // dialog.
        AlertDialog.Builder(this).setTitle("删除提示").setMessage("确认删除该案列后将不可恢复")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                requestDeleteDemo()
            }.create().show()
    }

    private fun requestDeleteDemo() {
        // Deletion needs the detail loaded, even though the request itself uses the intent's dcId.
        if (renovateDemo != null) {
            showProgress(null)

            RetrofitManager.retrofit.create(RenovateService::class.java)
                .deleteRenovateDemo(dcId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    ToastUtils.showShort("删除案例")
                    // The screen closes after a successful delete without setting a result.
                    finish()
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are passed to UMShareAPI so the share flow opened from the menu can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)

        // Only a successful return from the edit screen triggers a fresh detail load.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            requestDemoDetail()
        }
    }
}
