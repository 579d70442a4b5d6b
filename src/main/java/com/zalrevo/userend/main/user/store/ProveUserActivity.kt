/*
 * Collects a person's and a company's text details plus five photos, then submits them to the user
 * service for approval. Tapping any of the five image slots remembers that slot in clickView, asks
 * for storage and camera permission, and opens a single-image picker. The picked path is stored in
 * the slot's tag and shown in the slot. The title's confirm button validates the fields and tags,
 * compresses the five paths off the main thread and hands them to the view model for upload. The
 * imgUrl observer then sends the final request, and the activity finishes once that request
 * succeeds.
 */
package com.zalrevo.userend.main.user.store

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v7.widget.AppCompatEditText
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.request.ProveRequestBody
import com.zalrevo.userend.main.home.UploadImageViewModel
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.request.NetworkState
import com.zalrevo.userend.util.GlideEngine
import com.zalrevo.userend.util.PermissionRequestSimple
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.Permission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import top.zibin.luban.Luban

class ProveUserActivity : BaseActivity(), View.OnClickListener {

    /**
     * Written by onClick and read by onActivityResult, so a picked photo goes into the slot that
     * was tapped. A click on anything that is not an ImageView sets it to null, and the picker
     * result is then thrown away.
     */
    private var clickView: ImageView? = null
    private lateinit var viewModel: UploadImageViewModel

    override fun init() {
        setContentView(R.layout.act_prove_user)
        // Scoped to this activity, so the same view model instance survives configuration changes.
        viewModel = ViewModelProviders.of(this).get(UploadImageViewModel::class.java)
        super.init()
    }

    override fun initView() {
        TitleHolder.initSimpleTitle(this, "官方认证").initBtns(R.string.confirm, View.OnClickListener {
            submitInfo()
        })
        // Each non-empty list the upload produces starts one submission. A null or empty list is
        // ignored.
        viewModel.imgUrl.observe(this, Observer { imgList ->
            if (imgList != null && imgList.isNotEmpty()) {
                requestPost(imgList)
            }
        })
        // Any status other than LOADING hides the dialog, including a null status. If a status
        // carries a throwable, it is reported through NetworkError.
        viewModel.imgUrlStatus.observe(this, Observer {
            if (it == NetworkState.LOADING) {
                showProgress("上传图片中...")
            } else {
                dismissProgress()
            }
            it?.throwable?.let { throwable ->
                NetworkError.error(this, throwable)
            }
        })
        findViewById<ImageView>(R.id.iv_info_card_01).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_info_card_02).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_store_card).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_store_gate).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_store_logo).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        clickView = v as? ImageView
        requestPermission()
    }

    @SuppressLint("CheckResult")
    private fun requestPost(imgList: List<String>) {
        // Indices 0 to 4 map to fixed fields in the order submitInfo builds the list, so fewer
        // than five paths cannot be mapped. Any entries past the fifth are ignored.
        if (imgList.size < 5) {
            ToastUtils.showShort("上传图片失败，请重试")
            return
        }
        val requestBody = ProveRequestBody()
        requestBody.realName = findViewById<AppCompatEditText>(R.id.et_user_name).text.toString()
        requestBody.phone = findViewById<AppCompatEditText>(R.id.et_link_phone).text.toString()
        requestBody.email = findViewById<AppCompatEditText>(R.id.et_email).text.toString()
        requestBody.companyName = findViewById<AppCompatEditText>(R.id.et_company_name).text.toString()
        requestBody.companyPhone = findViewById<AppCompatEditText>(R.id.et_company_phone).text.toString()
        requestBody.companyLocation = findViewById<AppCompatEditText>(R.id.et_company_address).text.toString()
        requestBody.identityCardFront = imgList[0]
        requestBody.identityCardBack = imgList[1]
        requestBody.companyWorkCard = imgList[2]
        requestBody.companyHeadPic = imgList[3]
        requestBody.companyLogo = imgList[4]
        // Falls back to 2 when the launching intent has no "type" extra.
        requestBody.userType = intent.getIntExtra("type", 2)
        requestBody.skipApprove = false

        // This dialog stays up until the request succeeds or fails. Success shows a toast and
        // closes the screen; failure is passed to NetworkError.
        showProgress(null)
        RetrofitManager.retrofit.create(UserService::class.java)
                .proveUser(UserCache.getInstance().entry.userId, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    ToastUtils.showShort("已提交审核")
                    finish()
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    private fun submitInfo() {
        if (isValid()) {
            // The order here must match the indices used in requestPost: ID card front, ID card
            // back, company card, storefront, logo.
            val list = arrayOf(
                    findViewById<ImageView>(R.id.iv_info_card_01),
                    findViewById<ImageView>(R.id.iv_info_card_02),
                    findViewById<ImageView>(R.id.iv_store_card),
                    findViewById<ImageView>(R.id.iv_store_gate),
                    findViewById<ImageView>(R.id.iv_store_logo))
                    .map {
                        // isValid has already rejected null or empty tags, so toString returns the
                        // stored path and not the text "null".
                        it.getTag(R.id.resource).toString()
                    }.toList()
            uploadImage(list)
        }
    }

    private fun isValid(): Boolean {
        // Checks run in form order and return at the first failure, so only one toast appears. A
        // field that holds only whitespace counts as empty because of trim.
        if (findViewById<AppCompatEditText>(R.id.et_user_name).text?.trim()?.isEmpty() == true) {
            ToastUtils.showShort("姓名不能为空")
            return false
        }
        if (findViewById<AppCompatEditText>(R.id.et_link_phone).text?.trim()?.isEmpty() == true) {
            ToastUtils.showShort("联系电话不能为空")
            return false
        }
        if (findViewById<AppCompatEditText>(R.id.et_email).text?.trim()?.isEmpty() == true) {
            ToastUtils.showShort("邮箱不能为空")
            return false
        }
        if (findViewById<AppCompatEditText>(R.id.et_company_name).text?.trim()?.isEmpty() == true) {
            ToastUtils.showShort("公司名称不能为空")
            return false
        }
        if (findViewById<AppCompatEditText>(R.id.et_company_phone).text?.trim()?.isEmpty() == true) {
            ToastUtils.showShort("公司电话不能为空")
            return false
        }
        if (findViewById<AppCompatEditText>(R.id.et_company_address).text?.trim()
                        ?.isEmpty() == true) {
            ToastUtils.showShort("公司地址不能为空")
            return false
        }
        // Tags are set only in onActivityResult, so an empty tag means no photo has been picked
        // for that slot.
        if (findViewById<ImageView>(R.id.iv_info_card_01).getTag(R.id.resource)
                        ?.toString()
                        .isNullOrEmpty()
                || findViewById<ImageView>(R.id.iv_info_card_02).getTag(R.id.resource)
                        ?.toString()
                        .isNullOrEmpty()) {
            ToastUtils.showShort("请选择身份证照片")
            return false
        }
        if (findViewById<ImageView>(R.id.iv_store_card).getTag(R.id.resource)
                        ?.toString()
                        .isNullOrEmpty()) {
            ToastUtils.showShort("请选择公司证件照片")
            return false
        }
        if (findViewById<ImageView>(R.id.iv_store_gate).getTag(R.id.resource)
                        ?.toString()
                        .isNullOrEmpty()) {
            ToastUtils.showShort("请选择公司门头照片")
            return false
        }
        if (findViewById<ImageView>(R.id.iv_store_logo).getTag(R.id.resource)
                        ?.toString()
                        .isNullOrEmpty()) {
            ToastUtils.showShort("请选择公司logo")
            return false
        }
        return true
    }

    /*************************************************************
     ***************************上传图片*****************************
     *************************************************************/
    private fun requestPermission() {
        // choosePhoto runs only after both permission groups are granted.
        PermissionRequestSimple.requestPermission(this, Action {
            choosePhoto()
        }, Permission.Group.STORAGE, Permission.Group.CAMERA)
    }

    private fun choosePhoto() {
        // Picks at most one image and offers camera capture. Request code 100 must match the check
        // in onActivityResult.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(1)
                .thumbnailScale(0.75f)
                .capture(true)
                .captureStrategy(CaptureStrategy(false, "com.zalrevo.userend.fileProvider"))
                .theme(R.style.MatisseStyle)
                .imageEngine(GlideEngine())
                .forResult(100)
    }


    @SuppressLint("CheckResult")
    private fun uploadImage(imgList: List<String>) {
        showProgress("正在处理图片...")
        // The whole list is compressed in one step on an IO thread. Any failure shows a single
        // toast and skips the upload, so nothing is sent with partly processed images.
        Observable.just(imgList).subscribeOn(Schedulers.io())
                .map {
                    Luban.with(this).load(it).get()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // Upload progress and results then come back through the imgUrlStatus and
                    // imgUrl observers registered in initView.
                    viewModel.requestUploadFiles(it)
                }, {
                    dismissProgress()
                    ToastUtils.showShort("图片处理失败")
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or a result for another request code, leaves the slot unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            val result = Matisse.obtainPathResult(data)
            if (result != null && result.isNotEmpty()) {
                clickView?.also {
                    // The tag is what isValid and submitInfo read. The Glide load below only
                    // displays the photo.
                    it.setTag(R.id.resource, result[0])
                    GlideApp.with(this).load(result[0])
                            .simpleOptions()
                            .into(it)
                }
            }
        }
    }

}
