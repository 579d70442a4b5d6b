/*
 * Binds a mixed list of posts and renovation demos into a list view, choosing one of three row
 * layouts from each MultiItem's item number. mapPostList tags raw posts as 0 or 1, and convert
 * casts each item's data back to its expected type before filling the row. isMangerPage is read
 * only while binding, so changing it affects only rows bound afterwards.
 */
package com.zalrevo.userend.main.user.post

import android.widget.ImageView

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.MultiItem
import com.zalrevo.userend.main.data.Post
import com.zalrevo.userend.main.data.PostType
import com.zalrevo.userend.main.data.RenovateDemo
import com.zalrevo.userend.util.MoneyTextUtil

class PostAndDemoAdapter : BaseMultiItemQuickAdapter<MultiItem, BaseViewHolder>(null) {
    /**
     * Passed as the flag to setGone on the delete button in both post layouts, so it should be set
     * before rows are bound.
     */
    var isMangerPage = false
    /**
     * These numbers must match the item values stored in each MultiItem, since convert branches on
     * the same values.
     */
    init {
        addItemType(0, R.layout.item_post_all_list)
        addItemType(1, R.layout.item_post_question_list)
        addItemType(2, R.layout.item_collection_renovate_demo)
    }
    override fun convert(helper: BaseViewHolder, item: MultiItem) {
        // Any item value other than 0, 1 or 2 binds nothing.
        when (item.item) {
            0 -> {
                val data = item.data as? Post
                // If the data is not a Post, the cast yields null and nothing is set on the row.
                data?.run {
                    // An empty or null title falls back to the content, then to an empty string.
                    helper.setText(
                        R.id.tv_title,
                        if (title.isNullOrEmpty()) (content ?: "") else title
                    )
                        .setText(
                            R.id.tv_post_type,
                            when (postType) {
                                // Any other type, including null, shows the answer label.
                                PostType.LIFE -> "生活分享"
                                PostType.EXP -> "装修经验"
                                else -> "话题回答"
                            }
                        )
                        .setText(R.id.tv_post_count, "${likeQty}推荐·${commentQty}评论")
                        .setText(R.id.tv_date, TimeUtils.millis2String(createTime ?: 0))
                        .setGone(R.id.tv_delete_post, isMangerPage)
                        .addOnClickListener(R.id.tv_delete_post)
                    // Uses the cover if present, otherwise the first picture's URL; if neither
                    // exists the load has no source.
                    GlideApp.with(mContext)
                        .load(cover ?: pics?.getOrNull(0)?.imgUrl)
                        .simpleRoundedOptions(4f)
                        .error(R.drawable.loading_image)
                        .into(helper.getView<ImageView>(R.id.iv_post_icon))
                }
            }

            // Question rows show the answer count rather than likes and comments.
            1 -> {
                val post = item.data as? Post
                post?.run {
                    helper
                        .setText(
                            R.id.tv_title,
                            title ?: ""
                        )
                        .setText(
                            R.id.tv_post_content,
                            content ?: ""
                        )
                        .setText(R.id.tv_post_count, "${answerQty}回答")
                        .setText(R.id.tv_date, TimeUtils.millis2String(createTime ?: 0))
                        .setGone(R.id.tv_delete_post, isMangerPage)
                        .addOnClickListener(R.id.tv_delete_post)
                }
            }

            2 -> {
                val data = item.data as? RenovateDemo
                data?.run {
                    GlideApp.with(mContext)
                        .load(coverUrl)
                        .simpleOptions()
                        .error(R.drawable.loading_image)
                        .into(helper.getView<ImageView>(R.id.demo_icon))
                    // The style label falls back to a fixed default when decorateStyle or its
                    // styleName is null.
                    helper
                        .setText(R.id.demo_name, communityName ?: "")
                        .setText(
                            R.id.demo_area,
                            "${MoneyTextUtil.getNoZeroText(houseArea)}㎡ | ${room} | ${decorateStyle?.styleName ?: "简约"}"
                        )
                }
            }
        }
    }

    // Questions without a parent post (postType 3, no positive pId) use the question layout
    fun mapPostList(posts: List<Post>): List<MultiItem> {
        // An ANSWER post with a null pId treats it as 0, so it maps to 1; an ANSWER with pId 5 or
        // a LIFE post maps to 0.
        return posts.map { MultiItem(if (it.postType == PostType.ANSWER && (it.pId ?: 0) <= 0) 1 else 0, it) }
    }

}
