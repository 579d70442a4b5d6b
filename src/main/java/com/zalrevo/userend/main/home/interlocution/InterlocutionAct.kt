/*
 * Shows one post's detail screen, with two tabs that both host InterlocutionFragment and differ
 * only in the requestType argument. On start it reads the post from the intent and then reloads it
 * from PostService. It pushes the fresh copy to EventBus subscribers as an
 * InterlocutionRefreshEvent with event 0. The bottom bar collects or uncollects the post through
 * UserService, opens InterlocutionEditAct to reply, and shows a ShareMenuPop whose share and
 * report data are taken from the current post.
 */
package com.zalrevo.userend.main.home.interlocution

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.FragmentViewPagerAdapter
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.app.event.InterlocutionRefreshEvent
import com.zalrevo.userend.main.data.Post
import com.zalrevo.userend.main.home.ReportPostAct
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.ShareMenuPop
import com.umeng.socialize.UMShareAPI
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_interlocution.*
import org.greenrobot.eventbus.EventBus

/**
 * 话题详情
 */
class InterlocutionAct : BaseActivity(), View.OnClickListener {

    /**
     * Tab entries; initView fills them before the pager is bound, and the adapter below wraps this
     * same list.
     */
    private val pages by lazy { FragmentPagerItems(this) }

    private val adapter by lazy { FragmentViewPagerAdapter(supportFragmentManager, pages) }

    /**
     * Replaced wholesale when requestPostInfo succeeds, so later reads of postId and title see the
     * server copy rather than the intent copy.
     */
    internal lateinit var post: Post

    override fun init() {
        setContentView(R.layout.act_interlocution)
        // A missing or non-Post extra falls back to an empty Post, so the lateinit is always
        // assigned before super.init() runs and later reads cannot throw.
        post = intent?.getParcelableExtra("post") as? Post ?: Post()
        super.init()
    }

    override fun initView() {
        // Both tabs use one fragment class; only the requestType value (1 or 2) in the arguments
        // tells them apart.
        pages.add(FragmentPagerItem.of("精选回答", InterlocutionFragment::class.java, Bundle().apply {
            putInt("requestType", 1)
        }))
        pages.add(FragmentPagerItem.of("最新回答", InterlocutionFragment::class.java, Bundle().apply {
            putInt("requestType", 2)
        }))
        // The adapter must be set before setViewPager, because the tab strip builds its tabs from
        // the pager's adapter.
        vp_posts.adapter = adapter
        view_pager_tab.setViewPager(vp_posts)
        iv_back.setOnClickListener(this)
        tv_collection.setOnClickListener(this)
        tv_share.setOnClickListener(this)
        tv_replay.setOnClickListener(this)
        iv_menu_more.setOnClickListener(this)

        // Runs last, after the listeners are attached, so the collect button's state is corrected
        // once the server reply arrives.
        requestPostInfo()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                onBackPressedSupport()
            }
            R.id.iv_menu_more -> {
                // The more button and the share button open the same popup, anchored to content.
                postMenuPop.show(content)
            }
            R.id.tv_share -> {
                postMenuPop.show(content)
            }
            R.id.tv_replay -> {
                startActivity(Intent(this, InterlocutionEditAct::class.java).putExtra("pid", post.postId))
            }
            R.id.tv_collection -> {
                // The selected state mirrors the server's collectIs after loading and changes only
                // when a request succeeds, so it decides which call to make.
                if (v.isSelected) cancelCollect() else collectionPost()
            }
        }
    }

    @SuppressLint("CheckResult")
    fun requestPostInfo() {
        showProgress()
        RetrofitManager.retrofit.create(PostService::class.java)
                .getPostInfo(post.postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    post = it
                    // Syncs the collect button with the freshly loaded post.
                    tv_collection.isSelected = post.collectIs
                    // Sends event 0 carrying the whole refreshed post to every
                    // InterlocutionRefreshEvent subscriber.
                    EventBus.getDefault().post(
                            InterlocutionRefreshEvent().also {
                                it.event = 0
                                it.post = post
                            })

                    dismissProgress()
                }, {
                    dismissProgress()
                    // The progress dialog is closed before the error is handled, so it never stays
                    // on screen after a failure.
                    NetworkError.error(this, it)
                })
    }

    /**
     * 收藏话题
     */
    @SuppressLint("CheckResult")
    private fun collectionPost() {
        showProgress()
        RetrofitManager.retrofit.create(UserService::class.java)
                .collect(UserCache.getInstance().getEntry().userId, collectId = post.postId, collectType = 4)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // Set only on success; after a failure the button keeps its earlier state.
                    tv_collection.isSelected = true
                    ToastUtils.showShort("收藏话题成功")
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    /**
     * 取消收藏话题
     */
    @SuppressLint("CheckResult")
    private fun cancelCollect() {
        showProgress()
        RetrofitManager.retrofit.create(UserService::class.java)
                .cancelCollect(UserCache.getInstance().getEntry().userId, collectId = post.postId, collectType = 4)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    tv_collection.isSelected = false
                    ToastUtils.showShort("取消收藏话题")
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes activity results on to the share SDK so it can finish the share flows it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Created on the first menu click; shareData reads post each time it is called, so it uses the
     * post as loaded then.
     */
    private val postMenuPop by lazy {
        ShareMenuPop(this, object : ShareMenuPop.SimpleShareSponsor() {
            override fun shareData(): ShareMenuPop.ShareData {
                val data = ShareMenuPop.simpleShareData()
                data.reportIntent = Intent(this@InterlocutionAct, ReportPostAct::class.java).putExtra(
                        "postId", post.postId
                )
                // A null title becomes an empty description.
                data.description = post.title ?: ""
                data.title = ""
                return data
            }
        })
    }
}
