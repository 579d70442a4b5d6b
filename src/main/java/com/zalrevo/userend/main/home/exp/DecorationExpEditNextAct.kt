/*
 * Second step of publishing a decoration-experience post. It takes a PostRequestBody from the
 * launching intent, loads experience types into a grid and lets the user pick a cover image with
 * Matisse. On release, placeOrder validates and gathers the local (non-http) image paths, and
 * uploadImage compresses them with Luban and passes the files to UploadImageViewModel. When imgUrl
 * emits the remote URLs, requestService writes them onto cover and pics and calls savePost. If
 * nothing is local, requestService runs at once with an empty list, and a successful save posts
 * ReleasePostSuccess, which onPostSuccess handles by finishing.
 */
package com.zalrevo.userend.main.home.exp

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.GridLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.app.event.ReleasePostSuccess
import com.zalrevo.userend.main.data.ExperienceType
import com.zalrevo.userend.main.data.PostType
import com.zalrevo.userend.main.data.request.PostRequestBody
import com.zalrevo.userend.main.home.UploadImageViewModel
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.request.NetworkState
import com.zalrevo.userend.request.Result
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
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.act_decoration_exp_edit_next.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import top.zibin.luban.Luban

class DecorationExpEditNextAct : BaseActivity() {

    /**
     * Position of the cover inside requestBody.pics when the cover is one of those local pictures.
     * -1 means the cover is uploaded on its own as the first image; placeOrder sets it and
     * requestService reads it.
     */
    private var coverPicsIndex = -1
    /**
     * Either a remote URL (starts with "http") or a local path from the picker; a blank value
     * fails isValid.
     */
    private var coverImageUrl = ""
    /**
     * Falls back to an empty body when the intent has no "request" extra.
     */
    private val requestBody by lazy {
        intent?.getParcelableExtra<PostRequestBody>("request") ?: PostRequestBody()
    }
    private lateinit var viewModel: UploadImageViewModel
    private lateinit var adapter: DecorationTagAdapter

    override fun init() {
        setContentView(R.layout.act_decoration_exp_edit_next)
        // Must be assigned before initAction observes imgUrl, or the lateinit access throws.
        viewModel = ViewModelProviders.of(this).get(UploadImageViewModel::class.java)
        super.init()
    }

    override fun initAction() {
        TitleHolder.initSimpleTitle(this, "分享我的装修经验")
        tv_choose_cover.setOnClickListener {
            requestPermission()
        }
        tv_release.setOnClickListener {
            placeOrder()
        }
        // Null or empty upload results are ignored, so no save is attempted for them.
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
            NetworkError.error(this, it?.throwable)
        })
        adapter = DecorationTagAdapter()
        rv_post_tag.layoutManager = GridLayoutManager(this, 3)
        rv_post_tag.adapter = adapter
        // Stores the chosen type id on the body and redraws the grid so the adapter reflects the
        // new selectItemPosition.
        adapter.setOnItemClickListener { _, _, position ->
            requestBody.expTypeId = (adapter.getItem(position) as ExperienceType).expTypeId
            adapter.selectItemPosition = position
            adapter.notifyDataSetChanged()
        }
        // An incoming remote cover stays an http URL here, so placeOrder will not upload it again.
        coverImageUrl = requestBody.cover ?: ""
        GlideApp.with(this).load(requestBody.cover).simpleOptions().into(iv_post_cover)
        requestTypes()

        registEvent()
    }

    @SuppressLint("CheckResult")
    private fun requestTypes() {
        showProgress()
        RetrofitManager.retrofit.create(PostService::class.java).getExperienceType()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<ExperienceType>> {
                    dismissProgress()
                    adapter.setNewData(it)
                }, Consumer<Throwable> {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }


    @SuppressLint("CheckResult")
    private fun requestService(iconList: List<String>) {
        // Example: local cover not in pics, with pics [p0,p1]. The upload list is [cover,p0,p1]
        // and returns [u0,u1,u2], so cover=u0 and pics=[u1,u2]. If the cover is pics[1], the
        // upload list is [p0,p1], so cover=u1 and pics=[u0,u1]. With a remote cover, every URL
        // becomes pics, and a single URL leaves pics unchanged.
        if (iconList.isNotEmpty()) {
            if (coverImageUrl.startsWith("http")) {
                requestBody.pics = iconList
            } else {
                if (coverPicsIndex == -1) {
                    requestBody.cover = iconList[0]
                    if (iconList.size > 1) {
                        // the first uploaded image is the cover, the rest are the post pictures
                        (iconList as ArrayList<String>).removeAt(0)
                        requestBody.pics = iconList
                    }
                } else {
                    requestBody.cover = iconList[coverPicsIndex]
                    requestBody.pics = iconList
                }
            }
        }
        // Keeps the cover as its remote URL after upload, so a retry after a failed save skips
        // re-uploading; an empty list leaves the body as it is.
        coverImageUrl = requestBody.cover ?: coverImageUrl


        showProgress()
        // Saves under the cached user's id with type EXP; success and failure both clear the
        // progress dialog.
        RetrofitManager.retrofit.create(PostService::class.java)
                .savePost(UserCache.getInstance().entry.userId, PostType.EXP, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Result> {
                    dismissProgress()
                    ToastUtils.showShort("发布成功")
                    EventBus.getDefault().post(ReleasePostSuccess())
                }, Consumer<Throwable> {
                    dismissProgress()
                    NetworkError.error(this, it)
                })

    }

    private fun placeOrder() {
        if (!isValid()) return
        coverPicsIndex = -1
        // A remote cover is never looked up in pics; a local one is matched by exact string
        // equality.
        if (!coverImageUrl.startsWith("http")) {
            requestBody.pics?.forEachIndexed { index, url ->
                if (coverImageUrl == url) {
                    coverPicsIndex = index
                }
            }
        }

        val images = arrayListOf<String>()

        // A local cover not found in pics goes first, which is the position requestService reads
        // as the cover when coverPicsIndex is -1.
        if (coverPicsIndex == -1 && !coverImageUrl.startsWith("http")) {
            images.add(coverImageUrl)
        }
        requestBody.pics?.let {
            // Only the first entry is checked, so pics is treated as either all local or all
            // remote.
            if (it.isNotEmpty() && !it[0].startsWith("http")) {
                images.addAll(it)
            }
        }

        // Nothing local means nothing to upload, so the body is saved directly.
        if (images.isNotEmpty()) {
            uploadImage(images)
        } else {
            requestService(images)
        }
    }

    private fun isValid(): Boolean {
        if (coverImageUrl.trim().isEmpty()) {
            ToastUtils.showShort("需要一张封面")
            return false
        }
        if (requestBody.expTypeId == null) {
            ToastUtils.showShort("分类是必选项")
            return false
        }
        return true
    }

    @SuppressLint("CheckResult")
    private fun uploadImage(imgList: List<String>) {
        showProgress("正在处理图片...")
        // Percent-encoded paths are decoded into plain file paths before compression.
        val decodeImgList = arrayListOf<String>()
        for (img in imgList) {
            decodeImgList.add(Uri.decode(img))
        }
        // The whole list is emitted once and compressed synchronously on the io thread.
        // requestService relies on the uploaded URLs keeping this order.
        Observable.just(decodeImgList)
                .subscribeOn(Schedulers.io())
                .map { pic ->
                    Luban.with(this)
                            .load(pic).get()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<File>> {
                    dismissProgress()
                    viewModel.requestUploadFiles(it)
                }, Consumer<Throwable> {
                    dismissProgress()
                    ToastUtils.showShort("图片处理失败")
                })

    }

    private fun requestPermission() {
        // Opens the picker only once storage and camera permissions are granted; 100 is the
        // request code onActivityResult checks.
        PermissionRequestSimple.requestPermission(this, Action {
            choosePhoto(100)
        }, Permission.Group.STORAGE, Permission.Group.CAMERA)
    }

    private fun choosePhoto(requestCode: Int) {
        // A single selection means the result holds at most one path.
        Matisse.from(this)
                .choose(MimeType.ofImage())                                 // Choose images only
                .countable(true)                                            // Show order number of selected image （maybe true or false）
                .maxSelectable(1)                                           // Maximum number of options you can choose
                .thumbnailScale(0.75f)                                      // Zoom ratio of thumbnail
                .capture(true)
                .captureStrategy(CaptureStrategy(false, "com.zalrevo.business.fileProvider"))  //参数1 true表示拍照存储在共有目录，false表示存储在私有目录；参数2与 AndroidManifest中authorities值相同，用于适配7.0系统 必须设置
                .theme(R.style.MatisseStyle)
                .imageEngine(GlideEngine())                                 // Image engine
                .forResult(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picked path replaces the cover and is only previewed here; uploading waits until
        // release.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                val photos = Matisse.obtainPathResult(data)
                if (photos.isNotEmpty()) {
                    coverImageUrl = photos[0]
                    GlideApp.with(this).load(coverImageUrl).simpleOptions().into(iv_post_cover)
                }
            }
        }

    }

    /**
     * Runs on the main thread, so the screen closes after a successful save.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostSuccess(event: ReleasePostSuccess) {
        finish()
    }


}
