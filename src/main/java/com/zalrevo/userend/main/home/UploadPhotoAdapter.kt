/*
 * Shows photo URLs in a list whose optional last item is the literal string "add", a placeholder
 * drawn with an add icon and no delete button.
 */
package com.zalrevo.userend.main.home

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.Image

class UploadPhotoAdapter(private val maxSize: Int = 9) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_upload_photo_list) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setGone(R.id.delete, true)
            .addOnClickListener(R.id.delete)
        if (item == "add") {
            GlideApp.with(mContext)
                .load(R.drawable.tianjia)
                .into(helper.getView<ImageView>(R.id.icon))
            helper.setGone(R.id.delete, false)
        } else {
            GlideApp.with(mContext)
                .load(item)
                .simpleOptions()
                .into(helper.getView<ImageView>(R.id.icon))
        }
    }

    /**
     * With maxSize 9 and five items (four photos plus "add"), adding four inserts before the
     * placeholder, giving nine items. Adding five would exceed 9, so the last item is dropped and
     * the photos are appended instead.
     */
    override fun addData(newData: MutableCollection<out String>) {
        if (itemCount + newData.size > maxSize) {
            this.remove(itemCount - 1)
            super.addData(newData)
        } else {
            this.addData(itemCount - 1, newData)
        }
    }

    /**
     * If the list is full and has no trailing "add", the placeholder is appended before removing,
     * so freeing a slot brings it back.
     */
    override fun remove(position: Int) {
        if (itemCount >= maxSize
            && !getItem(itemCount - 1).equals("add", ignoreCase = false)
        ) {
            this.addData("add")
        }
        super.remove(position)
    }

    /**
     * Null URLs become empty strings, and null input returns null. The placeholder is appended
     * only while the count is below maxSize.
     */
    fun getImageData(
        images: List<Image>?
    ): List<String>? {
        return (images
            ?.mapTo(ArrayList()) {
                return@mapTo it.imgUrl ?: ""
            })?.apply {
            if (this.size < maxSize) {
                add("add")
            }
        }
    }

}
