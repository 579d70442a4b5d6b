/*
 * Renders each RenovateDiary as a row with its step, formatted creation time, content and a nested
 * three-column photo grid. The grid's adapter is created once per row view and refilled with the
 * diary's image URLs on every bind.
 */
package com.zalrevo.userend.main.manager.diary

import android.annotation.SuppressLint
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.main.data.RenovateDiary
import java.text.SimpleDateFormat

class DiaryListAdapter : BaseQuickAdapter<RenovateDiary, BaseViewHolder>(R.layout.item_diary_list) {
    /**
     * One formatter serves all rows, turning createTime milliseconds into year/month/day text.
     */
    @SuppressLint("SimpleDateFormat")
    private val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd")

    override fun convert(helper: BaseViewHolder, item: RenovateDiary) {
        helper.setText(R.id.text, item.whichStep ?: "")
            .setText(R.id.time, TimeUtils.millis2String(item.createTime, simpleDateFormat))
            .setText(R.id.diary_content, item.content ?: "")
        val recyclerView = helper.getView<RecyclerView>(R.id.diary_photo_recycler)
        var adapter = recyclerView.adapter
        // A recycled row keeps its grid adapter, so layout and binding are set up only once.
        if (adapter == null) {
            recyclerView.layoutManager = GridLayoutManager(mContext, 3)
            recyclerView.isNestedScrollingEnabled = false
            adapter = DiaryPhotoAdapter()
            adapter.bindToRecyclerView(recyclerView)
        }
        (adapter as DiaryPhotoAdapter).setNewData(item.getImgUrls())
        // The grid is hidden when the image URL list is null or empty.
        recyclerView.visibility = if (item.getImgUrls().isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
