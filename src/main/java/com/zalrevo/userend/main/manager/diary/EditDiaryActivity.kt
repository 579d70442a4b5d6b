/*
 * Renovation-diary editor: a header with the text field, a three-column photo grid and a footer
 * tag that opens a progress-step menu. Publishing checks the text and the step. If photos were
 * picked, they are compressed with Luban off the main thread and the files go to
 * EditDirayViewModel for upload; the diary is sent only when its imgUrl LiveData emits URLs. With
 * no photos, the diary is sent at once. Success returns RESULT_OK and closes the screen, while the
 * step list loads at start and a tap made before it arrives is remembered in showPopMenu.
 */
package com.zalrevo.userend.main.manager.diary

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.PopupMenu
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.api.OrderService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.ProgressType
import com.zalrevo.userend.main.data.RenovateDiary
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
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.act_edit_diary.*

import top.zibin.luban.Luban

@SuppressLint("CheckResult")
class EditDiaryActivity : BaseActivity() {

    private lateinit var viewModel: EditDirayViewModel
    /**
     * Grid data starts as the single "add" placeholder set in initAction, and picked photo paths
     * are appended after it, so data size minus one is the photo count.
     */
    private val adapter: DiaryPhotoAdapter = DiaryPhotoAdapter()
    /**
     * Inflated against recycler only for layout params and not attached; the adapter adds it as
     * the header that holds diary_content_edit.
     */
    private val headView: View by lazy {
        LayoutInflater.from(this).inflate(R.layout.item_edit_diary_head, recycler, false)
    }
    private val footerView: View by lazy {
        LayoutInflater.from(this).inflate(R.layout.item_edit_diary_footer, recycler, false)
    }
    /**
     * Built on the first successful display and reused afterwards, so its items reflect the
     * typeList present at that moment.
     */
    private var popupMenu: PopupMenu? = null
    private var typeList: ArrayList<ProgressType>? = null
    /**
     * True once the latest type-list request has ended, on success or failure, letting
     * showTypePopMenu tell "still loading" from "finished without data".
     */
    private var requestTypeOver = false
    private var selectType: ProgressType? = null
    /**
     * Set when the user asked for the menu before typeList existed; the request's success handler
     * then opens the menu and showTypePopMenu clears the flag.
     */
    private var showPopMenu = false

    /**
     * The layout and viewModel are set before super.init(), so anything it triggers can already
     * reach recycler and viewModel.
     */
    override fun init() {
        setContentView(R.layout.act_edit_diary)
        viewModel = ViewModelProviders.of(this).get(EditDirayViewModel::class.java)
        super.init()
    }

    override fun initView() {
        titleHolder = TitleHolder.initSimpleTitle(this, "编辑内容")
        titleHolder.initBtns(R.string.issue, View.OnClickListener { requestConfirm() })
    }

    private fun requestConfirm() {
        if (!valid()) return
        showProgress()
        // Size above one means at least one real photo beside the placeholder, e.g. ["add", a.jpg]
        // uploads a.jpg. Removing "add" from the copy keeps it out of compression.
        if (adapter.data.size > 1) {
            val list: ArrayList<String> = ArrayList()
            list.addAll(adapter.data)
            list.remove("add")
            uploadImage(list)
        } else requestService(null)
    }

    /**
     * imgUrls is null when no photo was picked. whichStep falls back to an empty string and
     * orderId to 0 if the intent lacks the extra.
     */
    private fun requestService(imgUrls: ArrayList<String>?) {
        val diary = RenovateDiary()
        diary.setImgUrls(imgUrls)
        val content: AppCompatEditText = headView.findViewById(R.id.diary_content_edit)
        diary.content = content.text.toString()
        diary.whichStep = selectType?.whichStep ?: ""
        diary.orderId = intent.getIntExtra("orderId", 0)
        showProgress()
        RetrofitManager.retrofit.create(OrderService::class.java)
                .putRenovateDiary(UserCache.getInstance().entry.userId, diary).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Result>{
                    dismissProgress()
                    setResult(Activity.RESULT_OK)
                    finish()
                }, Consumer<Throwable> { e ->
                    dismissProgress()
                    NetworkError.error(this, e)
                })
    }

    /**
     * Text is checked before the step, and only the first missing item gets a toast.
     */
    private fun valid(): Boolean {
        val content: AppCompatEditText = headView.findViewById(R.id.diary_content_edit)
        if ((content.text ?: "").isEmpty()) {
            ToastUtils.showShort("日志内容不能为空")
            return false
        }
        if (selectType == null) {
            ToastUtils.showShort("请选择当前进度")
            return false
        }
        return true
    }
    override fun initAction() {
        //初始化 列表
        recycler.layoutManager = GridLayoutManager(this, 3)
        adapter.bindToRecyclerView(recycler)
        adapter.addHeaderView(headView)
        adapter.addFooterView(footerView)

        //item 点击事件
        adapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            when (view.id) {
                // Delete buttons inside grid items remove that position from the adapter data.
                R.id.delete -> adapter.remove(position)
            }
        }
        // Only the placeholder cell opens the picker; tapping a photo does nothing here.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            if (adapter.getItem(position) == "add") requestPermission()
        }

        //加入添加选项
        adapter.setIsChange(true)
        adapter.setNewData(arrayListOf("add"))

        footerView.findViewById<TextView>(R.id.diary_tag).setOnClickListener {
            showTypePopMenu()
        }

        // Fires once the ViewModel's upload yields URLs; a null or empty list sends nothing, so a
        // diary with photos is posted only after they are uploaded.
        viewModel.imgUrl.observe(this, Observer { imgs ->
            if (imgs?.isNotEmpty() == true) requestService(imgs as ArrayList<String>)
        })
        // Any state other than LOADING closes the dialog, and a throwable carried by the state is
        // reported through NetworkError.
        viewModel.imgUrlStatus.observe(this, Observer { networkState ->
            if (networkState == NetworkState.LOADING) {
                showProgress("上传图片中...")
            } else {
                dismissProgress()
            }
            networkState?.throwable?.apply {
                NetworkError.error(this@EditDiaryActivity, this)
            }
        })
        requestProgressTypeList()
    }

    private fun requestProgressTypeList() {
        // Cleared so that taps during this request only set showPopMenu instead of starting
        // another request; the progress dialog appears only if the user is waiting for the menu.
        requestTypeOver = false
        if (showPopMenu) showProgress()
        RetrofitManager.retrofit.create(OrderService::class.java)
                .projectTypeList(4).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<ProgressType>> {
                    requestTypeOver = true
                    typeList = it as ArrayList<ProgressType>
                    if (showPopMenu) showTypePopMenu()
                    dismissProgress()
                }, Consumer<Throwable> { e ->
                    requestTypeOver = true
                    dismissProgress()
                    NetworkError.error(this, e)
                })
    }

    private fun showTypePopMenu() {
        // No list yet: if the last request already ended, ask again, otherwise the pending request
        // will open the menu on return.
        if (typeList == null) {
            //数据为空：请求完成则重新请求，未完成则等请求返回后弹出
            showPopMenu = true
            if (requestTypeOver) requestProgressTypeList()
            return
        }
        showPopMenu = false
        if (popupMenu == null) {
            popupMenu = PopupMenu(this, footerView.findViewById<TextView>(R.id.diary_tag))
            popupMenu?.setOnMenuItemClickListener {
                val wstId = it.itemId
                // Menu item ids are wstId values, so the clicked id is matched back to its
                // ProgressType.
                typeList!!.forEach { type ->
                    if (type.wstId == wstId) selectUploadType(type)
                }
                true
            }
            if (typeList?.isNotEmpty() == true) {
                typeList!!.forEach { type -> popupMenu!!.menu.add(0, type.wstId, 0, type.whichStep ?: "") }
            }
        }
        popupMenu?.show()
    }

    /**
     * Marks the footer tag selected and shows the step name, and the stored selectType is what
     * valid() and requestService read.
     */
    private fun selectUploadType(item: ProgressType) {
        selectType = item
        footerView.findViewById<TextView>(R.id.diary_tag).text = item.whichStep ?: ""
        footerView.findViewById<TextView>(R.id.diary_tag).isSelected = true
    }

    private fun requestPermission() {
        PermissionRequestSimple.requestPermission(this, Action { choosePhoto() }, Permission.Group.STORAGE, Permission.Group.CAMERA)
    }

    /**
     * Request code 100 is matched in onActivityResult. The limit counts the placeholder, e.g.
     * three photos give size 4 and 9 - 4 + 1 = 6 more allowed, keeping the total at nine.
     */
    private fun choosePhoto() {
        Matisse.from(this)
                .choose(MimeType.ofImage()) // 选择 mime 的类型
                .countable(true)
                .maxSelectable(9 - adapter.data.size + 1) // 图片选择的最多数量
                .thumbnailScale(0.75f) // 缩略图的比例
                .capture(true)
                .captureStrategy(CaptureStrategy(false, "com.helpapp.ehu.fileProvider"))
                .theme(R.style.MatisseStyle)
                .imageEngine(GlideEngine())
                .forResult(100)
    }

    @SuppressLint("CheckResult")
    private fun uploadImage(imgList: List<String>) {
        showProgress("正在处理图片...")
        // Compression runs on the io scheduler and results come back on the main thread before
        // being handed to the ViewModel, whose upload then drives imgUrl and imgUrlStatus.
        Observable.just(imgList).subscribeOn(Schedulers.io())
                .map(Function<List<String>, List<File>>
                {
                    return@Function Luban.with(this).load(it).get()
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<File>> {
                    dismissProgress()
                    viewModel.requestUploadFiles(it)
                }, Consumer {
                    dismissProgress()
                    ToastUtils.showShort("图片处理失败")
                })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                val images = Matisse.obtainPathResult(data)
                // A cancelled or empty pick leaves the grid unchanged.
                if (images.isEmpty()) return
                adapter.addData(images)
            }
        }
    }
}
