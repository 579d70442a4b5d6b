/*
 * Shows one post in detail: a header with author, title, time and counts, then a list of text,
 * pictures and paged top-level replies, with actions to like, collect, share, follow the author
 * and reply. initAction sets up the adapter and click handlers, then requestPostInfo loads the
 * post, and its success path calls refreshUI, which fills the header and content rows and then
 * requests the first page of replies. The mutable post is edited in place by like, reply and
 * count-correction results, while oldPost keeps the first loaded copy so that leaving the page can
 * report whether the like state or comment count changed. When an interlocutionPost extra is
 * present, a question-style title bar replaces the simple title bar.
 */
package com.zalrevo.userend.main.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.PagerActivity
import com.zalrevo.userend.main.data.Comment
import com.zalrevo.userend.main.data.MultiItem
import com.zalrevo.userend.main.data.Post
import com.zalrevo.userend.main.data.request.ReplayRequestBody
import com.zalrevo.userend.main.home.interlocution.InterlocutionEditAct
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
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import kotlinx.android.synthetic.main.act_decoration_experience.*
import kotlinx.android.synthetic.main.item_decoration_experience_detail_head.view.*
import q.rorbin.badgeview.QBadgeView

@SuppressLint("CheckResult")
class PostDetailAct : BaseActivity() {
    /**
     * 转型问题答案详情页面也是该页面
     */
    private var oldPost: Post? = null  // 接口获取的帖子数据

    /**
     * Created in refreshAdapter, which initAction runs before any handler or request can touch it.
     */
    internal lateinit var adapter: PostDetailAdapter
    /**
     * Sent as fatherId with each new reply; the tv_reply_count handler resets it to null before
     * opening the reply popup, so a reply started there carries no fatherId.
     */
    internal var replayFatherId: Int? = null
    /**
     * Next reply page to request: starts at 1, goes up only when a page comes back non-empty, and
     * goes back to 1 on pull-to-refresh.
     */
    private var pageNo = 1
    /**
     * Replaced by each fetched post, then changed in place by likes, new replies and the
     * comment-count correction in requestReplayList.
     */
    internal var post: Post? = null  // 当前的帖子数据变更
    /**
     * Inflated against rv_post without attaching and added as the adapter's header, which is why
     * row refreshes add headerLayoutCount to data positions.
     */
    private val headView by lazy {
        layoutInflater.inflate(R.layout.item_decoration_experience_detail_head, rv_post, false)
    }
    /**
     * Falls back to 0 when the intent or the extra is missing.
     */
    internal val postId by lazy { intent?.getIntExtra("postId", 0) ?: 0 }
    /**
     * Its presence switches refreshIsAnswer to the question title bar and supplies the pid passed
     * to the answer editor.
     */
    private val interlocutionPost  /* 转型问题*/ by lazy {
        intent?.getParcelableExtra<Post>("interlocutionPost")
    }
    /**
     * Both popups are built on first access by initializer objects given this activity, so even
     * the isShowing check in onBackPressedSupport constructs replayPop.
     */
    private val replayPop: EasyPopup by lazy(PostDetailActReplayPopInitializer(this))
    private val shareMenuPop: ShareMenuPop by lazy(PostDetailActShareMenuPopInitializer(this))
    /**
     * Shows post.commentQty on tv_reply; refreshCountUI is the one place that sets its number.
     */
    private val replayBadgeView by lazy {
        QBadgeView(this).bindTarget(tv_reply).also {
            it.setBadgeBackground(ContextCompat.getDrawable(this, R.drawable.sp_c_orange_1dp))
            it.setBadgeTextSize(10f, true)
        }
    }
    /**
     * Read only through safe calls here, by requestReplayPost, isValid and the tv_reply_count
     * handler.
     */
    internal var replayEditView: EditText? = null
    internal var replayTargetName: TextView? = null

    override fun init() {
        setContentView(R.layout.act_decoration_experience)
        super.init()
    }

    /**
     * The adapter must exist before refreshClick and before any response arrives; the spinner is
     * turned on by hand because this first load does not come from a pull gesture.
     */
    override fun initAction() {
        refreshAdapter()
        refreshClick()
        refreshIsAnswer()
        sl_refresh_post.isRefreshing = true
        requestPostInfo()
    }

    @SuppressLint("SetTextI18n")
    private fun refreshIsAnswer() {
        // Question mode: shows the question title and its answer count, falling back to 1 when
        // answerQty is null.
        if (interlocutionPost != null) {
            rl_answer_title.visibility = View.VISIBLE
            rl_simple_title.visibility = View.GONE
            tv_interlocution_title.text = interlocutionPost?.title ?: ""
            tv_interlocution_replay_count.text = "共${interlocutionPost?.answerQty ?: 1}回答"
        } else {
            rl_simple_title.visibility = View.VISIBLE
            rl_answer_title.visibility = View.GONE
            // Simple mode: the right title button opens the share menu and gets the three-dot
            // icon.
            titleHolder = TitleHolder.initSimpleTitle(this, "帖子详情")
            titleHolder.initBtns(R.string.more) { shareMenuPop.show(content) }
            titleHolder.rightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.diandiandian_hei, 0)
        }
    }

    private fun refreshAdapter() {
        adapter = PostDetailAdapter()
        rv_post.run {
            layoutManager = LinearLayoutManager(this@PostDetailAct)
            adapter = this@PostDetailAct.adapter
        }
        adapter.addHeaderView(headView)
        // Positions given here index adapter.data, so handlers that refresh a row add
        // headerLayoutCount to reach the matching view.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
            //查看帖子图片
                R.id.icon -> {
                    startActivity(Intent(this, PagerActivity::class.java).run {
                        putExtra("photo_url", adapter.getItem(position)?.data.toString())  // 当前显示的图片
                        // The clicked picture URL goes as photo_url and every picture URL as
                        // photo_list; the safe cast puts null rather than throwing if the mapped
                        // list is not an ArrayList.
                        putExtra("photo_list", post?.pics?.map { it.imgUrl } as? ArrayList<*>)
                    })
                }
            //查看该用户详情
                R.id.tv_user_name, R.id.tv_user_icon, R.id.tv_user_label -> startActivity(Intent(this, UserDetailActivity::class.java).putExtra("userId", (adapter.getItem(position)?.data as? Comment)?.userId as Serializable?))
            //评论点赞
                R.id.tv_like -> requestLikeReplay(position)
            //查看评论详情
                R.id.tv_review_number -> startActivityForResult(Intent(this, ReplayAct::class.java).putExtra("pid", postId).putExtra("comment", adapter.getItem(position)?.data as? Comment), REPLAY_REQUEST_CODE)
            }
        }
        // Requests are skipped while pageNo is 1, so the first page only ever comes from
        // refreshUI; after a non-empty first page pageNo is 2 and scrolling loads page 2.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { if (pageNo != 1) requestReplayList() }, rv_post)
    }

    private fun refreshClick() {
        iv_answer_back.setOnClickListener { onBackPressedSupport() }
        tv_share.setOnClickListener { shareMenuPop.show(content) }
        tv_reply_count.setOnClickListener {
            replayFatherId = null
            replayPop.showAtLocation(content, Gravity.BOTTOM, 0, 0)
            replayTargetName?.let {
                it.text = post?.userInfo?.nickname ?: ""
            }
            KeyboardUtils.showSoftInputUsingToggle(this)
        }
        tv_like.setOnClickListener { requestLikePost() }
        tv_collection.setOnClickListener { if (it.isSelected) cancelCollect() else collectionPost() }
        tv_reply.setOnClickListener {
            // Scrolls to the first reply row (item type 2), offset by the header rows; does
            // nothing when no reply is loaded.
            adapter.data.indexOfFirst { it.item == 2 }.takeIf { it >= 0 }?.let { rv_post.scrollToPosition(it + adapter.headerLayoutCount) }
        }
        //去回答该问题
        tv_replay_answer.setOnClickListener {
            // This page is finished first, so back from the answer editor does not return here;
            // the intent still starts from the finishing activity.
            finish()
            startActivity(Intent(this, InterlocutionEditAct::class.java).run {
                putExtra("pid", interlocutionPost?.postId as? Serializable)
            })
        }
        //用户头像
        headView.iv_post_user_icon.setOnClickListener {
            startActivity(Intent(this, UserDetailActivity::class.java).run {
                putExtra("user", post?.userInfo)
            })
        }
        //关注按钮
        headView.tv_attention.setOnClickListener {
            // The selected state mirrors whether the author is followed; userId falls back to 0
            // before the post has loaded.
            val isSelect = it.isSelected
            if (isSelect) requestCancelAttention(post?.userId ?: 0)
            else requestAttention(post?.userId ?: 0)
        }
        sl_refresh_post.setOnRefreshListener {
            requestPostInfo()
            // Reset right after the post request is issued, so by the time that response reaches
            // refreshUI the reply request uses page 1.
            pageNo = 1
        }
    }

    @SuppressLint("CheckResult")
    private fun requestLikeReplay(position: Int) {
        val data = adapter.getItem(position)
        // Only Comment rows can be liked; the response status goes as a change payload so the row
        // can update without a full rebind.
        if (data?.data is Comment) {
            RetrofitManager.retrofit.create(PostService::class.java).likeReplay((data.data as Comment).commentId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ data ->
                        adapter.notifyItemChanged(position + adapter.headerLayoutCount, data.status)
                    }, { NetworkError.error(this, it) })
        }
    }

    override fun onBackPressedSupport() {
        // Back first closes an open reply popup and only leaves the page on the next press.
        if (replayPop.isShowing) {
            replayPop.dismiss()
        } else { //帖子的点赞，评论数
            // A result is set only when likes or comments differ from the first load, e.g.
            // commentQty 3 at load and 4 after one reply returns the updated post to the caller.
            if (post?.likeIs != oldPost?.likeIs || post?.commentQty != oldPost?.commentQty) {
                setResult(Activity.RESULT_OK, Intent().putExtra("post", post))
            }
            super.onBackPressedSupport()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded to the share SDK so its share callbacks complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REPLAY_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK && data != null) {
                val comment = data.getParcelableExtra<Comment>("comment")
                // The returned comment is matched to its row by commentId and passed as the change
                // payload for that row.
                val index = adapter.data.indexOfFirst { (it.data as? Comment)?.commentId == comment.commentId }
                adapter.notifyItemChanged(index + adapter.headerLayoutCount, comment)
            }
        }
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    private fun requestReplayList() {
        RetrofitManager.retrofit.create(PostService::class.java).getFirstReplayList(postId, pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when {
                        // Later pages append; an empty or null page ends load-more.
                        pageNo > 1 ->
                            if (it.isNullOrEmpty()) adapter.loadMoreEnd()
                            else {
                                adapter.loadMoreComplete()
                                adapter.addData(it.map { MultiItem(2, it) })
                            }
                        // An empty first page clears the reply rows and marks load-more finished.
                        pageNo == 1 && it.isEmpty() -> {
                            adapter.setPostReplayNewData(arrayListOf())
                            adapter.loadMoreEnd()
                        }
                        else -> adapter.setPostReplayNewData(it.map { MultiItem(2, it) } as ArrayList<MultiItem>)
                    }
                    // Empty pages leave pageNo alone, so the same page is asked for again on the
                    // next load-more.
                    if (!it.isNullOrEmpty()) pageNo++
                    //防止评论数和计算不一致
                    val realCommentCount = adapter.data.count { it.item == 2 }
                    // Only raises the count, never lowers it: with commentQty 5 and 7 reply rows
                    // loaded it becomes 7, while 9 loaded rows of a post reporting 12 leave 12.
                    if ((post?.commentQty ?: 0) < realCommentCount) {
                        post?.commentQty = realCommentCount
                        refreshCountUI()
                    }
                    // This is where a successful refresh stops the spinner, since the post
                    // request's success path ends by calling this method.
                    sl_refresh_post.isRefreshing = false
                }, {
                    sl_refresh_post.isRefreshing = false
                    // Only a paging request marks load-more as failed; a failed first page just
                    // stops the spinner.
                    if (pageNo > 1) adapter.loadMoreFail()
                    NetworkError.error(this, it)
                })
    }

    @SuppressLint("SetTextI18n")
    private fun refreshUI(post: Post) {
        GlideApp.with(this).load(post.userInfo?.avatar).simpleAvatarOptions().into(headView.iv_post_user_icon)
        headView.tv_post_user_name.text = post.userInfo?.nickname ?: ""
        headView.tv_post_user_tag.text = AppendTagInfoUtil.appendPostTag(post)
        headView.tv_post_title.text = post.title ?: ""
        headView.tv_post_time.text = TimeUtils.millis2String(post.createTime ?: 0)
        // The title row is hidden when the title is null or empty.
        headView.tv_post_title.visibility = if (TextUtils.isEmpty(post.title)) View.GONE else View.VISIBLE
        headView.tv_attention.text = if (post.userInfo?.isFollow == true) "已关注" else "关注"
        headView.tv_attention.isSelected = post.userInfo?.isFollow ?: false
        // Like and collect states come from the server copy on every fetch, overwriting any local
        // toggles.
        refreshCountUI()
        tv_like.isSelected = post.likeIs  //点赞
        tv_collection.isSelected = post.collectIs  //收藏
        // Content rows use type 0 for the body text and type 1 for each picture URL, keeping reply
        // rows (type 2) separate.
        val data = arrayListOf<MultiItem>().apply { post.content?.let { add(MultiItem(0, it)) } }
        post.pics?.forEach { data.add(MultiItem(1, it.imgUrl)) }
        adapter.setPostContentNewData(data)
        // Replies are loaded after the content rows are set, once per post fetch.
        requestReplayList()
    }

    @SuppressLint("SetTextI18n")
    private fun refreshCountUI() {
        // Header text reads like count then comment count, joined by the Chinese labels for
        // recommend and comment.
        headView.tv_post_read.text = "${post?.likeQty}推荐·${post?.commentQty}评论"
        replayBadgeView.setBadgeNumber(post?.commentQty ?: 0)
    }

    @SuppressLint("CheckResult")
    private fun requestPostInfo() {
        RetrofitManager.retrofit.create(PostService::class.java).getPostInfo(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Copied rather than referenced, since post points at the same object and is
                    // edited in place later.
                    if (oldPost == null) {
                        oldPost = CopyObjectUtil.copy(Post::class.java, it)
                    }
                    post = it
                    refreshUI(it)
                }, {
                    // Success does not stop the spinner here; requestReplayList does that once
                    // replies arrive.
                    sl_refresh_post.isRefreshing = false
                    NetworkError.error(this, it)
                })
    }

    companion object {
        const val REPLAY_REQUEST_CODE = 10
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    internal fun requestReplayPost() {
        // Blank or whitespace-only text shows a toast and sends nothing.
        if (!isValid()) return
        showProgress()
        RetrofitManager.retrofit.create(PostService::class.java).saveReplay(ReplayRequestBody().apply {
            postId = this@PostDetailAct.postId
            replyContent = replayEditView?.text.toString()
            fatherId = replayFatherId
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    val entry = UserCache.getInstance().entry!!
                    // The new reply is built locally from the cached user entry and the server's
                    // response, then added without reloading the list.
                    adapter.addReplayNewData(MultiItem(2, Comment().apply {
                        userType = entry.type
                        userId = entry.userId
                        avatar = entry.avatar
                        nickname = entry.nickname
                        firstCityName = entry.cityInfo?.firstCityName ?: ""
                        replyContent = data.replyContent
                        createTime = data.createTime
                        commentId = data.commentId
                    }))
                    // Incremented only when commentQty is already non-null.
                    post?.commentQty?.let { post?.commentQty = it + 1 }
                    refreshCountUI()
                    replayPop.dismiss()
                    dismissProgress()
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    private fun isValid(): Boolean = when {
        replayEditView?.text?.trim()?.isEmpty() == true -> {
            ToastUtils.showShort("回复内容不能为空")
            false
        }
        else -> true
    }

    @SuppressLint("SetTextI18n")
    private fun requestLikePost() {
        RetrofitManager.retrofit.create(PostService::class.java).likePost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    post?.run {
                        // Status 1 means the post is now liked: likeQty 4 becomes 5, and any other
                        // status brings it to 3.
                        likeIs = it.status == 1
                        likeQty += if (it.status == 1) 1 else -1
                        refreshCountUI()
                    }
                    tv_like.isSelected = it.status == 1
                }, { NetworkError.error(this, it) })
    }

    private fun collectionPost() {
        post?.run {
            // Reads the loaded Post's postId inside run, rather than the activity's intent value.
            val postId = this.postId
            showProgress()
            // Does nothing before the post has loaded; the cached user's id and the loaded post's
            // id are sent.
            RetrofitManager.retrofit.create(UserService::class.java).collect(UserCache.getInstance().entry.userId, postId, 4)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        dismissProgress()
                        tv_collection.isSelected = true
                        ToastUtils.showShort("收藏成功")
                    }, {
                        dismissProgress()
                        NetworkError.error(this@PostDetailAct, it)
                    })
        }
    }

    private fun cancelCollect() {
        post?.run {
            val postId = this.postId
            showProgress()
            // Mirrors collectionPost and clears the collected state on success.
            RetrofitManager.retrofit.create(UserService::class.java).cancelCollect(UserCache.getInstance().entry.userId, postId, 4)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        dismissProgress()
                        tv_collection.isSelected = false
                        ToastUtils.showShort("取消收藏")
                    }, {
                        dismissProgress()
                        NetworkError.error(this@PostDetailAct, it)
                    })
        }
    }

    private fun requestCancelAttention(userId: Int) {
        showProgress()
        RetrofitManager.retrofit.create(UserService::class.java).cancelAttention(UserCache.getInstance().entry.userId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    val isSelect = headView.tv_attention.isSelected
                    // The state is flipped rather than set to unfollowed, so the button simply
                    // toggles on success, as in requestAttention.
                    headView.tv_attention.isSelected = !isSelect
                    headView.tv_attention.text = if (headView.tv_attention.isSelected) "已关注" else "关注"
                    ToastUtils.showShort("取消关注")
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    private fun requestAttention(userId: Int) {
        showProgress()
        RetrofitManager.retrofit.create(UserService::class.java).attentionUser(UserCache.getInstance().entry.userId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // Flips the selected state on success and relabels the button to match.
                    headView.tv_attention.isSelected = !headView.tv_attention.isSelected
                    headView.tv_attention.text = if (headView.tv_attention.isSelected) "已关注" else "关注"
                    ToastUtils.showShort("关注用户")
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }
}
