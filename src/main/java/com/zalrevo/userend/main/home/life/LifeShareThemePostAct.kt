/*
 * Shows the posts of one life-share theme in a two-column staggered grid, under a header with the
 * theme's cover, its title and two sort tabs. The theme comes from the "theme" intent extra.
 * requestRefresh loads page pageNo for the current sort and either replaces the list or appends to
 * it. pageNo and sort are shared state: pull-to-refresh and a tab switch reset pageNo to 1, and
 * each non-empty response advances it. Item taps open the post detail with request code 10, and
 * the post it returns redraws the matching row.
 */
package com.zalrevo.userend.main.home.life

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.LifeShareTheme
import com.zalrevo.userend.main.data.Post
import com.zalrevo.userend.main.data.PostType
import com.zalrevo.userend.main.home.PostDetailAct
import com.zalrevo.userend.main.user.detail.UserDetailActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.ShareMenuPop
import com.umeng.socialize.UMShareAPI

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LifeShareThemePostAct : BaseActivity() {

    /**
     * Read once from the "theme" extra and null when it is absent; every use tolerates null. It is
     * internal so the share sponsor and the report listener can read it.
     */
    internal val theme: LifeShareTheme? by lazy {
        intent?.getParcelableExtra<LifeShareTheme>("theme")
    }

    /**
     * Inflated with rv_post only for its layout params and not attached (false); the adapter adds
     * it as a header, and refreshHeadView fills it.
     */
    private val headView: View by lazy {
        layoutInflater.inflate(R.layout.item_life_share_theme_head, findViewById(R.id.rv_post), false)
    }

    internal lateinit var adapter: LifeShareListAdapter
    /**
     * 1-based page to request next; it is reset to 1 before a fresh load and incremented only
     * after a non-empty response.
     */
    private var pageNo = 1
    /**
     * 1 or 2, taken from the selected header tab as position + 1.
     */
    internal var sort = 1
    /**
     * The popup is built on the first tap of the more icon, by an initializer that is handed this
     * activity.
     */
    private val postMenuPop: ShareMenuPop by lazy(LifeShareThemePostActPostMenuPopInitializer(this))

    override fun init() {
        setContentView(R.layout.act_life_share_theme_post)
        // The status bar is handled by ImmersionBar in initAction instead.
        isUseImmersion = false
        super.init()
    }

    override fun initAction() {
        ImmersionBar.with(this).transparentStatusBar().statusBarView(findViewById(R.id.v_status_bar)).init()

        adapter = LifeShareListAdapter()
        // Two columns, scrolling vertically.
        findViewById<RecyclerView>(R.id.rv_post).layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
        adapter.bindToRecyclerView(findViewById(R.id.rv_post))
        // The header takes adapter positions, so later row notifications add headerLayoutCount to
        // data indexes.
        adapter.addHeaderView(headView)
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // position is used directly as a data index here; the result is matched by request
                // code 10 in onActivityResult.
                val post = this@LifeShareThemePostAct.adapter.getItem(position)!!
                startActivityForResult(Intent(this@LifeShareThemePostAct, PostDetailAct::class.java)
                        .putExtra("postId", post.postId), 10)
            }
        }
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                when(view.id) {
                    // The avatar and the nickname both open the author's profile, passing the
                    // post's userInfo, or null if no item is at that index.
                    R.id.iv_avatar, R.id.tv_nickname -> {
                        startActivity(Intent(this@LifeShareThemePostAct, UserDetailActivity::class.java)
                                .putExtra("user", this@LifeShareThemePostAct.adapter.getItem(position)?.userInfo))
                    }
                    R.id.tv_like -> {
                        requestLikePost(position)
                    }
                }
            }
        })
        adapter.setEmptyView(R.layout.item_empty_list)
        findViewById<ImageView>(R.id.iv_menu_more).setOnClickListener {
            postMenuPop.show(findViewById<ConstraintLayout>(R.id.content))
        }
        // Pull-to-refresh starts again from page 1, so the response replaces the list.
        findViewById<SwipeRefreshLayout>(R.id.sl_refresh).setOnRefreshListener { pageNo = 1; requestRefresh() }
        refreshHeadView()
        // The spinner is turned on by hand for the first load, because setting isRefreshing does
        // not call the refresh listener.
        findViewById<SwipeRefreshLayout>(R.id.sl_refresh).isRefreshing = true
        requestRefresh()
    }


    @SuppressLint("CheckResult")
    private fun requestRefresh() {
        // Requests life posts filtered by the theme id (null if there is no theme), in the current
        // sort order, for page pageNo.
        RetrofitManager.retrofit.create(PostService::class.java)
                .getPostList(PostType.LIFE, null, theme?.themeId, sort, null, pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    findViewById<SwipeRefreshLayout>(R.id.sl_refresh).isRefreshing = false
                    // On later pages a non-empty result is appended, while a null or empty one
                    // ends load-more; on page 1 the whole list is replaced.
                    if (pageNo > 1) {
                        if (it != null)
                            if (it.isNotEmpty()) {
                                adapter.loadMoreComplete()
                                adapter.addData(it)
                            } else adapter.loadMoreEnd()
                        else adapter.loadMoreEnd()
                    } else adapter.setNewData(it)
                    // Example: page 1 returns 10 posts, so pageNo becomes 2; an empty page leaves
                    // pageNo unchanged.
                    if (!it.isNullOrEmpty()) pageNo++
                }, {
                    findViewById<SwipeRefreshLayout>(R.id.sl_refresh).isRefreshing = false
                    // Only a failed later page marks load-more as failed; every failure is
                    // reported through NetworkError.
                    if (pageNo > 1) adapter.loadMoreFail()
                    NetworkError.error(this, it)
                })
    }

    private fun refreshHeadView() {
        // The tabs ("精选" featured, "最新" latest) are added before the listener, so creating them
        // does not start an extra request.
        headView.findViewById<TabLayout>(R.id.tl_view)?.let {
            it.addTab(it.newTab().setText("精选"))
            it.addTab(it.newTab().setText("最新"))
            it.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                // sort values start at 1, tab positions at 0
                override fun onTabSelected(tab: TabLayout.Tab) {
                    sort = tab.position + 1
                    // A new sort starts again at page 1, so its results replace the current list.
                    pageNo = 1
                    requestRefresh()
                }

            })
        }
        GlideApp.with(this)
                .load(theme?.background)
                .simpleOptions()
                .into(headView.findViewById(R.id.iv_theme_cover))
        // The title is wrapped in '#'; with no theme it shows "##".
        headView.findViewById<TextView>(R.id.tv_theme_name).text = "#${theme?.themeTitle ?: ""}#"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressedSupport() }
        findViewById<ImageView>(R.id.iv_send_post).setOnClickListener {
            startActivity(Intent(this, LifeShareEditAct::class.java))
        }
    }

    @SuppressLint("CheckResult")
    private fun requestLikePost(position: Int) {
        // The progress indicator is shown until either callback dismisses it.
        showProgress(null)
        RetrofitManager.retrofit.create(PostService::class.java)
                .likePost(adapter.getItem(position)?.postId ?: 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // adapter positions are shifted by the header views
                    adapter.notifyItemChanged(position + adapter.headerLayoutCount, it.status)
                    dismissProgress()
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    /**
     * Results are forwarded to UMShareAPI first, so share callbacks still complete.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        when(requestCode) {
            10 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val post = data.getParcelableExtra<Post>("post")
                    // Example: the returned post is at data index 3 with one header, so row 4 is
                    // notified with the post as payload; an id that is not in the list gives -1
                    // and nothing changes. The data list itself is not replaced.
                    val existPosition = adapter.data.indexOfFirst { it.postId == post.postId }
                    if (existPosition >= 0) adapter.notifyItemChanged(existPosition + adapter.headerLayoutCount, post)
                }
            }
        }
    }
}
