/*
 * Screen for writing a new question when the "pid" extra is 0 or missing, or an answer to post pid
 * otherwise. placePost checks the title and stores a PostRequestBody in requestBody. With photos,
 * uploadImage compresses them on the io scheduler and hands the files to the view model, whose
 * imgUrl LiveData then calls requestService with the uploaded URLs. Without photos, requestService
 * runs at once. On success a ReleasePostSuccess event is posted, and onPostSuccess in this same
 * activity finishes it.
 */
package com.zalrevo.userend.main.home.interlocution

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.app.event.ReleasePostSuccess
import com.zalrevo.userend.main.data.PostType
import com.zalrevo.userend.main.data.request.PostRequestBody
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
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import top.zibin.luban.Luban

class InterlocutionEditAct : BaseActivity(){

    /**
     * Holds the "add" placeholder string plus the local paths of picked photos, so the photo count
     * is always itemCount - 1.
     */
    private val effectAdapter = UploadPhotoAdapter()

    /**
     * getIntExtra returns 0 when the extra is absent, so this is never null and 0 means question
     * mode.
     */
    private val pid: Int? by lazy {
        intent.getIntExtra("pid", 0)
    }

    private lateinit var viewModel: UploadImageViewModel
    /**
     * Kept in a field because requestService may run later from the imgUrl observer, after the
     * image upload finishes, and it needs the same body to fill pics and cover.
     */
    private var requestBody:PostRequestBody? = null

    override fun init() {
        setContentView(R.layout.act_decoration_exp_edit)

        viewModel = ViewModelProviders.of(this).get(UploadImageViewModel::class.java)
        super.init()
    }

    @SuppressLint("SetTextI18n")
    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "发布问题")
        titleHolder.initBtns(R.string.issue, View.OnClickListener { placePost() })

        // An empty or null URL list is ignored, so nothing is posted after an upload that returned
        // no URLs.
        viewModel.imgUrl.observe(this, Observer<List<String>> {
            if (it.isNullOrEmpty()) return@Observer
            requestService(it)
        })
        // Every state except LOADING closes the dialog; the throwable may be null when there was
        // no error.
        viewModel.imgUrlStatus.observe(this, Observer<NetworkState> {
            if (it == NetworkState.LOADING){
                showProgress("上传图片中...")
            }else {
                dismissProgress()
            }
            NetworkError.error(this, it?.throwable)
        })

        // Question mode shows the title field; answer mode hides the title row and renames the
        // screen.
        if (pid !=null && pid == 0){
            findViewById<AppCompatEditText>(R.id.et_post_title).hint = "请输入问题"
            findViewById<AppCompatEditText>(R.id.et_post_content).hint = "描述问题详情（选填）"
        }else{
            findViewById<RelativeLayout>(R.id.rl_post_title).visibility = View.GONE
            findViewById<AppCompatEditText>(R.id.et_post_content).hint = "回答问题"
            titleHolder.titleText?.text = "回答问题"
        }
        findViewById<AppCompatEditText>(R.id.et_post_title).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Only shows the count, for example 12 typed characters gives "12/30"; no limit is
                // enforced here.
                findViewById<TextView>(R.id.tv_title_length).text = "${s?.length?:0}/30"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<AppCompatEditText>(R.id.et_post_content).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_content_length).text = "${s?.length?:0}/2000"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<RecyclerView>(R.id.rv_post_icon).layoutManager = GridLayoutManager(this, 3)
        effectAdapter.bindToRecyclerView(findViewById(R.id.rv_post_icon))
        // Only the "add" tile opens the picker; tapping a photo does nothing.
        effectAdapter.setOnItemClickListener { adapter, view, position ->
            if (effectAdapter.getItem(position).equals("add")){
                requestPermission()
            }
        }
        // Any child click inside a tile removes the item at that position.
        effectAdapter.setOnItemChildClickListener { adapter, view, position ->
                effectAdapter.remove(position)
        }
        // Starts with just the placeholder, so itemCount 1 means no photos are chosen.
        effectAdapter.setNewData(arrayListOf("add"))
        registEvent()
    }

    private fun placePost(){
        if (!isValid()) return
        val body = PostRequestBody()
        body.content = findViewById<AppCompatEditText>(R.id.et_post_content).text.toString()
        body.title = findViewById<AppCompatEditText>(R.id.et_post_title).text.toString()
        body.pid = pid
        requestBody = body
        val imgList = ArrayList<String>()
        // Example: two photos give itemCount 3, the data is copied, "add" is dropped and the two
        // paths are uploaded. With no photos, requestService gets an empty list and pics and cover
        // stay unset.
        if (effectAdapter.itemCount > 1) {
            imgList.addAll(effectAdapter.data)
            // the last item is the "add" placeholder, not an image
            imgList.remove("add")
            uploadImage(imgList)
        }else{
            requestService(arrayListOf())
        }
    }
    private fun isValid():Boolean{
        // The title is only required for a question; a title made only of spaces fails after trim.
        // Content is never checked.
        if (pid !=null && pid == 0){
            val title = findViewById<AppCompatEditText>(R.id.et_post_title).text?.trim()
            if (title != null && title.isEmpty()){
                ToastUtils.showShort("标题不能为空")
                return false
            }
        }
        return true
    }

    @SuppressLint("CheckResult")
    private fun requestService(iconList: List<String>){
        // The first uploaded URL also becomes the cover.
        if (iconList.isNotEmpty()){
            requestBody?.pics = iconList
            requestBody?.cover = iconList[0]
        }
        showProgress(null)
        // Both questions and answers are sent as PostType.ANSWER, with pid telling them apart. If
        // requestBody is null, an empty body is sent instead.
        RetrofitManager.retrofit.create(PostService::class.java)
                .savePost(UserCache.getInstance().entry.userId, PostType.ANSWER, requestBody?:PostRequestBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    dismissProgress()
                    ToastUtils.showShort("发布成功")
                    EventBus.getDefault().post(ReleasePostSuccess())
                }, Consumer {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    @SuppressLint("CheckResult")
    private fun uploadImage(imgList:List<String>){
        showProgress("正在处理图片...")
        // Luban's get() compresses in a blocking call, so it runs on the io scheduler. The results
        // go to requestUploadFiles, whose state and URLs reach the observers set in initAction.
        Observable.just(imgList)
                .subscribeOn(Schedulers.io())
                .map(Function<List<String>, List<File>> {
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
    private fun requestPermission(){
        // The picker opens only after the storage and camera groups are granted.
        PermissionRequestSimple.requestPermission(this, Action {
            choosePhoto(100)
        }, Permission.Group.STORAGE, Permission.Group.CAMERA)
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
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100 matches the request code that choosePhoto is given. New paths are appended to the
        // adapter.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            val paths = Matisse.obtainPathResult(data)
            if (paths.isNotEmpty()) effectAdapter.addData(paths)
        }
    }

    /**
     * Runs on the main thread when the ReleasePostSuccess event posted by requestService arrives,
     * closing the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostSuccess(event: ReleasePostSuccess){
        finish()
    }
}
