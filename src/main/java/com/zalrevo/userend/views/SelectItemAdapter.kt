/*
 * Shows each item's toString text in a list row and marks as selected the row whose layout
 * position equals selectPosition.
 */
package com.zalrevo.userend.views

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R

class SelectItemAdapter(layoutResId: Int) : BaseQuickAdapter<Any, BaseViewHolder>(layoutResId) {
    var selectPosition: Int = 0
    override fun convert(helper: BaseViewHolder, item: Any) {
        helper.setText(R.id.tv_select_text,item.toString())
        helper.getView<TextView>(R.id.tv_select_text).isSelected = selectPosition == helper.layoutPosition
    }
    fun selectItem(position:Int) {
        selectPosition = position
        // Rebinds all rows so the previously selected row clears its state and the new one gains
        // it.
        notifyDataSetChanged()
    }
}
