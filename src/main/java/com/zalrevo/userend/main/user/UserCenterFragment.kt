/*
 * Shows the signed-in user's profile page: name, avatar, sex and city come from the local user
 * cache, while counts, the reply badge and the account type come from a server request. Setup in
 * onLazyInitView wires the click targets and fills the cached fields. Each time the fragment
 * becomes visible, requestInfo fetches fresh data, writes the user type back into the cache and
 * publishes the reply count over EventBus. UserChange events redraw only the cached fields,
 * without a new request. Clicks open the matching activity or child fragment.
 */
package com.zalrevo.userend.main.user

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import com.blankj.utilcode.util.CacheMemoryUtils
import com.blankj.utilcode.util.SpanUtils
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.app.event.UserChange
import com.zalrevo.userend.main.data.CountResult
import com.zalrevo.userend.main.data.MineInfoResult
import com.zalrevo.userend.main.login.ChangePasswordActivity
import com.zalrevo.userend.main.manager.business.designer.RenovateDemoListActivity
import com.zalrevo.userend.main.user.attention.MineAttentionFragment
import com.zalrevo.userend.main.user.collection.MineCollectionFragment
import com.zalrevo.userend.main.user.post.MinePostFragment
import com.zalrevo.userend.main.user.store.ChoseStoreUserInfo
import com.zalrevo.userend.util.AppendTagInfoUtil
import com.zalrevo.userend.util.Constants
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.frg_user_center.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class UserCenterFragment : BaseFragment(), View.OnClickListener {
    /**
     * Holds the last successful server response and stays null until the first request succeeds;
     * onClick reads it to pass the reply count on.
     */
    private var mineInfo: MineInfoResult? = null
    override fun setLayoutId() = R.layout.frg_user_center

    /**
     * Only the cached profile is drawn here; server-backed numbers wait for onSupportVisible,
     * which runs requestInfo.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        contentView.ly_user_info.setOnClickListener(this)
        contentView.ly_attention_number.setOnClickListener(this)
        contentView.ly_collection_number.setOnClickListener(this)
        contentView.ly_post_number.setOnClickListener(this)
        contentView.ly_feed_back.setOnClickListener(this)
        contentView.ly_be_store.setOnClickListener(this)
        contentView.ly_change_password.setOnClickListener(this)
        contentView.ly_setting.setOnClickListener(this)
        contentView.ly_designer_demo.setOnClickListener(this)
        initImmersionBar()
        registerEvent()
        refreshUserInfo()
    }


    /**
     * Each number shown is the sum of two server fields, e.g. followCount 3 and fanCount 5 display
     * "8". The case label gets "(n)" only when caseCountOfMe is above zero.
     */
    @SuppressLint("CheckResult", "SetTextI18n")
    private fun requestInfo() {
        val service = RetrofitManager.getRetrofit().create(UserService::class.java)
        val id = UserCache.getInstance().entry.userId
        service.getMineUserInfo(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    mineInfo = it
                    // Safe calls skip the text updates when contentView is null.
                    contentView?.attention_number?.text = "${it.followCount + it.fanCount}"
                    contentView?.collection_number?.text = "${it.companyCount + it.caseCount}"
                    contentView?.post_number?.text = "${it.postCount + it.collectedPostCount}"
                    contentView?.tv_designer_count?.text = "案例管理${if (it.caseCountOfMe > 0) "(${it.caseCountOfMe})" else ""}"
                    replayBadge.badgeNumber = it.commentAndLikeCount
                    // The user type from the server replaces the cached one, so a later
                    // refreshUserInfo from a UserChange event uses the new type.
                    UserCache.getInstance().entry = UserCache.getInstance().entry.apply {
                        type = it.userType
                    }
                    refreshTypeInfo(it.userType, it.approveStatus)

                    // Reuses the in-memory CountResult if one exists, or starts from a default
                    // one, and changes only its reply count. Other fields already in the cache are
                    // kept before the object is stored and posted to subscribers.
                    val countResult = CacheMemoryUtils.getInstance().get(Constants.CACHE_COUNT, CountResult())
                    countResult.commentAndLikeCount = it.commentAndLikeCount
                    CacheMemoryUtils.getInstance().put(Constants.CACHE_COUNT, countResult)

                    EventBus.getDefault().post(countResult)
                }, Consumer {

                })

    }

    /**
     * Created on first use, which is the first successful response, and bound to the
     * v_replay_badge view in the layout.
     */
    private val replayBadge: Badge by lazy {
        QBadgeView(_mActivity).bindTarget(contentView.v_replay_badge).apply {
            setBadgeBackground(ContextCompat.getDrawable(_mActivity, R.drawable.sp_c_orange_1dp))
            setBadgeTextSize(8f, true)
        }
    }


    /**
     * Runs on every return to this page, so the counts are refetched each time rather than once.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        requestInfo()
    }

    /**
     * Does nothing while the view or fl_user is missing, because the status bar padding needs that
     * view as its target.
     */
    override fun initImmersionBar() {
        val state = view?.findViewById<View>(R.id.fl_user)
        if (state != null) {
            ImmersionBar.with(this)
                    .keyboardEnable(true)
                    .statusBarView(state)
                    .statusBarDarkFont(true, 0.16f)
                    .init()
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.ly_attention_number -> {
                startFragment(MineAttentionFragment())
            }
            R.id.ly_collection_number -> {
                startFragment(MineCollectionFragment())
            }
            R.id.ly_post_number -> {
                startFragment(MinePostFragment().apply {
                    // Falls back to 0 when no response has arrived yet.
                    arguments = Bundle().apply { putInt("count", mineInfo?.commentAndLikeCount ?: 0) }
                })
            }
            R.id.ly_feed_back -> {
                startActivity(Intent(context, FeedbackActivity::class.java))
            }
            R.id.ly_be_store -> {
                startActivity(Intent(context, ChoseStoreUserInfo::class.java))
            }
            R.id.ly_change_password -> {
                startActivity(Intent(context, ChangePasswordActivity::class.java))
            }
            R.id.ly_setting -> {
                startActivity(Intent(context, SettingActivity::class.java))
            }
            R.id.ly_designer_demo -> {
                startActivity(Intent(context, RenovateDemoListActivity::class.java))
            }
            R.id.ly_user_info -> {
                startActivity(Intent(context, UserInfoActivity::class.java))
            }
        }
    }

    /**
     * A sex value of 1 picks one icon; any other value picks the other one. The designer demo row
     * is shown only for type 2.
     */
    private fun refreshUserInfo() {
        UserCache.getInstance().entry?.run {
            contentView.nick_name.text = nickname ?: ""
            setHeadIcon(avatar)
            contentView.iv_user_sex.setImageResource(
                    when (sex) {
                        1 -> R.drawable.nan
                        else -> R.drawable.nv
                    })
            contentView.tv_user_address.text = AppendTagInfoUtil.appendCityTag(cityInfo)
            contentView.ly_designer_demo.visibility = if (type == 2) View.VISIBLE else View.GONE
        }
    }

    /**
     * Types 0 and 1 (and any lower value) get the fixed label and return early, leaving
     * ly_designer_demo as it was. For example, type 2 with approve 3 shows the type name followed
     * by "(已认证)" in orange, hides tv_no_prove and shows the demo row.
     */
    private fun refreshTypeInfo(type: Int, approve: Int) {
        if (type <= 1) {
            contentView.tv_user_type.text = "成为商家"
            contentView.tv_no_prove.visibility = View.GONE
            return
        }

        // Approve values other than 2 and 3 all fall into the default label.
        val proveState = when (approve) {
            2 -> "(审核中)"
            3 -> "(已认证)"
            else -> "(未认证)"
        }

        // SpanUtils applies a setter to the text appended just before it, so only the status part
        // is coloured orange and the type name is not.
        val typeInfo = SpanUtils().append(AppendTagInfoUtil.getUserTypeName(type))
                .append(proveState).setForegroundColor(ContextCompat.getColor(_mActivity, R.color.orange)).create()
        contentView.tv_user_type.text = typeInfo
        contentView.tv_no_prove.visibility = if (approve == 3) View.GONE else View.VISIBLE
        contentView.ly_designer_demo.visibility = if (type == 2) View.VISIBLE else View.GONE
    }

    /**
     * Nothing is loaded when contentView is null.
     */
    private fun setHeadIcon(path: String?) {
        contentView?.let { view ->
            GlideApp.with(this)
                    .load(path)
                    .simpleAvatarOptions()
                    .into(view.head_icon)
        }
    }

    /**
     * Delivered on the main thread so the cached fields can be written to views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userInfoChanged(event: UserChange) {
        refreshUserInfo()
    }


}
