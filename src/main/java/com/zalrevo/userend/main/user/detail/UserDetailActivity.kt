/*
 * Shows another user's profile page: a header with avatar, blurred banner, follow and fan counts,
 * a follow button and a chat button, above a paged list of that user's posts or renovation demos.
 * initAction wires the listeners and the grid first, then loads the profile by userId. refreshUI
 * fills the header and picks the list kind from the user's type, then loads the first page. The
 * list kind (requestType) and the page counter (mPageNo) are shared by the refresh, tab and
 * request methods, so any of them can restart the list at page 1.
 */
package com.zalrevo.userend.main.user.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.api.PostService
import com.zalrevo.userend.api.RenovateService
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.MultiItem
import com.zalrevo.userend.main.data.Post
import com.zalrevo.userend.main.data.RenovateDemo
import com.zalrevo.userend.main.data.UserInfo
import com.zalrevo.userend.main.home.PostDetailAct
import com.zalrevo.userend.main.preparation.demo.RenovateDemoActivity
import com.zalrevo.userend.main.user.post.PostAndDemoAdapter
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.AppendTagInfoUtil
import com.zalrevo.userend.util.RetrofitManager
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.timchat.ImInit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.act_user_detail.*

class UserDetailActivity : BaseActivity() {
    override fun init() {
        // The layout and the immersion flag are set before delegating to BaseActivity.init.
        setContentView(R.layout.act_user_detail)
        isUseImmersion = false
        super.init()
    }

    private val adapter = PostAndDemoAdapter()
    private var resultUserInfo: UserInfo? = null
    // Taken from the "user" extra; it is null when the extra is missing or is not a UserInfo.
    private val userInfo: UserInfo? by lazy {
        intent.getParcelableExtra<Parcelable>("user") as? UserInfo
    }
    // An explicit "userId" extra wins; otherwise the id of the passed UserInfo is used, else 0.
    // For example, an intent carrying only a UserInfo with userId 7 yields 7.
    @get:JvmName("userIdExtra") private val userId: Int by lazy {
        intent.getIntExtra("userId", userInfo?.userId ?: 0)
    }
    // Selects the list that requestList loads: 0 for renovation demos, 1 for posts.
    private var requestType = 0
    // Inflated once, against the recycler as parent but not attached, so refreshRecycler adds it
    // as the header and refreshUI later edits the same view.
    private val designerInHeadView: View by lazy {
        layoutInflater.inflate(R.layout.item_user_head_designer_in, rv_user_detail, false)
    }

    override fun initAction() {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .titleBar(toolbar)
                .statusBarView(v_status_bar)
                .init()
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // refreshFirst must run before requestUserInfo, because refreshUI casts the recycler's
        // layoutManager to GridLayoutManager and uses the header view, both of which
        // refreshRecycler sets up.
        refreshFirst()
        requestUserInfo()
    }

    /**
     * 界面刷新第一步 本界面刷新
     */
    @SuppressLint("SetTextI18n")
    private fun refreshFirst() {
        sl_user_refresh.setOnRefreshListener {
            // Pull-to-refresh restarts at page 1, so the request callback replaces the list
            // instead of appending to it.
            mPageNo = 1
            requestList()
        }
        iv_back.setOnClickListener {
            onBackPressedSupport()
        }
        tv_attention_user.setOnClickListener {
            // The selected state mirrors whether the profile is followed, so it decides between
            // unfollowing and following.
            if (it.isSelected) {
                requestCancelAttention(userId)
            } else {
                requestAttention(userId)
            }
        }
        tv_chat_user.setOnClickListener {
            // The chat account comes from the loaded profile and is null until requestUserInfo has
            // finished.
            ImInit.navToChat(this, resultUserInfo?.userInfoCommon?.chatAccount, TIMConversationType.C2C)
        }
        refreshRecycler()
    }

    private fun refreshRecycler() {
        // Starts with two columns for the demo grid; refreshUI and the tab listeners switch it to
        // one column for posts.
        rv_user_detail.layoutManager = GridLayoutManager(this, 2)
        adapter.bindToRecyclerView(rv_user_detail)
        adapter.addHeaderView(designerInHeadView)
        adapter.setOnItemClickListener { _, _, position ->
            val multiItem = adapter.getItem(position)!!
            // Posts open the post detail screen and demos open the demo screen; items holding any
            // other data type do nothing.
            when (val item = multiItem.data) {
                is Post -> {
                    startActivity(Intent(this, PostDetailAct::class.java)
                            .putExtra("postId", item.postId))
                }
                is RenovateDemo -> {
                    startActivity(Intent(this, RenovateDemoActivity::class.java)
                            .putExtra("dcId", item.dcId)
                    )
                }
            }
        }
        adapter.setEmptyView(R.layout.item_empty_list)
    }


    private fun requestList() {
        // Any value other than 0 loads posts.
        if (requestType == 0) {
            requestDemoList()
        } else {
            requestPostList()
        }
    }

    /**
     * 获取文章列表
     */
    @SuppressLint("CheckResult")
    private fun requestPostList() {
        val postService = RetrofitManager.retrofit.create(PostService::class.java)
        postService.getMinePostList(userId, null, mPageNo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ posts: List<Post>? ->
                    sl_user_refresh.isRefreshing = false
                    // Page 1 replaces the adapter data, and later pages append or mark the end.
                    // For example, with mPageNo 1 and three posts, the list is replaced and
                    // mPageNo becomes 2; a later call on page 2 that returns nothing calls
                    // loadMoreEnd and leaves mPageNo at 2.
                    if (mPageNo > 1) {
                        if (posts.isNullOrEmpty()) {
                            adapter.loadMoreEnd()
                        } else {
                            adapter.loadMoreComplete()
                            adapter.addData(adapter.mapPostList(posts))
                        }
                    } else {
                        adapter.setNewData(adapter.mapPostList(posts!!))
                    }
                    // The counter only advances after a non-empty page, so an empty or failed page
                    // is asked for again next time.
                    if (!posts.isNullOrEmpty()) {
                        mPageNo++
                    }
                }, {

                    sl_user_refresh.isRefreshing = false
                    // Only follow-up pages have a load-more footer to mark as failed; mPageNo is
                    // left as it was, so a retry requests the same page.
                    if (mPageNo > 1) {
                        adapter.loadMoreFail()
                    }
                    NetworkError.error(this, it)
                }
                )
    }

    /**
     * 获取装修实例
     */
    @SuppressLint("CheckResult")
    private fun requestDemoList() {
        val renovateService = RetrofitManager.retrofit.create(RenovateService::class.java)
        // Filters the demo list by this profile's userId and asks for page mPageNo.
        renovateService.renovateDemoList(null, userId, null, null, null, 1,null, mPageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data: List<RenovateDemo>? ->
                    sl_user_refresh.isRefreshing = false
                    if (mPageNo > 1) {
                        if (data.isNullOrEmpty()) {
                            adapter.loadMoreEnd()
                        } else {
                            adapter.loadMoreComplete()
                            adapter.addData(data.map {
                                // Each demo is wrapped with view type 2 for the mixed post and
                                // demo adapter.
                                MultiItem(2, it)
                            })
                        }
                    } else {
                        adapter.setNewData(data!!.map { MultiItem(2, it) })
                    }
                    if (!data.isNullOrEmpty()) {
                        mPageNo++
                    }
                },{
                    sl_user_refresh.isRefreshing = false
                    // Page 1 failures only stop the spinner and report the error; the list keeps
                    // its current content.
                    if (mPageNo > 1) {
                        adapter.loadMoreFail()
                    }
                    NetworkError.error(this, it)
                })
    }

    /**
     * 获取用户信息
     */
    @SuppressLint("CheckResult")
    private fun requestUserInfo() {
        val userService = RetrofitManager.retrofit.create(UserService::class.java)
        // There is no showProgress here; dismissProgress just closes any progress view that is
        // already open.
        userService.getUserInfoById(userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    refreshUI(it)
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    @SuppressLint("SetTextI18n")
    private fun refreshUI(resultUserInfo: UserInfo) {
        // Kept so the chat button can read the chat account later.
        this.resultUserInfo = resultUserInfo
        designerInHeadView.let {
            val selectDemo = it.findViewById<View>(R.id.tv_select_demo)
            val selectPost = it.findViewById<View>(R.id.tv_select_post)
            // Only type 2 users get both tabs; the demo tab starts selected, which matches the
            // default requestType 0 and the two-column grid.
            if (resultUserInfo.type == 2) {
                selectDemo.setOnClickListener { v ->
                    if (!v.isSelected) {
                        v.isSelected = true
                        selectPost.isSelected = false
                        requestType = 0
                        (rv_user_detail.layoutManager as GridLayoutManager).spanCount = 2
                        mPageNo = 1
                        sl_user_refresh.isRefreshing = true
                        adapter.setNewData(null)
                        requestList()
                    }
                }
                selectPost.setOnClickListener { v ->
                    if (!v.isSelected) {
                        v.isSelected = true
                        selectDemo.isSelected = false
                        requestType = 1
                        (rv_user_detail.layoutManager as GridLayoutManager).spanCount = 1
                        mPageNo = 1
                        sl_user_refresh.isRefreshing = true
                        adapter.setNewData(null)
                        requestList()
                    }
                }
                selectDemo.visibility = View.VISIBLE
                selectDemo.isSelected = true
            } else {
                // Users of any other type can only show posts, so the list is forced to posts in
                // one column.
                requestType = 1
                selectPost.isSelected = true
                selectDemo.visibility = View.GONE
                (rv_user_detail.layoutManager as GridLayoutManager).spanCount = 1
            }
            // The company line and badge appear only for users who are not type 1 and have
            // approveIs 1; type 1 users also lose the chat button.
            if (resultUserInfo.type != 1) {
                if (resultUserInfo.approveIs == 1) {
                    tv_user_company.visibility = View.VISIBLE
                    iv_prove_success.visibility = View.VISIBLE
                } else {
                    tv_user_company.visibility = View.GONE
                    iv_prove_success.visibility = View.GONE
                }
            } else {
                tv_user_company.visibility = View.GONE
                iv_prove_success.visibility = View.GONE
                tv_chat_user.visibility = View.GONE
            }
            GlideApp.with(this).load(resultUserInfo.avatar).simpleAvatarOptions().into(iv_user_icon)
            // The same avatar is loaded a second time, blurred, as the header background.
            Glide.with(this).load(resultUserInfo.avatar)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.loading_image)
                            .error(R.drawable.load_error_image)
                            .transform(MultiTransformation<Bitmap>(BlurTransformation())))
                    .into(top_title_icon)
            // Type 1 users get an empty suffix, so no type label follows their name or company.
            val masterTip = if (resultUserInfo.type == 1) "" else AppendTagInfoUtil.getUserTypeName(resultUserInfo.type)
            tv_user_company.text = "官方认证：${resultUserInfo.belongToInfo?.companyName}$masterTip"
            // SpanUtils applies setForegroundColor to the most recently appended span, so only the
            // type label is colored orange, not the nickname.
            tv_user_name.text = SpanUtils().append(resultUserInfo.nickname ?: "")
                    .append(masterTip)
                    .setForegroundColor(ContextCompat.getColor(this, R.color.orange)).create()
            tv_user_address.text = AppendTagInfoUtil.appendCityTag(resultUserInfo.cityInfo)
            // Sex 1 picks the male icon; any other value, including missing, picks the female
            // icon.
            iv_user_sex.setImageResource(if (resultUserInfo.sex == 1) R.drawable.nan else R.drawable.nv)
            // Gives the badge the same visibility as the branch above.
            iv_prove_success.visibility = if (resultUserInfo.type != 1 && resultUserInfo.approveIs == 1) View.VISIBLE else View.GONE
            tv_attention_number.text = "${resultUserInfo.followCount}"
            tv_fans_number.text = "${resultUserInfo.fanCount}"
            tv_attention_user.text = if (resultUserInfo.isFollow) "已关注" else "关注TA"
            // Sets the selected state that the follow button's click listener reads to decide
            // between following and unfollowing.
            tv_attention_user.isSelected = resultUserInfo.isFollow
        }
        // Runs after requestType and the span count have been chosen, so the first page matches
        // the user's type.
        requestList()
    }

    /**
     * 取消关注
     */
    @SuppressLint("CheckResult")
    private fun requestCancelAttention(userId: Int) {
        showProgress()
        val userService = RetrofitManager.retrofit.create(UserService::class.java)
        // The logged-in user from UserCache unfollows the profile's userId.
        userService.cancelAttention(UserCache.getInstance().entry.userId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // Flips the selected state instead of clearing it; this is only correct while
                    // the click listener calls this method only when the button is selected.
                    tv_attention_user.isSelected = !tv_attention_user.isSelected
                    tv_attention_user.text = if (tv_attention_user.isSelected) "已关注" else "关注TA"
                    ToastUtils.showShort("取消关注")
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    /**
     * 关注用户
     */
    @SuppressLint("CheckResult")
    private fun requestAttention(userId: Int) {
        showProgress()
        val userService = RetrofitManager.retrofit.create(UserService::class.java)
        // The logged-in user from UserCache follows the profile's userId.
        userService.attentionUser(UserCache.getInstance().entry.userId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // Flips the selected state, which turns it on because this method only runs
                    // while the button is not selected.
                    tv_attention_user.isSelected = !tv_attention_user.isSelected
                    tv_attention_user.text = if (tv_attention_user.isSelected) "已关注" else "关注TA"
                    ToastUtils.showShort("关注用户")
                }, {
                    dismissProgress()
                    NetworkError.error(this, it)
                })
    }

    // Next page to request, starting at 1 and shared by both lists. Pull-to-refresh and tab
    // switches reset it; a successful non-empty page increments it.
    private var mPageNo = 1

}
