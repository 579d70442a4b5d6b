/*
 * Binds each renovation diary entry into one list row: author nickname, community name, step,
 * formatted creation time and content text, then the author's avatar through Glide and a nested
 * three-column photo grid. The nested grid's adapter is created the first time a row view is bound
 * and only refreshed with new data afterwards.
 */
package com.zalrevo.userend.main.preparation.infolist

import android.annotation.SuppressLint
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.RenovateDiary
import com.zalrevo.userend.main.manager.diary.DiaryPhotoAdapter

import java.text.SimpleDateFormat

class DiaryListAdapter :
        BaseQuickAdapter<RenovateDiary, BaseViewHolder>(R.layout.item_company_diary_list) {

    /**
     * One formatter serves every row, turning createTime milliseconds into a year/month/day
     * string.
     */
    @SuppressLint("SimpleDateFormat")
    private val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd")

    override fun convert(helper: BaseViewHolder, item: RenovateDiary) {
        // Null fields become empty strings so a recycled row never keeps the previous item's text.
        helper.setText(R.id.user_name, item.userInfo?.nickname ?: "")
                .setText(R.id.user_address, item.communityName ?: "")
                .setText(R.id.phase, item.whichStep ?: "")
                .setText(R.id.time, TimeUtils.millis2String(item.createTime, simpleDateFormat))
                .setText(R.id.diary_content, item.content ?: "")

        GlideApp.with(mContext)
                .load(item.userInfo?.avatar)
                .simpleAvatarOptions()
                .into(helper.getView<ImageView>(R.id.user_icon))
        helper.getView<RecyclerView>(R.id.diary_photo_recycler).apply {
            // Recycled row views keep their grid and adapter, so this setup runs once per view.
            if (adapter == null) {
                layoutManager = GridLayoutManager(mContext, 3)
                isNestedScrollingEnabled = false
                DiaryPhotoAdapter().bindToRecyclerView(this)
            }
            (adapter as DiaryPhotoAdapter).setNewData(item.getImgUrls())
            // Rows whose image list is null or empty hide the grid entirely.
            visibility = if (item.getImgUrls()?.isNotEmpty() == true) View.VISIBLE else View.GONE
        }
    }

}
