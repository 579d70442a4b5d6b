/*
 * Shows a grid of photo strings in which the literal "add" marks a trailing tile that loads an add
 * icon. setIsChange switches an edit mode that shows delete buttons and adds or drops that tile,
 * while addData and remove keep it last and cap the list at maxSize.
 */
package com.zalrevo.userend.main.manager.business

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp

class RenovatePhotoManagerAdapter(private val maxSize: Int = 30)
    : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_upload_photo_list) {

    /**
     * Read by convert for delete-button visibility, so changes take effect through setIsChange's
     * notifyDataSetChanged.
     */
    var isChange = false
        private set
    var deletePhotos = ArrayList<String>()

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setGone(R.id.delete, isChange).addOnClickListener(R.id.delete)
        if (item == "add") {
            GlideApp.with(mContext)
                    .load(R.drawable.scal_icon_tianjia)
                    .into(helper.getView<ImageView>(R.id.icon))
            helper.setGone(R.id.delete, false)
        } else {
            GlideApp.with(mContext)
                    .load(item)
                    .simpleRoundedOptions(4f)
                    .into(helper.getView<ImageView>(R.id.icon))
        }
    }

    override fun setNewData(data: MutableList<String>?) {
        deletePhotos.clear()
        super.setNewData(data)
    }

    override fun addData(newData: Collection<String>) {
        // The count includes the add tile: with maxSize 30 and 5 items, adding 3 gives 8, so they
        // go in at index 4, ahead of that tile.
        if (itemCount + newData.size > maxSize) {
            remove(itemCount - 1)
            super.addData(newData)
        } else {
            addData(itemCount - 1, newData)
        }
    }

    override fun remove(position: Int) {
        // A full list has no add tile, so one is appended before removing.
        if (itemCount >= maxSize && getItem(itemCount - 1) != "add") {
            addData("add")
        }
        super.remove(position)
    }

    fun setIsChange(isChange: Boolean) {
        this.isChange = isChange
        if (isChange) {
            if (itemCount < maxSize) {
                addData("add")
            }
        } else {
            if (data.last() == "add") {
                super.remove(itemCount - 1)
            }
        }
        notifyDataSetChanged()
    }

}
