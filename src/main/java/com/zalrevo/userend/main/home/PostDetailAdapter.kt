/*
 * Backs the post-detail list, where content text (type 0), images (type 1) and comments (type 2)
 * share one list with every content item kept ahead of the comments. contentList remembers the
 * current content block so comment reloads and inserts can keep it at the top. Like and reply
 * counts on a bound comment can be updated in place through payloads instead of a full rebind.
 */
package com.zalrevo.userend.main.home

import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.Comment
import com.zalrevo.userend.main.data.MultiItem
import com.zalrevo.userend.util.AppendTagInfoUtil

class PostDetailAdapter : BaseMultiItemQuickAdapter<MultiItem, BaseViewHolder>(null) {

    /**
     * Content and image items most recently supplied; its size is the index of the first comment.
     */
    private var contentList: ArrayList<MultiItem> = arrayListOf()

    init {
        addItemType(0, R.layout.item_decoration_experience_detail_content)
        addItemType(1, R.layout.item_decoration_experience_detail_icon)
        addItemType(2, R.layout.item_decoration_experience_detail_reply)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItem) {
        when (item.item) {
            0 -> {//内容
                helper.setText(R.id.tv_post_content, item.data.toString())
            }
            1 -> {//图片
                GlideApp.with(mContext).load(item.data.toString()).apply(
                    RequestOptions().error(R.drawable.load_error_image_post).centerInside()
                ).into(helper.getView<ImageView>(R.id.icon))

                // Image taps are reported through the adapter's child click listener.
                helper.addOnClickListener(R.id.icon)
            }
            2 -> {//评论
                convertReplay(helper, item.data as Comment)
            }
        }
    }

    /**
     * 评论区条目刷新
     */
    override fun onBindViewHolder(helper: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(helper, position, payloads)
        if (payloads.isNotEmpty()) {
            val payload = payloads[0]
            // An Int payload is a like toggle: 1 means liked and adds one to likeQty, anything
            // else unlikes and subtracts one, so 5 becomes 6 or 4.
            if (payload is Int) {
                //点赞
                val itemData = getItem(position - headerLayoutCount)
                val comment = itemData?.data as? Comment
                comment?.likeIs = payload == 1
                comment?.likeQty?.let {
                    comment.likeQty = if (payload == 1) it.inc() else it.dec()
                }
                helper.getView<View>(R.id.tv_like).isSelected = payload == 1
                helper.setText(R.id.tv_like, comment?.likeQty.toString())
            } else if (payload is Comment) {
                //更新回复数量和状态
                val itemData = getItem(position - headerLayoutCount)
                val comment = itemData?.data as? Comment
                comment?.likeIs = payload.likeIs
                comment?.likeQty = payload.likeQty
                comment?.replyQty = payload.replyQty
                helper.getView<View>(R.id.tv_like).isSelected = payload.likeIs
                helper.setText(R.id.tv_like, comment?.likeQty.toString())
                    .setText(R.id.tv_review_number, comment?.replyQty.toString() + "回复")

            }
        }
    }

    private fun convertReplay(helper: BaseViewHolder, item: Comment) {
        helper.setText(R.id.tv_user_name, item.nickname ?: "")
            .setText(R.id.tv_user_label, AppendTagInfoUtil.appendCommentTag(item))
            .setText(R.id.tv_like, item.likeQty.toString())
            .setText(R.id.tv_comment_content, item.replyContent)
            .setText(R.id.tv_comment_time, TimeUtils.millis2String(item.createTime ?: 0))
            .setText(R.id.tv_review_number, item.replyQty.toString() + "回复")
            .addOnClickListener(R.id.tv_like)
            .addOnClickListener(R.id.tv_review_number)
            .addOnClickListener(R.id.tv_user_name)
            .addOnClickListener(R.id.icon)
            .addOnClickListener(R.id.tv_user_label)

        helper.getView<View>(R.id.tv_like).isSelected = item.likeIs
        GlideApp.with(mContext).load(item.avatar).simpleAvatarOptions().into(helper.getView<ImageView>(R.id.icon))
    }

    /**
     * 之前已有评论数据（只刷新内容数据）
     */
    fun setPostContentNewData(newData: ArrayList<MultiItem>?) {
        // Drops every non-comment item and prepends the new content, so existing comments survive
        // a content refresh; null clears the content block.
        data.removeAll { it.item != 2 }
        contentList = newData?:arrayListOf()
        data.addAll(0, contentList)
        setNewData(data)
    }

    /**
     * 插入回复数据（内容和评论都刷新）
     *
     */
    fun setPostReplayNewData(newData: ArrayList<MultiItem>?){
        val list = newData?:arrayListOf()
        // Puts the stored content block in front of the new comments; a non-null argument list is
        // modified in place.
        list.addAll(0,contentList)
        setNewData(list)
    }

    /**
     * 增加一条回复数据
     *
     */
    fun addReplayNewData(newData: MultiItem){
        // Inserting at contentList.size places the new comment first among the comments, right
        // after the content.
        addData(contentList.size,newData)
    }

}
