/*
 * Binds each MineReplayPostResult to one row showing who liked something, when, the liked
 * comment's text, the liker's avatar and the target post's cover. Taps on the avatar and the name
 * are registered as child clicks, so the hosting list can route them apart from a tap on the whole
 * row.
 */
package com.zalrevo.userend.main.user.post

import android.annotation.SuppressLint
import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.result.MineReplayPostResult
import java.text.SimpleDateFormat

class LikePostAdapter : BaseQuickAdapter<MineReplayPostResult, BaseViewHolder>(R.layout.item_like_post_list) {
    /**
     * One formatter is shared by every row: the pattern yields month and day, then the 24-hour
     * time, so a like made at 14:05 on 3 March renders with 03, 03 and 14:05.
     */
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("MM月dd日  HH:mm")

    override fun convert(helper: BaseViewHolder, item: MineReplayPostResult) {
        // Falls back to an empty string when the like, its user info or the nickname is absent.
        val nickname = if (item.like?.userInfo?.nickname == null) {
            ""
        } else {
            item.like?.userInfo?.nickname
        }

        helper.setText(R.id.tv_name, nickname)
                .setText(R.id.tv_time, TimeUtils.millis2String(item.like?.createTime ?: 0, dateFormat))
                .setText(R.id.tv_target_replay_content, item.targetComment?.replyContent ?: "")
                .setGone(R.id.tv_target_replay_content, item.targetPost == null)
                .addOnClickListener(R.id.iv_avatar)
                .addOnClickListener(R.id.tv_name)

        GlideApp.with(mContext)
                .load(item.like?.userInfo?.avatar)
                .simpleAvatarOptions()
                .into(helper.getView<ImageView>(R.id.iv_avatar))

        // The post cover is drawn with 4-unit rounded corners.
        GlideApp.with(mContext)
                .load(item.targetPost?.cover)
                .simpleRoundedOptions(4f)
                .into(helper.getView<ImageView>(R.id.iv_post_icon))
    }
}
