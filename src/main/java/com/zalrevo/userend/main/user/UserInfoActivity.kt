/*
 * Lets the user edit their profile avatar, nickname, sex and city. Each edit builds a User holding
 * only the changed field and hands it to changeUserInfo, which merges it into a copy of the cached
 * user, sends the whole object to the server and, on success, updates the screen, writes the
 * fields into the cached entry and posts a UserChange event. An avatar goes through a permission
 * request, the Matisse picker, onActivityResult, Luban compression on an io thread and the
 * viewModel upload, whose imgUrl result finally reaches changeUserInfo. A city comes back from
 * ChoseCityActivity as a parcelable extra.
 */
package com.zalrevo.userend.main.user

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatEditText
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.app.event.UserChange
import com.zalrevo.userend.main.data.CityInfo
import com.zalrevo.userend.main.data.User
import com.zalrevo.userend.main.preparation.ChoseCityActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.request.NetworkState
import com.zalrevo.userend.util.AppendTagInfoUtil
import com.zalrevo.userend.util.CopyObjectUtil
import com.zalrevo.userend.util.GlideEngine
import com.zalrevo.userend.util.PermissionRequestSimple
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.ScreenUtils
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

import top.zibin.luban.Luban

class UserInfoActivity : BaseActivity() {

    companion object {
        /**
         * Request codes that onActivityResult uses to tell the image picker result from the city
         * picker result.
         */
        const val REQUEST_CODE_CHOOSE_PIC = 100
        const val REQUEST_CODE_CHOOSE_CITY = 200
    }

    private lateinit var viewModel:UserInfoViewModel

    override fun init() {
        setContentView(R.layout.act_user_info)
        // viewModel is assigned before super.init() runs, so it is already set when initAction
        // observes its LiveData.
        viewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        super.init()
    }

    override fun initAction() {
        TitleHolder.initSimpleTitle(this,"修改资料")
        findViewById<LinearLayout>(R.id.ly_head_icon).setOnClickListener {
            requestPermission()
        }
        findViewById<LinearLayout>(R.id.ly_nick_name).setOnClickListener {
            changeNickName()
        }
        findViewById<LinearLayout>(R.id.ly_sex).setOnClickListener {
            changeSex()
        }

        findViewById<LinearLayout>(R.id.ly_city).setOnClickListener {
            // The chosen city comes back in onActivityResult under REQUEST_CODE_CHOOSE_CITY as the
            // "cityInfo" extra.
            startActivityForResult(Intent(this, ChoseCityActivity::class.java).putExtra("appendCity", false),REQUEST_CODE_CHOOSE_CITY)
        }

        // Only the first uploaded URL becomes the avatar. A null or empty list is ignored.
        viewModel.imgUrl.observe(this, Observer { data ->
            data?.takeIf { it.isNotEmpty() }?.let { imgList ->
                val imgUrl = imgList[0]
                changeUserInfo(User().apply {
                    avatar = imgUrl
                })
            }

        })

        // The progress dialog is shown only for LOADING and hidden for any other state, including
        // null. An attached throwable is reported in every state.
        viewModel.imgUrlStatus.observe(this,Observer { networkState ->
            if (networkState == NetworkState.LOADING) {
                showProgress("上传图片中...")
            } else {
                dismissProgress()
            }
            networkState?.throwable?.let {
                NetworkError.error(this,it)
            }
        })

        // Fills the views from the cache once. If entry is null, the views keep their layout
        // defaults.
        val userCache = UserCache.getInstance()
        userCache.entry?.let {
            findViewById<TextView>(R.id.nick_name).text = it.nickname ?: ""
            setHeadIcon(it.avatar ?: "")
            // Only sex 1 shows 男. Null, 2 or any other value shows 女.
            findViewById<TextView>(R.id.sex).text = if (it.sex !=null && it.sex == 1) {
                "男"
            } else {
                "女"
            }
            findViewById<TextView>(R.id.city).text = if (it.cityInfo == null) {
                ""
            } else {
                AppendTagInfoUtil.appendCityTag(it.cityInfo)
            }
        }

    }

    private fun changeSex() {
        val builder = AlertDialog.Builder(this)
        val titleTv = TextView(this)
        titleTv.setTextColor(ContextCompat.getColor(this,R.color.black_8b))
        titleTv.textSize = 12f
        titleTv.text = "修改性别"
        titleTv.setPadding(ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(16), 0, 0)
        builder.setCustomTitle(titleTv)
                .setView(R.layout.dlg_change_sex)
                .setNegativeButton("取消",null)
                .setPositiveButton("确定") { dialog, _ ->
                    val sex = if ((dialog as AlertDialog).findViewById<RadioButton>(R.id.rb_man)?.isChecked == true) {
                        1 // 男
                    } else {
                        2 // 女
                    }
                    changeUserInfo(User().apply {
                        this.sex = sex
                    })
                }.create().show()

    }

    private fun changeNickName() {
        val et = AppCompatEditText(this)
        et.setTextColor(ContextCompat.getColor(this,R.color.black_1e))
        et.textSize = 16f
        et.setPadding(ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12))
        // maxEms limits the field's width, not the text length. An empty nickname is skipped by
        // changeUserInfo, so confirming with no text still sends the cached values unchanged.
        et.maxEms = 8
        AlertDialog.Builder(this)
                .setCustomTitle(TextView(this).apply {
                    setTextColor(ContextCompat.getColor(context,R.color.black_8b))
                    textSize = 12f
                    setPadding(ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(16), 0, 0)
                    text = "修改昵称"
                })
                .setView(et)
                .setNegativeButton("取消",null)
                .setPositiveButton("确定") { _, _ ->
                    changeUserInfo(User().apply { nickname = et.text.toString()})
                }
                .create()
                .show()
    }

    /**
     * Treats an empty nickname or avatar, sex 0 and a null cityInfo as "unchanged", so this path
     * can never clear a field. For example, a request with only nickname "A" sends the cached user
     * with its nickname replaced by "A" and everything else as cached.
     */
    @SuppressLint("CheckResult")
    private fun changeUserInfo(request:User) {
        showProgress(null)
        val userCache = UserCache.getInstance()
        // The merged fields go into the object returned by CopyObjectUtil.copy rather than into
        // userCache.entry. The cache is written only in the success callback, so a failed request
        // leaves it as it was.
        val copyObject = CopyObjectUtil.copy(User::class.java, userCache.entry)
        if (!TextUtils.isEmpty(request.nickname)) {
            copyObject.nickname = request.nickname
        }
        if (!TextUtils.isEmpty(request.avatar)) {
            copyObject.avatar = request.avatar
        }
        if(request.sex != 0) {
            copyObject.sex = request.sex
        }
        if (request.cityInfo != null) {
            copyObject.cityInfo = request.cityInfo
        }
        val userService = RetrofitManager.retrofit.create(UserService::class.java)
        // The full merged object is sent, keyed by the cached userId, not just the changed field.
        userService.changeUserInfo(copyObject.userId,copyObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    val cache = UserCache.getInstance()
                    // copy is the cache entry itself, not a new object. The request's non-default
                    // fields are set on it, and it is then assigned back at the end.
                    val copy = cache.entry
                    if (!TextUtils.isEmpty(request.nickname)) {
                        findViewById<TextView>(R.id.nick_name).text = request.nickname
                        copy.nickname = request.nickname
                    }
                    if (!TextUtils.isEmpty(request.avatar)) {
                        // copyObject.avatar equals request.avatar here, because the merge above
                        // copied it over when it was non-empty.
                        setHeadIcon(copyObject.avatar)
                        copy.avatar = request.avatar
                    }
                    if (request.sex != 0) {
                        findViewById<TextView>(R.id.sex).text = if (request.sex == 1) {
                            "男"
                        } else {
                            "女"
                        }
                        copy.sex = request.sex
                    }
                    request.cityInfo?.let {
                        findViewById<TextView>(R.id.city).text = AppendTagInfoUtil.appendCityTag(it)
                        copy.cityInfo = it
                    }
                    // Writes the updated entry back through the cache's entry setter after all
                    // fields are set.
                    cache.entry = copy

                    // Posted only after the cache holds the new values, so subscribers that read
                    // UserCache see the change.
                    EventBus.getDefault().post(UserChange())
                },{
                    // On failure, neither the views nor the cache are touched. Only the error is
                    // reported.
                    dismissProgress()
                    NetworkError.error(this,it)
                })

    }

    private fun setHeadIcon(path:String) {
        GlideApp.with(this).load(path).simpleAvatarOptions().into(findViewById<ImageView>(R.id.head_icon))
    }

    private fun requestPermission() {
        // choosePhoto runs only through the granted Action. Both storage and camera are requested
        // because the picker allows capture.
        PermissionRequestSimple.requestPermission(this,
                Action{
                    choosePhoto()
                },
                Permission.Group.STORAGE,
                Permission.Group.CAMERA)
    }


    private fun choosePhoto() {
        // Allows at most one image and camera capture. The authority given to CaptureStrategy is
        // used for the content URI of the captured file.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(1)
                .thumbnailScale(0.75f)
                .capture(true)
                .captureStrategy(CaptureStrategy(false, "com.zalrevo.userend.fileProvider"))
                .theme(R.style.MatisseStyle)
                .imageEngine(GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE_PIC)
    }

    @SuppressLint("CheckResult")
    private fun uploadImage(imgList:List<String>) {
        showProgress("正在处理图片...")
        // Compression runs on an io thread because Luban's get() works synchronously and returns
        // the compressed files. The result is delivered on the main thread, where it is handed to
        // the viewModel upload.
        Observable.just(imgList)
                .subscribeOn(Schedulers.io())
                .map {
                    Luban.with(this)
                            .load(it)
                            .get()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    viewModel.requestUploadFiles(it)
                }, {
                    dismissProgress()
                    // If compression throws, nothing is uploaded and only a toast is shown.
                    ToastUtils.showShort("图片处理失败")
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled picker, are ignored for both request
        // codes.
        if (requestCode == REQUEST_CODE_CHOOSE_PIC && resultCode == Activity.RESULT_OK) {
            val obtainPathResult = Matisse.obtainPathResult(data)
            // An empty path list triggers no compression or upload.
            if (!obtainPathResult.isEmpty()) {
                uploadImage(obtainPathResult)
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_CITY && resultCode == Activity.RESULT_OK) {
            // If the "cityInfo" extra is missing, no update is sent.
            data?.getParcelableExtra<CityInfo>("cityInfo")?.let {
                changeUserInfo(User().apply {
                    cityInfo = it
                })
            }

        }
    }
}
