/*
 * Shows photo URL strings in a list where the entry "add" draws an add icon instead of a photo.
 * Tapping a photo opens PagerActivity unless edit mode is on. setIsChange toggles edit mode, and
 * addData and remove swap the trailing "add" entry in or out around maxSize.
 */
package com.zalrevo.userend.main.manager.diary

import android.content.Intent
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.PagerActivity

class DiaryPhotoAdapter(private val maxSize: Int = 9) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_diary_photo_list) {

    var isChange = false

    init {
        this.setOnItemClickListener { _, _, position ->
            if (!isChange && getItem(position) != "add") {
                mContext.startActivity(Intent(mContext,PagerActivity::class.java).apply {
                    putExtra("photo_url",getItem(position))
                    // The list extra is sent only when the backing data is an ArrayList.
                    if (data is ArrayList<*>) {
                        putExtra("photo_list",data as ArrayList<String>)
                    }
                })
            }
        }
    }

    fun setIsChange(isChange:Boolean) {
        this.isChange = isChange
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setGone(R.id.delete,isChange).addOnClickListener(R.id.delete)
        if (item == "add") {
            GlideApp.with(mContext).load(R.drawable.manage5_icon_add).into(helper.getView<ImageView>(R.id.icon))
            helper.setGone(R.id.delete,false)
        } else {
            GlideApp.with(mContext).load(item).simpleOptions().into(helper.getView<ImageView>(R.id.icon))
        }
    }

    /**
     * With maxSize 9, 8 photos plus "add" and one new photo: 10 > 9, so "add" is dropped and the
     * photo appended. Otherwise new items go before the trailing "add".
     */
    override fun addData(newData: MutableCollection<out String>) {
        if (data.size + newData.size > maxSize) {
            remove(data.size - 1)
            super.addData(newData)
        } else {
            addData(data.size - 1,newData)
        }
    }

    override fun remove(position: Int) {
        // With 9 photos and no "add", remove(2) first appends "add", leaving 8 photos plus "add".
        if (data.size >= maxSize && !getItem(data.size - 1).equals("add")) {
            addData("add")
        }
        super.remove(position)
    }
}
