/*
 * Second step of composing a life-share post: it takes a PostRequestBody from the launching
 * intent, lets the user pick a theme chip and a cover image, and publishes the post. Release first
 * checks that a cover exists, then gathers the local paths (cover and pictures), compresses them
 * with Luban and hands the files to UploadImageViewModel. The uploaded URLs come back through the
 * imgUrl observer into requestService, which maps them onto cover and pics and calls savePost.
 * When nothing local remains, requestService is called directly, and a successful save posts
 * ReleasePostSuccess, which onPostSuccess answers by closing the activity.
 */
package com.zalrevo.userend.main.home.life

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.design.chip.Chip
import android.support.design.chip.ChipGroup
import android.support.v7.widget.AppCompatTextView
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.app.event.ReleasePostSuccess
import com.zalrevo.userend.main.data.LifeShareTheme
import com.zalrevo.userend.main.data.PostType
import com.zalrevo.userend.main.data.request.PostRequestBody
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

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import top.zibin.luban.Luban

/**
 * 生活色分享编辑下一阶段
 *
 */
class LifeShareEditNextAct : BaseActivity() {
    /** 上传图片 */
    private lateinit var viewModel: UploadImageViewModel
    // 选择的封面下角标
    private var coverPicsIndex = -1
    /**
     * Holds either a remote URL (starts with "http") or a local file path picked with Matisse;
     * placeOrder and requestService branch on this prefix, and an empty value blocks release in
     * isValid.
     */
    private var coverImageUrl: String = ""

    /**
     * Read once from the "request" extra, with a fresh body when the extra is absent; theme, cover
     * and pics are written into this same object before savePost sends it.
     */
    private val requestBody: PostRequestBody by lazy {
        intent?.getParcelableExtra<PostRequestBody>("request") ?: PostRequestBody()
    }

    override fun init() {
        setContentView(R.layout.act_life_share_edit_next)
        // initAction observes viewModel, so it must be assigned before that runs.
        viewModel = ViewModelProviders.of(this).get(UploadImageViewModel::class.java)
        super.init()
    }

    override fun initAction() {
        TitleHolder.initSimpleTitle(this, "分享我的装修经验")
        findViewById<AppCompatTextView>(R.id.tv_choose_cover).setOnClickListener { requestPermission() }
        findViewById<TextView>(R.id.tv_release).setOnClickListener { placeOrder() }
        // refreshChipUI gives each chip its theme's themeId as view id, so the checked id is
        // stored directly as the theme.
        findViewById<ChipGroup>(R.id.chip_group).setOnCheckedChangeListener { _, checkedId ->
            requestBody.themeId = checkedId
        }

        // Uploaded URLs arrive here after uploadImage; a null or empty result saves nothing.
        viewModel.imgUrl.observe(this, Observer {
            if (it != null && it.isNotEmpty()) {
                requestService(it)
            }
        })
        viewModel.imgUrlStatus.observe(this, Observer {
            if (it == NetworkState.LOADING) {
                showProgress("上传图片中...")
            } else {
                dismissProgress()
            }
            // Any failure carried by the status is shown through NetworkError, after the progress
            // dialog has been closed.
            it?.throwable?.let { throwable -> NetworkError.error(this, throwable) }
        })
        // Starts from the cover carried in the request; with none, coverImageUrl is empty and
        // release stays blocked until a cover is chosen.
        coverImageUrl = requestBody.cover ?: ""
        GlideApp.with(this).load(requestBody.cover).simpleOptions().into(findViewById<ImageView>(R.id.iv_post_cover))
        requestTypes()
        registEvent()
    }

    @SuppressLint("CheckResult")
    private fun requestTypes() {
        showProgress(null)
        RetrofitManager.getRetrofit().create(PostService::class.java)
                .getLifeShareTheme()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null list leaves the chips as they are; the progress dialog is closed
                    // either way.
                    if (it != null) refreshChipUI(it)
                    dismissProgress()
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    @SuppressLint("SetTextI18n")
    private fun refreshChipUI(list: List<LifeShareTheme>) {
        // Clears old chips so a repeated load does not duplicate themes.
        findViewById<ChipGroup>(R.id.chip_group).removeAllViews()
        list.forEach {
            val group = findViewById<ChipGroup>(R.id.chip_group)
            layoutInflater.inflate(R.layout.item_chip_life_share_theme, findViewById<ChipGroup>(R.id.chip_group), false).apply {
                // Only a Chip gets id, label and tag; any other inflated root is still added,
                // without a theme id.
                if (this is Chip) {
                    id = it.themeId
                    text = "#${it.themeTitle}#"
                    tag = it
                }
                group.addView(this)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun requestService(iconList: List<String>) {
        if (iconList.isNotEmpty()) {
            // The cover is already remote and was not uploaded, so every returned URL belongs to
            // pics.
            if (coverImageUrl.startsWith("http")) {
                requestBody.pics = iconList
            } else if (coverPicsIndex == -1) {
                requestBody.cover = iconList[0]
                if (iconList.size > 1) {
                    requestBody.pics = (iconList as ArrayList).apply {
                        removeAt(0)
                    }
                }
            } else {
                // The cover is one of the pictures, so it is taken by its position in the upload
                // list and all URLs stay in pics. Example: cover /c.jpg at index 1 of [/b.jpg,
                // /c.jpg] uploads as [u1, u2], giving cover u2 and pics [u1, u2].
                requestBody.cover = iconList[coverPicsIndex]
                requestBody.pics = iconList
            }
        }

        // Keeping the remote cover means a retry after a failed save finds an http cover and http
        // pics, builds an empty list and saves without uploading again.
        coverImageUrl = requestBody.cover ?: coverImageUrl
        showProgress(null)
        RetrofitManager.getRetrofit().create(PostService::class.java)
                .savePost(UserCache.getInstance().getEntry().userId, PostType.LIFE, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    ToastUtils.showShort("发布成功")
                    EventBus.getDefault().post(ReleasePostSuccess())
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    private fun placeOrder() {
        if (isValid()) {
            // Reset on each attempt; it stays -1 when the cover is remote or not among the
            // pictures.
            coverPicsIndex = -1
            if (!coverImageUrl.startsWith("http")) {
                requestBody.pics?.forEachIndexed { index, s ->
                    if (coverImageUrl == s) coverPicsIndex = index
                }
            }
            val list = ArrayList<String>().apply {
                // A local cover that is not one of the pictures goes first, which is what
                // requestService's index-0 branch expects.
                if (coverPicsIndex == -1 && !coverImageUrl.startsWith("http")) add(coverImageUrl)
            }

            val requestOrderPic = requestBody.pics
            // Only the first picture's prefix is checked, so pics are treated as all local or all
            // remote.
            if (requestOrderPic != null && requestOrderPic.isNotEmpty() && !requestOrderPic[0].startsWith("http")) {
                list.addAll(requestOrderPic)
            }

            // An empty list means everything is already remote, so the save goes straight to
            // requestService.
            if (list.isNotEmpty()) uploadImage(list) else requestService(list)
        }
    }

    /**
     * 需求信息不全提示
     */
    private fun isValid(): Boolean {
        // Only the cover is required; theme and pictures are not checked here.
        var flag = true
        when {
            coverImageUrl.trim().isEmpty() -> {
                flag = false
                ToastUtils.showShort("需要一张封面")
            }
        }
        return flag
    }

    /** 选择图片 */
    private fun requestPermission() {
        // Once granted, the single-image picker opens tagged with REQUEST_CODE_COVER, which
        // onActivityResult matches.
        val grantedAction = Action { choosePhoto(REQUEST_CODE_COVER) }
        val permission = arrayOf(Permission.Group.STORAGE, Permission.Group.CAMERA)
        PermissionRequestSimple.requestPermission(this, grantedAction, *permission)
    }

    @SuppressLint("CheckResult")
    private fun uploadImage(imgList: List<String>) {
        showProgress("正在处理图片...")
        Observable
                .just(imgList)
                .subscribeOn(Schedulers.io())
                .map {
                    // Compression runs on the io thread; get() returns the compressed files as one
                    // list, which the view model then uploads.
                    Luban.with(this).load(it).get()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    viewModel.requestUploadFiles(it)
                }, {
                    dismissProgress()
                    ToastUtils.showShort("图片处理失败")
                })
    }

    private fun choosePhoto(requestCode: Int) {
        // At most one image can be picked, and camera capture is allowed through the given file
        // provider authority.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(1)
                .thumbnailScale(0.75f)
                .capture(true)
                .captureStrategy(CaptureStrategy(false, "com.zalrevo.business.fileProvider"))
                .theme(R.style.MatisseStyle)
                .imageEngine(GlideEngine())
                .forResult(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes leave the current cover in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_COVER) {
                val picPath = Matisse.obtainPathResult(data)
                if (picPath.isNotEmpty()) {
                    // The new cover is a local path, so the next release will upload it.
                    coverImageUrl = picPath[0]
                    GlideApp.with(this).load(coverImageUrl).simpleOptions().into(findViewById<ImageView>(R.id.iv_post_cover))
                }
            }
        }
    }

    /**
     * ReleasePostSuccess is posted from requestService's success path, so a finished release
     * closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostSuccess(event: ReleasePostSuccess) {
        finish()
    }

    /**
     * REQUEST_CODE_COVER links the picker launched by choosePhoto to its branch in
     * onActivityResult.
     */
    companion object {
        // 封面
        private const val REQUEST_CODE_COVER = 100
    }
}
