/*
 * Collects a post's title, body text and up to nine photos, then hands them to
 * DecorationExpEditNextAct as a PostRequestBody. The photo grid holds a sentinel "add" entry that
 * opens the image picker. Picked paths come back through onActivityResult under request code 100
 * and are added to the grid. The next-step button validates the fields, then builds the request
 * with the sentinel removed. A ReleasePostSuccess event delivered on the main thread closes this
 * screen.
 */
package com.zalrevo.userend.main.home.exp

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.event.ReleasePostSuccess
import com.zalrevo.userend.main.data.request.PostRequestBody
import com.zalrevo.userend.main.home.UploadPhotoAdapter
import com.zalrevo.userend.util.GlideEngine
import com.zalrevo.userend.util.PermissionRequestSimple
import com.zalrevo.userend.util.TitleHolder
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.Permission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import kotlinx.android.synthetic.main.act_decoration_exp_edit.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DecorationExpEditAct: BaseActivity() {
    /**
     * Its data is the sentinel "add" plus the chosen image paths. The grid, the picker limit and
     * the request building all read this one list.
     */
    private val effectAdapter = UploadPhotoAdapter()
    override fun init() {
        setContentView(R.layout.act_decoration_exp_edit)
        super.init()
    }

    private fun placePost() {
        if (!isValid()) {
            return
        }
        val imageList = ArrayList<String>()
        // With only the sentinel present the count is 1, so no pictures are sent.
        if (effectAdapter.itemCount > 1) {
            imageList.addAll(effectAdapter.data)
            // remove drops just the first "add" entry, leaving only image paths.
            imageList.remove("add")
        }
        val requestBody = PostRequestBody().apply {
            content = et_post_content.text.toString()
            title = et_post_title.text.toString()
            pics = imageList
            // The first remaining photo becomes the cover. With no photos the cover is null.
            cover = if (imageList.isNotEmpty()) imageList[0] else null
        }
        // Nothing is uploaded here; the built body is only passed on under the "request" extra.
        startActivity(Intent(this, DecorationExpEditNextAct::class.java)
                .putExtra("request", requestBody))
    }

    /**
     * Checks the title first, then the content, and stops at the first failure with a toast. The
     * title must be non-blank, and the content must be at least 8 characters after trimming.
     */
    private fun isValid(): Boolean {
        if (et_post_title.text?.trim()?.isEmpty() == true) {
            ToastUtils.showShort("标题不能为空")
            return false
        }

        val contentLength = et_post_content.text?.trim()?.length.or(0)
        if (contentLength < 8) {
            ToastUtils.showShort("内容不能少于8个字符")
            return false
        }
        return true
    }

    @SuppressLint("SetTextI18n")
    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "分享我的装修经验")
        titleHolder.initBtns(R.string.next_step, View.OnClickListener {
            placePost()
        })

        et_post_title.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter shows the current length against 30, e.g. 12 characters gives
                // "12/30". This code does not enforce the limit.
                tv_title_length.text = "${s?.length.or(0)}/30"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        et_post_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Same counter as the title, with 2000 as the shown maximum.
                tv_content_length.text = "${s?.length.or(0)}/2000"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        rv_post_icon.layoutManager = GridLayoutManager(this, 3)
        effectAdapter.bindToRecyclerView(rv_post_icon)
        effectAdapter.setOnItemClickListener { _, _, position ->
            val item = effectAdapter.getItem(position)
            // Only the sentinel tile opens the picker; tapping a photo does nothing.
            if (item.equals("add")) {
                requestPermission()
            }
        }
        // Removing an item also lowers itemCount, which raises how many photos the picker allows
        // next time.
        effectAdapter.setOnItemChildClickListener { adapter, view, position ->
            adapter.remove(position)
        }
        // The grid starts with just the sentinel tile.
        effectAdapter.setNewData(arrayListOf("add"))

        registEvent()
    }

    private fun requestPermission() {
        // The picker opens only through this Action callback, after the storage and camera
        // permission groups are granted.
        PermissionRequestSimple.requestPermission(this, Action {
            choosePhoto(100)
        }, Permission.Group.STORAGE, Permission.Group.CAMERA)
    }

    private fun choosePhoto(requestCode: Int) {
        // The selection limit is 9 - itemCount + 1, which is 9 minus the photos already chosen,
        // since itemCount includes the sentinel. For example, 3 photos give an itemCount of 4, so
        // 6 more can be picked.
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
        if (resultCode == Activity.RESULT_OK) {
            // 100 matches the request code passed to choosePhoto.
            if (requestCode == 100) {
                val paths = Matisse.obtainPathResult(data)
                if (paths.isNotEmpty()) {
                    // New paths are appended after the existing items, so the sentinel stays
                    // first.
                    effectAdapter.addData(paths)
                }
            }
        }
    }

    /**
     * Runs on the main thread, so finish is called there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostSuccess(event: ReleasePostSuccess) {
        finish()
    }
}
