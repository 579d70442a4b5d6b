/*
 * Binds renovation progress rows with a name, a date and an unread dot, and gives the home panel a
 * trimmed, newest-first list. Read flags come from RenovateProgressCache. showTime picks the time
 * used both for sorting and for the shown date.
 */
package com.zalrevo.userend.main.manager

import android.annotation.SuppressLint
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.cache.RenovateProgressCache
import com.zalrevo.userend.main.data.RenovateProgress
import java.text.SimpleDateFormat

/**
 * 装修进度，未读的进度前显示圆点（已读记录见 RenovateProgressCache）
 */
class ManagerStateAdapter(layoutResId: Int) : BaseQuickAdapter<RenovateProgress, BaseViewHolder>(layoutResId) {

    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    override fun convert(helper: BaseViewHolder, item: RenovateProgress) {
        // A showTime of 0 or less leaves the date blank; once an item is read its dot turns
        // invisible but keeps its space.
        val time = item.showTime
        helper.setText(R.id.tv_progress_name, item.progressName ?: "")
                .setText(R.id.tv_progress_time, if (time > 0) TimeUtils.millis2String(time, dateFormat) else "")
                .setVisible(R.id.v_progress_dot, !item.read)
    }

    /**
     * 首页面板：只显示最新的几条进度，并标出已读
     */
    fun setHomeNewData(list: ArrayList<RenovateProgress>?) {
        if (list == null) {
            setNewData(null)
            return
        }
        RenovateProgressCache.getInstance().list //确保已读记录已从数据库读出
        // Flags items but never saves them as read, so the home panel alone does not clear any
        // dot.
        RenovateProgressCache.getInstance().updateReadList(list)
        // Example: showTimes 5, 1, 4, 2, 3 leave 5, 4, 3 on the panel.
        setNewData(list.sortedByDescending { it.showTime }
                .take(HOME_COUNT)
                .toMutableList())
    }

    companion object {
        //首页显示的进度条数
        private const val HOME_COUNT = 3
    }
}

//进度显示的时间：操作时间，没有则用创建时间
internal val RenovateProgress.showTime: Long
    get() = if (operTime > 0) operTime else createTime
