/*
 * Lets the user write a post and attach photos, then hands a PostRequestBody to
 * LifeShareEditNextAct. Photo paths live in effectAdapter next to an "add" entry that opens the
 * image picker once storage and camera permissions are granted. The picker's result returns
 * through onActivityResult with request code 100 and is appended to the adapter. A character
 * counter tracks the text, and a ReleasePostSuccess event on the main thread closes this screen.
 */
package com.zalrevo.userend.main.home.life

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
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
import kotlinx.android.synthetic.main.act_life_share_edit.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LifeShareEditAct : BaseActivity() {
    override fun init() {
        // The layout must be set before any synthetic view property such as et_post_content is
        // read.
        setContentView(R.layout.act_life_share_edit)
        super.init()
    }

    /**
     * Holds image path strings plus the "add" entry, which is never a real photo.
     */
    private val effectAdapter = UploadPhotoAdapter()

    @SuppressLint("SetTextI18n")
    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "分享我的装修经验")
        titleHolder.initBtns(R.string.next_step, View.OnClickListener {
            placePost()
        })
        et_post_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as zero, so 15 typed characters show "15/2000".
                tv_content_length.text = "${s?.length ?: 0}/2000"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        rv_post_icon.layoutManager = GridLayoutManager(this, 3)
        effectAdapter.bindToRecyclerView(rv_post_icon)
        effectAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Only the "add" entry opens the picker; tapping a photo does nothing.
                if (effectAdapter.getItem(position)?.equals("add") == true) {
                    requestPermission()
                }
            }
        }
        effectAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Any child view click removes the item at that position.
                effectAdapter.remove(position)
            }
        }
        // The list starts with only the "add" entry, so an item count of 1 means no photos yet.
        effectAdapter.setNewData(arrayListOf("add"))
        registEvent()
    }

    private fun placePost() {
        if (!isValid()) return
        val pic = ArrayList<String>()
        // A count above 1 means photos exist; the "add" entry is then dropped by value so pic
        // holds only paths, and the cover becomes the first path or null.
        if (effectAdapter.itemCount > 1) {
            pic.addAll(effectAdapter.data)
            pic.remove("add")
        }
        val request = PostRequestBody()
        request.content = et_post_content.text.toString()
        request.pics = pic
        request.cover = if (pic.isNullOrEmpty()) null else pic[0]
        startActivity(Intent(this, LifeShareEditNextAct::class.java).putExtra("request", request))
    }

    private fun isValid(): Boolean {
        val str = et_post_content.text?.trim()
        // The text is trimmed first, so "  hello  " counts as 5 characters and is rejected.
        if (str?.length ?: 0 < 8) {
            ToastUtils.showShort("内容不能少于8个字符")
            return false
        }
        return true
    }

    private fun requestPermission() {
        PermissionRequestSimple.requestPermission(this, object : Action {
            override fun onAction(permissions: MutableList<String>?) {
                // Code 100 must match the check in onActivityResult, or the picked photos are
                // ignored.
                choosePhoto(100)
            }
        }, Permission.Group.STORAGE, Permission.Group.CAMERA)
    }

    private fun choosePhoto(requestCode: Int) {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(9 - effectAdapter.itemCount + 1)
                .thumbnailScale(0.75f)
                .capture(true)
                .captureStrategy(CaptureStrategy(false,"com.zalrevo.business.fileProvider"))
                .theme(R.style.MatisseStyle)
                .imageEngine(GlideEngine())
                .forResult(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            val list = Matisse.obtainPathResult(data)
            if (list.isNotEmpty()) {
                // New paths are appended after existing items, so the first picked photo becomes
                // the cover.
                effectAdapter.addData(list)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostSuccess(event: ReleasePostSuccess) {
        // Closes the editor once a post has been released.
        finish()
    }
}
