/*
 * Binds each RenovateEvaluate to one row of the evaluation list: nickname, comment text, a
 * yyyy/MM/dd creation date and the avatar, plus two nested grids, a three-column photo grid and a
 * two-column score grid. The nested adapters are created once per row view and then only given new
 * data on each later bind.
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
import com.zalrevo.userend.main.data.RenovateEvaluate
import com.zalrevo.userend.main.manager.diary.DiaryPhotoAdapter
import com.zalrevo.userend.main.manager.diary.DiaryPlanEvaluateAdapter

import java.text.SimpleDateFormat

class EvaluateAdapter : BaseQuickAdapter<RenovateEvaluate, BaseViewHolder>(R.layout.item_evaluate_list) {

    /**
     * One formatter is shared by every row; TimeUtils uses it to turn the createTime milliseconds
     * into date text.
     */
    @SuppressLint("SimpleDateFormat")
    private val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd")

    override fun convert(helper: BaseViewHolder, item: RenovateEvaluate) {
        // A null nickname or comment falls back to empty text, so a recycled row never keeps the
        // previous item's values.
        helper.setText(R.id.user_name, item.userInfo?.nickname ?: "")
                .setText(R.id.evaluate_text, item.commentContent ?: "")
                .setText(R.id.time, TimeUtils.millis2String(item.createTime, simpleDateFormat))

        GlideApp.with(mContext).load(item.userInfo?.avatar).simpleAvatarOptions()
                .into(helper.getView<ImageView>(R.id.user_icon))

        val photoRecycler = helper.getView<RecyclerView>(R.id.evaluate_photo_recycler)
        // A recycled row already holds its nested adapter, so the layout manager and adapter are
        // set up only on the row's first bind; the casts below rely on this.
        if (photoRecycler.adapter == null) {
            photoRecycler.layoutManager = GridLayoutManager(mContext, 3)
            photoRecycler.isNestedScrollingEnabled = false
            DiaryPhotoAdapter().bindToRecyclerView(photoRecycler)
        }
        val evaluateRecycler = helper.getView<RecyclerView>(R.id.evaluate_recycler)
        if (evaluateRecycler.adapter == null) {
            evaluateRecycler.layoutManager = GridLayoutManager(mContext, 2)
            evaluateRecycler.isNestedScrollingEnabled = false
            DiaryPlanEvaluateAdapter(false).bindToRecyclerView(evaluateRecycler)
        }
        (photoRecycler.adapter as DiaryPhotoAdapter).setNewData(item.getImgUrls())
        (evaluateRecycler.adapter as DiaryPlanEvaluateAdapter).setNewData(item.evaluateScores)
        // Visibility comes from allImgs and evaluateScores, and each grid is hidden when its list
        // is null or empty.
        photoRecycler.visibility = if (item.allImgs?.isNotEmpty() == true) View.VISIBLE else View.GONE
        evaluateRecycler.visibility = if (item.evaluateScores?.isNotEmpty() == true) View.VISIBLE else View.GONE
    }

}
