/*
 * Shows one comment with its paged replies, and lets the user reply, like, follow the author,
 * report and share. initAction wires the header view (replayView) and ReplayAdapter, then starts
 * the first list load and the author lookup. requestList pages through pageNo, and both
 * pull-to-refresh and a successful reply reset it to 1. The reply popup stores its edit field and
 * target label through initViews, and showReplayPop records the comment being answered in
 * replayComment. comment is changed in place as likes and replies change, and on back it is
 * compared with the snapshot oldComment to decide whether to return it as a result.
 */
package com.zalrevo.userend.main.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.Comment
import com.zalrevo.userend.main.data.request.ReplayRequestBody
import com.zalrevo.userend.main.user.detail.UserDetailActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.AppendTagInfoUtil
import com.zalrevo.userend.util.CopyObjectUtil
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.ShareMenuPop
import com.zalrevo.userend.util.TitleHolder
import com.zalrevo.userend.views.easypopup.EasyPopup
import com.umeng.socialize.UMShareAPI
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_post_reply_list.*
import kotlinx.android.synthetic.main.item_reply_head.view.*

class ReplayAct : BaseActivity() , EasyPopup.OnViewListener {
    override fun init() {
        setContentView(R.layout.act_post_reply_list)
        super.init()
    }
    // Post id read from the "pid" extra, or 0 when it is absent; it is sent as postId in replies
    // and reports.
    internal val postId: Int by lazy {
        intent.getIntExtra("pid", 0)
    }
    // The parent comment; the cast throws if the "comment" extra is missing or is not a Comment,
    // so the caller must always supply it.
    internal val comment: Comment by lazy {
        intent.getParcelableExtra<Parcelable>("comment") as Comment
    }
    private lateinit var adapter: ReplayAdapter
    // Next page to request; it starts at 1 and advances only after a non-empty page arrives.
    private var pageNo = 1
    // Header that shows the parent comment; it is inflated against rv_replay without being
    // attached, so the adapter can add it as a header view.
    private val replayView by lazy { layoutInflater.inflate(R.layout.item_reply_head, rv_replay, false) }
    private val replayPop: EasyPopup by lazy(ReplayActReplayPopInitializer(this))
    private val postMenuPop: ShareMenuPop by lazy(ReplayActPostMenuPopInitializer(this))
    // Label in the reply popup naming the user being answered; it stays null until initViews has
    // run.
    private var replayTargetName: TextView? = null
    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this,"${comment.replyQty}条回复")
        refreshReplayUI()
        // The snapshot is taken before any like or reply changes comment, so onBackPressedSupport
        // can detect what changed.
        oldComment = CopyObjectUtil.copy(Comment::class.java, comment)
        adapter = ReplayAdapter(comment)
        adapter.bindToRecyclerView(rv_replay)
        adapter.addHeaderView(replayView)
        // Load-more calls requestList with the current pageNo, which already points at the next
        // page after a successful non-empty load.
        adapter.setOnLoadMoreListener({
            requestList()
        }, rv_replay)
        // Avatar, name and tag open the replier's profile; like toggles the like on that row;
        // reply opens the popup aimed at that reply.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_tag, R.id.iv_head, R.id.tv_nickname -> {
                    startActivity(Intent(this, UserDetailActivity::class.java)
                            .putExtra("userId", adapter.getItem(position)?.userId))
                }
                R.id.tv_like -> requestLikeReplay(position)
                R.id.tv_reply -> showReplayPop(adapter.getItem(position))
            }
        }
        adapter.setEmptyView(R.layout.item_empty_list)
        // Answering from the reply count targets the parent comment itself, so its commentId is
        // sent as fatherId.
        tv_reply_count.setOnClickListener {
            showReplayPop(comment)
        }
        val openUserHome = View.OnClickListener {
            startActivity(Intent(this, UserDetailActivity::class.java).putExtra("userId", comment.userId))
        }
        replayView.iv_reply_user_icon.setOnClickListener(openUserHome)
        replayView.iv_reply_user_name.setOnClickListener(openUserHome)
        replayView.iv_reply_user_tag.setOnClickListener(openUserHome)
        tv_like.setOnClickListener {
            requestLikeReplay(-1)//表示 评论本身
        }
        tv_share.setOnClickListener {
            postMenuPop.show(content)
        }
        // Refresh restarts at page 1, so requestList replaces the adapter data instead of
        // appending to it.
        sl_refresh_replay.setOnRefreshListener {
            pageNo = 1
            requestList()
        }
        // The spinner is shown by hand for the first load and cleared in either callback of
        // requestList.
        sl_refresh_replay.isRefreshing = true
        requestList()
        requestUserInfo()
    }

    private var replayComment :Comment? = null
    // A null replay leaves the target label blank and sends a null fatherId.
    private fun showReplayPop(replay: Comment?) {
        replayComment = replay
        replayPop.showAtLocation(content, Gravity.BOTTOM, 0, 0)
        replayTargetName?.text = replayComment?.nickname?:""
        KeyboardUtils.showSoftInputUsingToggle(this)
    }
    @SuppressLint("SetTextI18n")
    private fun refreshReplayUI() {
        // The header falls back to empty text when the name or content is null, and to time 0 when
        // createTime is null.
        GlideApp.with(this).load(comment.avatar).simpleAvatarOptions().into(replayView.iv_reply_user_icon)
        replayView.iv_reply_user_name.text = comment.nickname?:""
        replayView.iv_reply_user_tag.text = AppendTagInfoUtil.appendCommentTag(comment)
        replayView.tv_like.text = "${comment.likeQty}"
        replayView.tv_reply_content.text = comment.replyContent?:""
        replayView.tv_reply_time.text =TimeUtils.millis2String(comment.createTime?:0L)
        replayView.tv_like.isSelected = comment.likeIs
        replayView.tv_like.setOnClickListener {
            requestLikeReplay(-1)//表示 评论本身
        }
        replayView.findViewById<View>(R.id.iv_report_replay).setOnClickListener {
            // The report carries the post id, not the comment id.
            startActivity(Intent(this, ReportPostAct::class.java)
                    .putExtra("postId", postId))
        }
    }
    // Runs only after requestUserInfo has filled comment.userInfo; a missing userInfo shows as not
    // followed. The click reads the button's selected state, so it acts on the latest toggled
    // state.
    private fun refreshAttentionUI(){

        replayView.tv_attention.isSelected = comment.userInfo?.isFollow ?: false
        replayView.tv_attention.text = if (comment.userInfo?.isFollow == true) "已关注" else "关注"
        replayView.tv_attention.setOnClickListener {
            if (it.isSelected) {
                requestCancelAttention(comment.userId)
            } else {
                requestAttention(comment.userId)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun requestList() {
        // Branches on the page: for pages past 1 it appends the rows or ends load-more; an empty
        // first page sets an empty list and ends load-more; any other first page replaces the
        // data. For example, with 10 rows per page, a first response of 10 rows replaces the data
        // and sets pageNo to 2, and a later empty response calls loadMoreEnd and leaves pageNo at
        // 2.
        RetrofitManager.getRetrofit().create(PostService::class.java)
                .getSecondReplayList(comment.commentId,pageNo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (pageNo > 1) {
                        if (!it.isNullOrEmpty()) {
                            adapter.loadMoreComplete()
                            adapter.addData(it)
                        }else{
                            adapter.loadMoreEnd()
                        }
                    } else if (pageNo == 1 && it.isEmpty()) {
                        adapter.setNewData(it)
                        adapter.loadMoreEnd()
                    } else {
                        adapter.setNewData(it)
                    }
                    // Advancing only on a non-empty page means a retry asks for the same page
                    // again.
                    if (!it.isNullOrEmpty()) {
                        pageNo++
                    }
                    sl_refresh_replay.isRefreshing = false
                    // The title count only grows: if 12 rows are loaded while replyQty is 10,
                    // replyQty becomes 12. It never shrinks.
                    if (adapter.data.size > comment.replyQty){
                        comment.replyQty = adapter.data.size
                        titleHolder.titleText.text = "${comment.replyQty}条回复"
                    }
                }, Consumer {
                    // Only pages after the first report a load-more failure; the first page just
                    // stops the spinner.
                    sl_refresh_replay.isRefreshing = false
                    if (pageNo > 1) {
                        adapter.loadMoreFail()
                    }
                    NetworkError.error(this, it)
                })
    }

    // Popup callback; it keeps the edit field and the target label for later use, and the send
    // button posts the reply.
    override fun initViews(view: View, popup: EasyPopup) {
        view.apply {
            replayEditView = findViewById<EditText>(R.id.et_replay)
            replayTargetName = findViewById<TextView>(R.id.tv_replay_to_user)
            findViewById<TextView>(R.id.tv_replay_post).setOnClickListener {
                requestReplayPost()
            }

        }
    }

    private lateinit var oldComment :Comment
    var replayEditView: EditText? = null
    // Back closes an open popup first. Otherwise comment is returned as RESULT_OK only if the like
    // state changed or the reply count grew, for example replyQty going from 3 to 4.
    override fun onBackPressedSupport() {
        if (replayPop.isShowing){
            replayPop.dismiss()
        }else {
            if (comment.likeIs != oldComment.likeIs || comment.replyQty > oldComment.replyQty) {
                setResult(Activity.RESULT_OK, Intent().putExtra("comment", comment))
            }
            super.onBackPressedSupport()
        }
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    private fun requestReplayPost() {
        // Stops before showing progress when the content is blank.
        if (!isValid())
            return
        showProgress()
        RetrofitManager.getRetrofit()
                .create(PostService::class.java)
                .saveReplay(ReplayRequestBody().apply {
                    // fatherId is the direct target (the parent or a reply), while pid is always
                    // the parent comment's id.
                    postId = this@ReplayAct.postId
                    replyContent = replayEditView?.text.toString()
                    fatherId = replayComment?.commentId
                    pid = comment.commentId
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // On success the popup closes, the local count goes up by one, and page 1 is
                    // reloaded so the new reply appears.
                    replayPop.dismiss()
                    comment.replyQty++
                    titleHolder?.titleText?.setText("${comment.replyQty}条回复")
                    pageNo = 1
                    requestList()
                    dismissProgress()

                }, Consumer { dismissProgress();NetworkError.error(this, it)})
    }

    private fun isValid(): Boolean {
        // Whitespace-only text is rejected; when the edit field is still null, the check passes.
        if (replayEditView?.text?.trim()?.isEmpty() == true) {
            ToastUtils.showShort("回复内容不能为空")
            return false
        }
        return true
    }

    @SuppressLint("CheckResult")
    private fun requestLikeReplay(position: Int) {
        // A position of 0 or more means a list row, and -1 means the parent comment; the !! throws
        // if the row is missing.
        val comment = if (position >= 0) {
            adapter.getItem(position)!!
        } else {
            comment
        }
        RetrofitManager.getRetrofit().create(PostService::class.java)
                .likeReplay(comment.commentId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                    // 表示点击的 评论item
                    if (position >= 0) {
                        // The header count offsets the row index, so row 0 is adapter position 1
                        // with one header; status is passed as the payload for the adapter's
                        // partial rebind.
                        adapter.notifyItemChanged(position + adapter.headerLayoutCount, it.status)
                    }
                    // 表示评论本身
                    else {
                        // Status 1 means liked, and the count moves by one in the matching
                        // direction: likeQty 5 with status 1 becomes 6, and with any other status
                        // it becomes 4.
                        this.comment.likeIs = it.status == 1//更新点赞状态
                        this.comment.likeQty += if (it.status != 1) -1 else 1 //更新点赞数量
                        replayView.tv_like.isSelected = this.comment.likeIs //点赞按钮状态
                        replayView.tv_like.text = "${this.comment.likeQty}" //点赞数量
                        tv_like.isSelected = this.comment.likeIs //点赞按钮状态
                    }
                }, Consumer { NetworkError.error(this, it) })
    }

    @SuppressLint("CheckResult")
    private fun requestCancelAttention(userId: Int) {
        showProgress()
        RetrofitManager.getRetrofit().create(UserService::class.java)
                .cancelAttention(UserCache.getInstance().entry.userId, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    dismissProgress()
                    // The button is flipped locally instead of being read back from the server,
                    // and comment.userInfo is left unchanged.
                    replayView.tv_attention.isSelected = !replayView.tv_attention.isSelected
                    replayView.tv_attention.text = if (replayView.tv_attention.isSelected) "已关注" else "关注"
                    ToastUtils.showShort("取消关注")
                }, Consumer {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    @SuppressLint("CheckResult")
    private fun requestAttention(userId: Int) {
        showProgress()
        RetrofitManager.getRetrofit().create(UserService::class.java)
                .attentionUser(UserCache.getInstance().entry.userId, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    dismissProgress()
                    // Same local flip as in requestCancelAttention, here after a successful
                    // follow.
                    replayView.tv_attention.isSelected = !replayView.tv_attention.isSelected
                    replayView.tv_attention.text = if (replayView.tv_attention.isSelected) "已关注" else "关注"
                    ToastUtils.showShort("关注用户")
                }, Consumer {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    @SuppressLint("CheckResult")
    private fun requestUserInfo() {
        // Loads the author's profile so the follow button can show and change the follow state.
        RetrofitManager.getRetrofit().create(UserService::class.java)
                .getUserInfoById(comment.userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    dismissProgress()
                    comment.userInfo = it
                    refreshAttentionUI()
                }, Consumer {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // UMShareAPI needs activity results forwarded to finish the share flows started from
        // postMenuPop.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
