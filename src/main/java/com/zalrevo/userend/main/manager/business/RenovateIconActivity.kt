/*
 * Shows an order's photos of type 4 in a two-column grid and opens any photo in a pager. For a
 * cached user of type 2, a title button toggles an edit mode in which photos can be added from the
 * gallery or camera and removed. Finishing an edit compresses the new local files and uploads them
 * through the view model. When its imgUrl emits a non-empty list, a delete request for removed
 * server photos is merged with a save request for the new URLs, and then the list reloads. The
 * field imageList maps removed URLs back to image ids.
 */
package com.zalrevo.userend.main.manager.business

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.CommonService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.PagerActivity
import com.zalrevo.userend.main.data.Image
import com.zalrevo.userend.main.home.UploadImageViewModel
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.request.NetworkState
import com.zalrevo.userend.request.Result
import com.zalrevo.userend.util.GlideEngine
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.act_renovate_icon_list.*

import top.zibin.luban.Luban

class RenovateIconActivity: BaseActivity() {

    /**
     * Defaults to 0 when the extra is missing and is read lazily on first use by requestList or
     * requestPhotos.
     */
    private val orderId: Int by lazy { intent.getIntExtra("orderId", 0) }
    /**
     * Holds the last server list; requestService matches its imgUrl values to turn removed URLs
     * into imgId values.
     */
    private var imageList: List<Image>? = null

    private lateinit var viewModel: UploadImageViewModel

    private val adapter = RenovatePhotoManagerAdapter()

    override fun init() {
        setContentView(R.layout.act_renovate_icon_list)
        viewModel = ViewModelProviders.of(this).get(UploadImageViewModel::class.java)
        super.init()
    }

    override fun initDelivery() {
        // Seeds the grid from the "icons" extra, so something shows before requestList returns.
        if (intent.getParcelableArrayListExtra<Image>("icons") != null) {
            imageList = intent.getParcelableArrayListExtra<Image>("icons")
        }
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "装修效果图")
        recycler.layoutManager = GridLayoutManager(this, 2)
        adapter.bindToRecyclerView(recycler)
        // Entries starting with "http" came from the server, so they are remembered in
        // deletePhotos for a later delete request; local paths are only dropped from the grid.
        adapter.setOnItemChildClickListener { _, _, position ->
            if (adapter.getItem(position)?.startsWith("http") == true) {
                adapter.deletePhotos.add(adapter.getItem(position)!!)
            }
            adapter.remove(position)
        }
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.getItem(position) == "add") {
                choosePhoto(100)
            } else {
                val intent = Intent(this, PagerActivity::class.java)
                intent.putExtra("photo_url", adapter.getItem(position))
                val data = adapter.data
                if (data is ArrayList<String>) {
                    // In edit mode the last item is treated as the "add" placeholder and stripped
                    // from the copy, so [a, b, add] is passed as [a, b]. If data is not an
                    // ArrayList, no photo_list extra is sent.
                    if (adapter.isChange) {
                        val list = ArrayList<String>()
                        list.addAll(data)
                        list.removeAt(data.lastIndex)
                        intent.putExtra("photo_list", list)
                    } else {
                        intent.putExtra("photo_list", data)
                    }
                }
                startActivity(intent)
            }
        }
        adapter.setEmptyView(R.layout.item_empty_list)
        // Images whose imgUrl is null are skipped.
        adapter.setNewData(imageList?.mapNotNull { it.imgUrl }?.toMutableList())
        viewModel.imgUrl.observe(this, Observer { list ->
            if (!list.isNullOrEmpty()) {
                requestService(list as ArrayList<String>)
            }
        })
        // Any throwable is reported whatever the state, after the progress dialog is toggled.
        viewModel.imgUrlStatus.observe(this, Observer {
            if (it == NetworkState.LOADING) {
                showProgress("上传图片中...")
            } else {
                dismissProgress()
            }
            it?.throwable?.apply {
                NetworkError.error(this@RenovateIconActivity, this)
            }
        })
        refreshUserTypeInfo()
        // Stays visible until either requestList callback clears it.
        refresh_layout.isRefreshing = true
        requestList()
    }

    @SuppressLint("CheckResult")
    private fun requestList() {
        RetrofitManager.getRetrofit().create(CommonService::class.java)
                .getImageList(orderId, 4)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    refresh_layout.isRefreshing = false
                    imageList = list
                    // Replaces all adapter data, so unsaved local additions are discarded.
                    adapter.setNewData(imageList?.mapNotNull { it.imgUrl }?.toMutableList())
                }, { e ->
                    refresh_layout.isRefreshing = false
                    NetworkError.error(this, e)
                })
    }

    private fun refreshUserTypeInfo() {
        val cacheUser = UserCache.getInstance()
        // Only users of type 2 get the edit button; all others can only view.
        if (cacheUser.entry.type == 2) {
            titleHolder.initBtns(R.string.change, View.OnClickListener {
                // A press while editing means "done": saving starts from the edit-mode data,
                // placeholder included, which requestPhotos filters out, and only then is the mode
                // switched off.
                if (adapter.isChange) {
                    requestPhotos()
                }
                adapter.setIsChange(!adapter.isChange)
                titleHolder.rightBtn.text = if (adapter.isChange) "完成修改" else "修改"
            })
        }
    }

    private fun requestService(imageUrls: ArrayList<String>) {
        val deleteImageIds = ArrayList<Int>()
        // Each removed URL takes the id of the first image with an equal URL; URLs with no match
        // add nothing. This relies on imageList having loaded.
        if (adapter.deletePhotos.isNotEmpty()) {
            adapter.deletePhotos.forEach { photoUrl ->
                for (image in imageList!!) {
                    if (photoUrl == image.imgUrl) {
                        deleteImageIds.add(image.imgId)
                        break
                    }
                }
            }
        }
        requestPhotos(imageUrls, deleteImageIds)
    }

    @SuppressLint("CheckResult")
    private fun requestPhotos(imageUrls: ArrayList<String>, deleteImageIds: ArrayList<Int>) {
        showProgress(null)
        val delete: Observable<Result>
        val upload: Observable<Result>
        // An empty list becomes a single empty Result, so the merge still completes without a
        // request; if both lists are empty it completes at once and the list reloads.
        delete = if (deleteImageIds.isEmpty()) Observable.just(Result())
        else RetrofitManager.getRetrofit().create(CommonService::class.java)
                .deleteImageUrls(UserCache.getInstance().entry.userId, deleteImageIds)

        upload = if(imageUrls.isEmpty()) Observable.just(Result())
        else RetrofitManager.getRetrofit().create(CommonService::class.java)
                .saveImageUrls(UserCache.getInstance().entry.userId, orderId,
                        4, imageUrls)

        // Both requests run concurrently and emitted items are ignored. The completion handler
        // runs only after both finish; an error from either one skips it and reloads instead.
        Observable.merge(delete, upload).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // nothing
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                    requestList()
                }, {
                    dismissProgress()
                    // Clears the grid before reloading, so stale local paths disappear.
                    adapter.setNewData(null)
                    requestList()
                })
    }

    private fun requestPhotos() {
        val list = ArrayList<String>()
        adapter.data.forEach {
            // Local files are the entries that neither start with "http" nor equal the "add"
            // placeholder.
            if (!it.startsWith("http") && it != "add") {
                list.add(it)
            }
        }
        if (list.isNotEmpty()) {
            uploadImage(list)
        } else {
            // With no new files the upload is skipped, and only the delete path runs.
            requestService(ArrayList())
        }
    }

    @SuppressLint("CheckResult")
    private fun uploadImage(imgList: List<String>) {
        showProgress("正在处理图片...")
        // The whole list is emitted once and compressed by Luban on the io thread; the resulting
        // files go to the view model.
        Observable.just(imgList).subscribeOn(Schedulers.io())
                .map {  pic ->
                    Luban.with(this).load(pic).get()
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    dismissProgress()
                    viewModel.requestUploadFiles(list)
                }, {
                    dismissProgress()
                    ToastUtils.showShort("图片处理失败")
                })
    }

    /**
     * Allows up to 9 images, with camera capture through the given file provider authority.
     */
    private fun choosePhoto(requestCode: Int) {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(9)
                .thumbnailScale(0.75f)
                .capture(true)
                .captureStrategy(CaptureStrategy(false, "com.zalrevo.business.fileProvider"))
                .theme(R.style.MatisseStyle)
                .imageEngine(GlideEngine())
                .forResult(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick is ignored. Picked paths are appended as local entries, which
        // requestPhotos later finds because they lack the "http" prefix.
        if (resultCode == Activity.RESULT_OK) {
            when(requestCode) {
                100 -> {
                    val list = Matisse.obtainPathResult(data)
                    if (list.isNotEmpty()) {
                        adapter.addData(list)
                    }
                }
            }
        }
    }

}
