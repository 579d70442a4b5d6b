/*
 * Runs a screen that creates an order from typed fields, a contract type picked from a popup menu
 * and optional effect photos. Submitting first validates the fields. Without photos it posts a
 * PlaceOrderRequestBody through OrderService at once. With photos it compresses them with Luban
 * off the main thread and hands the files to UploadImageViewModel. The imgUrl observer then
 * receives the uploaded URLs and sends the same request with them attached. The photo grid starts
 * with an "add" placeholder item, and Matisse results are appended after it.
 */
package com.zalrevo.userend.main.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.PopupMenu
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.api.OrderService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.request.PlaceOrderRequestBody
import com.zalrevo.userend.main.home.UploadImageViewModel
import com.zalrevo.userend.main.home.UploadPhotoAdapter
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
import kotlinx.android.synthetic.main.act_place_order.*
import top.zibin.luban.Luban

class PlaceOrderActivity : BaseActivity() {

    private lateinit var viewModel: UploadImageViewModel
    private val effectAdapter = UploadPhotoAdapter()
    private var popupMenu: PopupMenu? = null


    /**
     * initAction reads viewModel, so viewModel must be assigned before initAction can run, or the
     * lateinit field throws.
     */
    override fun init() {
        setContentView(R.layout.act_place_order)
        viewModel = ViewModelProviders.of(this).get(UploadImageViewModel::class.java)
        super.init()
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "新建装修管理")
        titleHolder.initBtns(R.string.over,
                View.OnClickListener {
                    placeOrder()
                })

        // Only a non-empty URL list continues to the order request, so an empty upload result
        // leaves the screen as it is.
        viewModel.imgUrl.observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                requestService(it as ArrayList<String>)
            }
        })

        // Any status other than LOADING closes the dialog, and an attached throwable is reported
        // through NetworkError.
        viewModel.imgUrlStatus.observe(this, Observer {
            if (it == NetworkState.LOADING) {
                showProgress("上传图片中...")
            } else {
                dismissProgress()
            }
            it?.throwable?.let {
                NetworkError.error(this@PlaceOrderActivity, it)
            }
        })

        rv_effect_drawing.apply {
            layoutManager = GridLayoutManager(this@PlaceOrderActivity, 3)
            effectAdapter.bindToRecyclerView(rv_effect_drawing)
            // Only the "add" placeholder reacts to a tap, by asking for storage and camera
            // permission; tapping a photo does nothing.
            effectAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                when (effectAdapter.getItem(position)) {
                    "add" -> requestPermission()
                }
            }
            // The child click removes whatever item sits at that position.
            effectAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                effectAdapter.remove(position)
            }
        }
        // The grid is seeded with the placeholder string, which placeOrder later filters out
        // before upload.
        effectAdapter.setNewData(arrayListOf("add"))

        tv_project_type.setOnClickListener {
            showPop()
        }

        // The hint example depends on the cached user's type, converted from its stored form to an
        // Int.
        et_user_name.hint = when (UserCache.getInstance().entry.type.toInt()) {
            2 -> "如：设计师张工"
            3 -> "如：导购小张"
            4 -> "如：工程部张经理"
            else -> "如：张先生/女士"
        }

    }

    @SuppressLint("CheckResult")
    private fun requestService(images: ArrayList<String>?) {
        showProgress(null)
        val body = PlaceOrderRequestBody().apply {
            userNickname = et_user_name.text.toString()
            orderName = et_project_name.text.toString()
            houseArea = getInt(et_house_area)
            enginCost = getInt(et_project_money)
            // The tag holds the menu item id (1, 2 or 3) set in showPop. isValid only lets the
            // request through once the label text is filled, and showPop sets the text together
            // with the tag.
            contractType = tv_project_type.tag as Int
            designerId = UserCache.getInstance().entry.userId
            // Null when placeOrder found no photos.
            decorateEffectPicture = images
        }

        RetrofitManager.getRetrofit().create(OrderService::class.java)
                .postOrder(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    ToastUtils.showShort("邀请已发起")
                    setResult(Activity.RESULT_OK)
                    finish()
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    /**
     * Returns 0 for an empty field or text that does not parse, such as "12a".
     */
    private fun getInt(editText: EditText): Int {
        return try {
            if (editText.length() > 0)
                editText.text.toString().toInt()
            else
                0
        } catch (e: Exception) {
            0
        }
    }

    private fun placeOrder() {
        if (isValid()) {
            // Counting the placeholder, an itemCount of 1 means no photos. With the placeholder
            // and two photos the count is 3, and two paths are uploaded.
            if (effectAdapter.itemCount <= 1) {
                //没图片直接上传
                requestService(null)
            } else {
                val imgList = arrayListOf<String>().apply {
                    addAll(effectAdapter.data)
                    // Removes the first "add" entry, leaving only file paths.
                    remove("add")
                }
                uploadImage(imgList)
            }
        }
    }

    private fun isValid(): Boolean {
        if (et_project_name.length() <= 0) {
            ToastUtils.showShort("请填写工程名")
            return false
        } else if (et_user_name.length() <= 0) {
            ToastUtils.showShort("请填写客户称呼")
            return false
        } else if (!isValidInt(et_house_area)) {
            ToastUtils.showShort("请填住宅面积")
            return false
        } else if (!isValidInt(et_project_money)) {
            ToastUtils.showShort("请填工程造价")
            return false
        } else if (tv_project_type.length() <= 0) {
            ToastUtils.showShort("请填选择工程类型")
            return false
        }
        return true
    }

    /**
     * Accepts only strictly positive integers: "0", "-5" and "abc" all give false.
     */
    private fun isValidInt(editText: EditText): Boolean {
        return try {
            editText.length() > 0 && editText.text.toString().toInt() > 0
        } catch (e: Exception) {
            false
        }
    }

    @SuppressLint("CheckResult")
    private fun uploadImage(imgList: List<String>) {
        showProgress("正在处理图片...")
        // Emits the whole list once. Luban's get() compresses every path synchronously on the IO
        // thread and yields the files passed to requestUploadFiles.
        Observable.just(imgList)
                .subscribeOn(Schedulers.io())
                .map { pic ->
                    Luban.with(this@PlaceOrderActivity)
                            .load(pic)                                   //传人要压缩的图片列表
                            .get()
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    viewModel.requestUploadFiles(it)
                }, {
                    dismissProgress()
                    ToastUtils.showShort("图片处理失败")
                })
    }

    private fun requestPermission() {
        // The request code 100 given to choosePhoto is the one onActivityResult checks.
        PermissionRequestSimple.requestPermission(this, Action { choosePhoto(100) }, Permission.Group.STORAGE, Permission.Group.CAMERA)
    }

    private fun choosePhoto(requestCode: Int) {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(9 - effectAdapter.itemCount + 1)
                .thumbnailScale(0.75f)
                .capture(true)
                .captureStrategy(CaptureStrategy(false, "com.zalrevo.business.fileProvider"))
                .theme(R.style.MatisseStyle)
                .imageEngine(GlideEngine())
                .forResult(requestCode)
    }

    private fun showPop() {
        // The menu is built once on first use and reused afterwards.
        if (popupMenu == null) {
            popupMenu = PopupMenu(this, tv_project_type)
            popupMenu?.setOnMenuItemClickListener {
                tv_project_type.text = it.title ?: ""
                // The item id travels in the view's tag and becomes contractType in
                // requestService.
                tv_project_type.tag = it.itemId
                true
            }
            popupMenu!!.menu.add(0, 1, 0, "半包")
            popupMenu!!.menu.add(0, 2, 0, "全包")
            popupMenu!!.menu.add(0, 3, 0, "整装")
        }
        popupMenu?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request 100 is used, and the selected paths are appended
        // after the existing items.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            val result = Matisse.obtainPathResult(data)
            if (result.isNotEmpty()) {
                effectAdapter.addData(result)
            }
        }
    }
}
