/*
 * Gathers a project-confirmation evaluation (a written comment, per-item scores and optional
 * photos) and sends it to the order service for the order whose id arrives in the intent. Photos
 * are picked with Matisse after a storage and camera permission request, compressed with Luban off
 * the main thread, then uploaded through the view model. The view model's imgUrl LiveData carries
 * the uploaded addresses back and triggers the final submit. Without photos, the submit runs at
 * once with null images. On success the activity sets RESULT_OK and finishes.
 */
package com.zalrevo.userend.main.manager.project

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.OrderService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.RenovateEvaluate
import com.zalrevo.userend.main.manager.diary.DiaryPhotoAdapter
import com.zalrevo.userend.main.manager.diary.EditDirayViewModel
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
import kotlinx.android.synthetic.main.act_project_confirm.*
import kotlinx.android.synthetic.main.item_project_confirm_head.view.*
import top.zibin.luban.Luban

/**
 * @Description 确认工程
 */
class ConfirmPlanActivity : BaseActivity() {
    private lateinit var viewModel: EditDirayViewModel
    /**
     * Grid data is the literal "add" tile followed by picked local image paths.
     */
    private val adapter = DiaryPhotoAdapter()
    private val evaluateAdapter = PlanEvaluateAdapter()
    private val headView: View by lazy { LayoutInflater.from(this).inflate(R.layout.item_project_confirm_head, recycler, false) }
    /**
     * Filled in requestService just before sending; its initial evaluateScores also seed the score
     * list.
     */
    private val evaluate = RenovateEvaluate()

    override fun init() {
        setContentView(R.layout.act_project_confirm)
        viewModel = ViewModelProviders.of(this).get(EditDirayViewModel::class.java)
        super.init()
    }

    override fun initView() {
        titleHolder = TitleHolder.initSimpleTitle(this, "工程确认")
        titleHolder.initBtns(R.string.issue, View.OnClickListener { requestConfirm() })
    }

    override fun initAction() {
        recycler.layoutManager = GridLayoutManager(this, 3)
        adapter.bindToRecyclerView(recycler)
        // The header holds the comment editor and the score list, so they scroll above the photo
        // grid.
        adapter.addHeaderView(headView)
        adapter.setIsChange(true)
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.delete) {
                adapter.remove(position)
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.getItem(position) == "add") {
                requestPermission()
            }
        }

        // Starts with only the "add" tile, so a data size above one means at least one photo was
        // picked.
        adapter.setNewData(arrayListOf("add"))
        headView.evaluate_recycler.layoutManager = LinearLayoutManager(this)
        evaluateAdapter.bindToRecyclerView(headView.evaluate_recycler)
        evaluateAdapter.setNewData(evaluate.evaluateScores)

        // Fires after the view model's upload; a null or empty list never submits.
        viewModel.imgUrl.observe(this, android.arch.lifecycle.Observer {
            if (it != null && it.isNotEmpty()) {
                requestService(it as ArrayList<String>)
            }
        })

        // Any state other than LOADING closes the dialog, and a throwable carried by the state is
        // reported.
        viewModel.imgUrlStatus.observe(this, android.arch.lifecycle.Observer {
            if (it == NetworkState.LOADING) {
                showProgress("上传图片中...")
            } else {
                dismissProgress()
            }

            it?.throwable?.let { NetworkError.error(this, it) }
        })
    }

    private fun requestConfirm() {
        if (!valid()) {
            return
        }
        showProgress()

        //有图片
        if (adapter.data.size > 1) {
            // Works on a copy so removing "add" leaves the grid's tile in place.
            val imgList = adapter.data.let { ArrayList<String>(it) }
            imgList.remove("add")
            uploadImage(imgList)
        } else {
            requestService(null)
        }
    }

    private fun valid(): Boolean {
        // Null text counts as empty; for example, a 9-character comment shows the toast and stops
        // the submit.
        if ((headView.diary_content_edit.text ?: "").length < 10) {
            ToastUtils.showShort("评价内容最少10字")
            return false
        }
        return true
    }

    private fun requestService(imgUrls: ArrayList<String>?) {
        // Scores are read back from the adapter so that edits made in the list are sent.
        evaluate.evaluateScores = evaluateAdapter.data
        evaluate.setImgUrls(imgUrls)
        evaluate.commentContent = headView.diary_content_edit.text.toString()
        // Falls back to 0 when the caller passed no orderId extra.
        evaluate.orderId = intent.getIntExtra("orderId", 0)
        showProgress()

        RetrofitManager.retrofit.create(OrderService::class.java)
                .putRenovateEvaluate(UserCache.getInstance().entry.userId, evaluate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    setResult(RESULT_OK)
                    finish()
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    /**
     * 选择图片
     */
    private fun requestPermission() {
        val action = Action {
            choosePhoto()
        }
        // choosePhoto runs only through this action, once the permission groups are granted.
        PermissionRequestSimple.requestPermission(this, action, Permission.Group.STORAGE, Permission.Group.CAMERA)
    }

    /**
     * 选择图片
     */
    private fun choosePhoto() {
        Matisse.from(this)
                .choose(MimeType.ofImage())  //只选择图片
                .countable(true)
                .maxSelectable(9 - adapter.data.size + 1)
                .thumbnailScale(0.75f)
                .capture(true)
                .captureStrategy(CaptureStrategy(false, "com.zalrevo.userend.fileProvider"))
                .theme(R.style.MatisseStyle)
                .imageEngine(GlideEngine())
                .forResult(100)
    }

    /**
     * 上传图片
     * 使用鲁班工具压缩 - rxjava
     */
    @SuppressLint("CheckResult")
    private fun uploadImage(imgList: List<String>) {
        showProgress("正在处理图片...")

        // Luban's get() compresses synchronously, so the map runs on the io scheduler, and the
        // result is delivered on the main thread.
        Observable.just(imgList).subscribeOn(Schedulers.io())
                .map { Luban.with(this).load(it).get() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // The upload result comes back through the imgUrl observer, which then calls
                    // requestService.
                    viewModel.requestUploadFiles(it)
                }, {
                    dismissProgress()
                    ToastUtils.showShort("图片处理失败")
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks or other request codes leave the grid unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            val list = Matisse.obtainPathResult(data)
            if (list.isNotEmpty()) {
                // New paths are appended after the existing items, so "add" stays first.
                adapter.addData(list)
            }
        }
    }
}
