/*
 * Shows the "reply to me" screen with two tabs: replies to the user's posts and comments, and
 * LikePostListFragment. Opening the activity also asks the server to reset the reply and like
 * counts, and ignores the outcome. ReplayPostListFragment loads replies page by page. Its cursor
 * pageId is the comment id of the last loaded reply, and null means the next request is a first
 * page. ReplayPostAdapter renders each reply with the text it answered, and the fragment's click
 * handlers open the thread or the replier's profile.
 */
package com.zalrevo.userend.main.user.post

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.FragmentViewPagerAdapter
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.result.MineReplayPostResult
import com.zalrevo.userend.main.home.PostDetailAct
import com.zalrevo.userend.main.home.ReplayAct
import com.zalrevo.userend.main.user.detail.UserDetailActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat

/**
 * 回复我的：两页，"回复"（别人对我的帖子、我的评论的回复）和"赞"（LikePostListFragment：谁赞了我）
 */
@SuppressLint("CheckResult")
class ReplayPostActivity : BaseActivity() {

    override fun init() {
        setContentView(R.layout.act_replay_post)
        super.init()
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "回复我的")
        val pages = FragmentPagerItems(this)
        pages.add(FragmentPagerItem.of("回复", ReplayPostListFragment::class.java))
        pages.add(FragmentPagerItem.of("赞", LikePostListFragment::class.java))
        val pager = findViewById<ViewPager>(R.id.vp_replay_post)
        pager.adapter = FragmentViewPagerAdapter(supportFragmentManager, pages)
        // The tab strip follows the pager, so tab order is the order the pages were added above.
        findViewById<SmartTabLayout>(R.id.view_pager_tab).setViewPager(pager)
        resetCount()
    }

    /** 看过后清零回复和点赞的未读数 */
    private fun resetCount() {
        // Both callbacks are empty: a failed reset shows no error and the counts stay as the
        // server holds them.
        RetrofitManager.retrofit.create(PostService::class.java)
                .resetReplayAndLikeCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {})
    }
}

/** "回复"页 */
@SuppressLint("CheckResult")
class ReplayPostListFragment : BaseFragment() {

    private val adapter = ReplayPostAdapter()

    //分页：上一页最后一条回复的ID
    private var pageId: Int? = null

    /**
     * Runs findViewById on every access, so contentView must already be inflated; it is first used
     * in initView.
     */
    private val refreshLayout: SwipeRefreshLayout get() = contentView.findViewById(R.id.refresh_layout)

    override fun setLayoutId() = R.layout.item_recycler

    override fun initView() {
        val recycler = contentView.findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(_mActivity)
        adapter.bindToRecyclerView(recycler)
        // A reply to my comment opens ReplayAct with that comment and a post id taken from the
        // target post, or else from the comment. A reply to my post opens PostDetailAct. A row
        // with neither target does nothing.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            val targetComment = item.targetComment
            if (targetComment != null) {
                //回复的是我的评论
                startActivity(Intent(_mActivity, ReplayAct::class.java)
                        .putExtra("pid", item.targetPost?.postId ?: targetComment.postId)
                        .putExtra("comment", targetComment))
            } else {
                item.targetPost?.run {
                    startActivity(Intent(_mActivity, PostDetailAct::class.java)
                            .putExtra("postId", postId))
                }
            }
        }
        // Only the avatar and the name are registered as child views, so both open the replier's
        // profile; a missing comment passes a null userId.
        adapter.setOnItemChildClickListener { _, _, position ->
            startActivity(Intent(_mActivity, UserDetailActivity::class.java)
                    .putExtra("userId", adapter.getItem(position)?.comment?.userId))
        }
        // Load-more sends the cursor from the last page, so new replies are appended after the
        // last one shown.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            requestList()
        }, recycler)
        adapter.setEmptyView(R.layout.item_empty_list)
        refreshLayout.setOnRefreshListener {
            // Clearing the cursor makes the next response replace the list instead of being
            // appended.
            pageId = null
            requestList()
        }
        // Set by hand because SwipeRefreshLayout shows its spinner only on a user pull.
        refreshLayout.isRefreshing = true
        requestList()
    }

    private fun requestList() {
        RetrofitManager.retrofit.create(PostService::class.java)
                .getReplyPostList(pageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    refreshLayout.isRefreshing = false
                    // pageId is still null for the first page and after a refresh, so the response
                    // replaces the data; an empty first page leaves the empty view.
                    if (pageId == null) {
                        adapter.setNewData(it)
                    } else {
                        if (it != null && it.isNotEmpty()) {
                            adapter.loadMoreComplete()
                            adapter.addData(it)
                        } else {
                            // An empty or null later page ends paging and shows the end footer.
                            adapter.loadMoreEnd()
                        }
                    }
                    if (it != null && it.isNotEmpty()) {
                        // Example: if a page's last reply has comment id 57, the next request is
                        // getReplyPostList(57). An empty page leaves the cursor as it was.
                        pageId = it.last().comment?.commentId
                    }
                }, {
                    refreshLayout.isRefreshing = false
                    // Only a load-more request had a cursor, so only then does the footer switch
                    // to its retry state; a failed first page just shows the error.
                    if (pageId != null) {
                        adapter.loadMoreFail()
                    }
                    NetworkError.error(_mActivity, it)
                })
    }
}

/**
 * Renders one reply: its author and time, the reply text, the text it answered and, for replies to
 * a post, the post cover.
 */
private class ReplayPostAdapter : BaseQuickAdapter<MineReplayPostResult, BaseViewHolder>(R.layout.item_replay_post_list) {
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("MM月dd日  HH:mm")

    override fun convert(helper: BaseViewHolder, item: MineReplayPostResult) {
        val comment = item.comment
        //被回复的内容：我的评论，否则是我的帖子
        val target = item.targetComment?.replyContent ?: item.targetPost?.title ?: item.targetPost?.content ?: ""
        // Nickname and avatar prefer the nested userInfo and fall back to the comment's own
        // fields. The answered text is hidden when empty, and the cover shows only when the reply
        // targets a post.
        helper.setText(R.id.tv_name, comment?.userInfo?.nickname ?: comment?.nickname ?: "")
                .setText(R.id.tv_time, TimeUtils.millis2String(comment?.createTime ?: 0, dateFormat))
                .setText(R.id.tv_replay_content, comment?.replyContent ?: "")
                .setText(R.id.tv_target_replay_content, target)
                .setGone(R.id.tv_target_replay_content, target.isNotEmpty())
                .setGone(R.id.iv_post_icon, item.targetPost != null)
                .addOnClickListener(R.id.iv_avatar)
                .addOnClickListener(R.id.tv_name)

        GlideApp.with(mContext)
                .load(comment?.userInfo?.avatar ?: comment?.avatar)
                .simpleAvatarOptions()
                .into(helper.getView<ImageView>(R.id.iv_avatar))

        GlideApp.with(mContext)
                .load(item.targetPost?.cover)
                .simpleRoundedOptions(4f)
                .into(helper.getView<ImageView>(R.id.iv_post_icon))
    }
}
