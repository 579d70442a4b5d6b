/*
 * Shows a question post and a paged list of its answers. The question's title, content, optional
 * pictures and author footer sit in a nested list inside the answer list's header. initView reads
 * the post from the activity intent, builds the answer adapter, and calls refreshInterlocutionPost
 * before the first answer request; that call creates the question adapter and the head and footer
 * views that refreshQuestionUI needs. pageNo is shared by pull-to-refresh, load-more and the
 * response handler. Likes and results from the detail screen are broadcast as
 * InterlocutionRefreshEvent, and refreshEvent uses them to redraw the matching answer row.
 */
package com.zalrevo.userend.main.home.interlocution

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.app.event.InterlocutionRefreshEvent
import com.zalrevo.userend.main.PagerActivity
import com.zalrevo.userend.main.data.MultiItem
import com.zalrevo.userend.main.data.Post
import com.zalrevo.userend.main.home.PostDetailAct
import com.zalrevo.userend.main.user.detail.UserDetailActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.item_recycler.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InterlocutionFragment : BaseFragment() {

    private lateinit var interlocutionPostAdapter : InterlocutionPostAdapter
    private lateinit var answerAdapter : AnswerListAdapter
    private lateinit var interlocutionPostAdapterHead : View
    private lateinit var interlocutionPostAdapterFooter : View
    private lateinit var answerHead : View
    /**
     * Next page to request. Pull-to-refresh resets it to 1, and it only advances after a non-empty
     * response, so page 1 replaces the list and later pages append to it.
     */
    private var pageNo = 1
    private lateinit var post : Post
    /**
     * Read once, on first use. Falls back to 1 only when arguments is null; Bundle.getInt returns
     * 0 for a missing key.
     */
    private val requestType by lazy { arguments?.getInt("requestType") ?: 1 }

    override fun setLayoutId(): Int = R.layout.item_recycler

    override fun initView() {
        // An empty Post stands in when the intent has no "post" extra, so later reads of post
        // fields still find an object.
        post = _mActivity.intent?.getParcelableExtra<Post>("post") ?: Post()
        answerAdapter = AnswerListAdapter()

        contentView.recycler.layoutManager = LinearLayoutManager(_mActivity)
        answerAdapter.bindToRecyclerView(contentView.recycler)
        answerHead = layoutInflater.inflate(R.layout.item_interlocution_recycler, contentView.recycler, false).also {
            answerAdapter.addHeaderView(it)
        }

        // Request code 10 is what onActivityResult matches when the detail screen returns.
        answerAdapter.setOnItemClickListener { _,_,position ->
            answerAdapter.getItem(position)?.let { item ->
                startActivityForResult(Intent(_mActivity, PostDetailAct::class.java)
                        .putExtra("interlocutionPost", post)
                        .putExtra("postId", item.postId), 10)
            }
        }

        answerAdapter.setOnItemChildClickListener { _, view, position ->
            when(view.id) {
                R.id.ll_post_like -> {
                    requestLikePost(position)
                }
            }
        }

        answerAdapter.setOnLoadMoreListener({ requestAnswerList() }, contentView.recycler)
        answerAdapter.setEmptyView(R.layout.item_empty_list)

        // Must run here, before any refreshQuestionUI call, because it initializes the question
        // adapter and its head and footer views.
        answerHead.findViewById<RecyclerView>(R.id.rv_post).also {
            refreshInterlocutionPost(it)
        }

        contentView.refresh_layout.setOnRefreshListener {
            pageNo = 1
            requestAnswerList()
        }

        contentView.refresh_layout.isRefreshing = true
        // pageNo is still 1 here, so this loads the first page.
        requestAnswerList()
        registerEvent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result from the detail screen is handled. Its returned post is sent as event
        // 2, so refreshEvent redraws the matching answer.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            data?.let {
                    val changedPost = it.getParcelableExtra<Post>("post")
                    EventBus.getDefault()
                            .post(InterlocutionRefreshEvent().apply {
                                event = 2
                                post = changedPost
                            })
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun requestAnswerList() {
        RetrofitManager.retrofit.create(PostService::class.java)
                .getAnswerList(post.postId, requestType, pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    contentView.refresh_layout.isRefreshing = false

                    // pageNo above 1 means this response is a load-more page.
                    if (pageNo > 1) {
                        // True when the list is null (null != false) or empty, which ends
                        // load-more.
                        if (it?.isNullOrEmpty() != false) {
                            answerAdapter.loadMoreEnd()
                        } else {
                            answerAdapter.loadMoreComplete()
                            answerAdapter.addData(it)
                        }
                    } else {
                        // The first page replaces all data, even with null or empty data.
                        answerAdapter.setNewData(it)
                    }

                    // Example: page 1 returns 10 answers, so pageNo becomes 2. If page 2 then
                    // comes back empty, loadMoreEnd runs and pageNo stays at 2.
                    it?.let { answers ->
                        if (!answers.isEmpty()) pageNo += 1
                    }

                }, {
                    // pageNo is left unchanged on failure, so the next attempt asks for the same
                    // page.
                    if (pageNo > 1)
                        answerAdapter.loadMoreFail()
                    contentView.refresh_layout.isRefreshing = false

                    NetworkError.error(_mActivity, it)
                })
    }

    @SuppressLint("CheckResult")
    private fun requestLikePost(position: Int) {
        // getItem may return null; the request then sends postId 0.
        val item = answerAdapter.getItem(position)
        RetrofitManager.retrofit.create(PostService::class.java)
                .likePost(item?.postId ?: 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    item!!.apply item@{
                        // The server status decides the like state. Status 1 gives liked with
                        // likeQty plus 1, e.g. 5 becomes 6; any other status subtracts 1.
                        likeIs = it.status == 1
                        likeQty += if (likeIs) 1 else -1

                        // The row is redrawn through the same event 2 path as detail results,
                        // which finds it by postId.
                        EventBus.getDefault()
                                .post(InterlocutionRefreshEvent().apply {
                                    event = 2
                                    post = this@item
                                })
                    }

                }, {

                    NetworkError.error(_mActivity, it)
                })
    }

    private fun refreshInterlocutionPost(recyclerView: RecyclerView) {
        recyclerView.apply {
            // Nested scrolling is off so the header's list moves with the outer answer list.
            isNestedScrollingEnabled = false
            interlocutionPostAdapter = InterlocutionPostAdapter().also {
                adapter = it
            }

            interlocutionPostAdapter.setOnItemChildClickListener { _, _, position ->
                val intent = Intent(_mActivity, PagerActivity::class.java)

                // The clicked item's data goes to PagerActivity as the opened image, along with
                // the post's full picture list.
                val url = interlocutionPostAdapter.getItem(position)?.data.toString()
                intent.putExtra("photo_url", url)
                // Null when the post has no pics.
                val picList = post.pics?.map { it.imgUrl }?.let { ArrayList(it) }

                intent.putExtra("photo_list", picList)
                _mActivity.startActivity(intent)
            }
        }

        interlocutionPostAdapterHead = layoutInflater.inflate(R.layout.item_interlocution_post_head, recyclerView, false)
        interlocutionPostAdapterFooter = layoutInflater.inflate(R.layout.item_interlocution_post_fouter, recyclerView, false)
        interlocutionPostAdapter.addHeaderView(interlocutionPostAdapterHead)
        interlocutionPostAdapter.addFooterView(interlocutionPostAdapterFooter)

        // Called only now, because it writes into the head and footer that were just inflated.
        refreshQuestionUI(post)
        interlocutionPostAdapterFooter.findViewById<TextView>(R.id.tv_more_content).setOnClickListener(InterlocutionFragmentOpenContentClickListener)
        interlocutionPostAdapterFooter.findViewById<ImageView>(R.id.iv_post_user_icon).setOnClickListener {
            startActivity(Intent(_mActivity, UserDetailActivity::class.java)
                    .putExtra("userId", post.userId))
        }
        interlocutionPostAdapterFooter.findViewById<TextView>(R.id.tv_post_user_name).setOnClickListener {
            startActivity(Intent(_mActivity, UserDetailActivity::class.java)
                    .putExtra("userId", post.userId))
        }
    }

    /**
     * Flips the expanded flag, the label text and the selected state, then rebuilds the question
     * items. It scrolls the outer list back to the top because the header's height changes.
     */
    private fun openContent(v: View?) {
        interlocutionPostAdapter.isShowAll = !interlocutionPostAdapter.isShowAll
        (v as TextView).apply {
            text = if (interlocutionPostAdapter.isShowAll) "向上收起" else "展开详情"
            isSelected = interlocutionPostAdapter.isShowAll
        }

        setQuestionAdapterData()
        contentView.recycler.scrollToPosition(0)
    }

    @SuppressLint("SetTextI18n")
    fun refreshQuestionUI(post: Post) {
        this.post = post
        interlocutionPostAdapterHead.findViewById<TextView>(R.id.tv_post_title).text = post.title ?: ""
        setQuestionAdapterData()

        GlideApp.with(this).load(post.userInfo?.avatar).simpleAvatarOptions()
                .into(interlocutionPostAdapterFooter.findViewById(R.id.iv_post_user_icon))
        interlocutionPostAdapterFooter.findViewById<TextView>(R.id.tv_post_user_name).text = post.userInfo?.nickname ?: ""
        interlocutionPostAdapterFooter.findViewById<TextView>(R.id.tv_post_read).text = "共${post.answerQty}回答"
    }

    /**
     * A type 0 content item always comes first, and a type 1 item is added per picture only when
     * expanded. Example: a post with 3 pics yields 1 item collapsed and 4 expanded.
     */
    private fun setQuestionAdapterData() {
        val items = ArrayList<MultiItem>().apply {
            add(MultiItem(0, post.content ?: ""))

            // 多图
            if (interlocutionPostAdapter.isShowAll) {
                post.pics?.forEach {
                    add(MultiItem(1, it.imgUrl))
                }
            }
        }
        interlocutionPostAdapter.setNewData(items)
    }

    /**
     * Delivered on the main thread, since every branch touches views or adapters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: InterlocutionRefreshEvent) {
        when (event.event) {
            0 -> { // 刷新Post
                // Skipped when the fragment has no view, because refreshQuestionUI writes into
                // views.
                event.post?.let { post ->
                    view?.let {
                        refreshQuestionUI(post)
                    }
                }
            }
            1 -> { // 打开详情内容
                // Same toggle as tapping the footer's more-content label.
                openContent(interlocutionPostAdapterFooter.findViewById(R.id.tv_more_content))
            }
            2 -> {
                // Adapter positions count header views, so the data index is offset by
                // headerLayoutCount; with the one header added in initView, index 2 becomes
                // position 3.
                val index = answerAdapter.data.indexOfFirst { it.postId == event.post?.postId }
                if (index >= 0)
                    answerAdapter.notifyItemChanged(index + answerAdapter.headerLayoutCount, event.post)
            }
        }
    }

}
