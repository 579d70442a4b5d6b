/*
 * Shows each item's toString in one text view per row, marking as selected only the row whose
 * layout position equals selectPosition; selectItem moves that mark and rebinds every row.
 */
package com.zalrevo.userend.main.views

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R

class SelectItemAdapter : BaseQuickAdapter<Any, BaseViewHolder> {

    /**
     * Starts at 0, so the first row shows as selected before any click.
     */
    var selectPosition : Int = 0

    constructor(layoutResId : Int) : super(layoutResId)

    override fun convert(helper: BaseViewHolder, item: Any) {
        helper.setText(R.id.tv_select_text, item.toString())
        val textView = helper.getView<TextView>(R.id.tv_select_text)
        textView.isSelected = selectPosition == helper.layoutPosition
    }

    fun selectItem(position: Int) {
        selectPosition = position
        notifyDataSetChanged()
    }
}
