/*
 * Shows the current user's following and fans lists as two tabs, with a back button, a user-search
 * entry, and tab titles that are filled with counts from the server. Setup happens in
 * onLazyInitView: it adds two UserListFragment pages to the lazy page list, attaches the adapter,
 * binds the tab strip, styles the status bar and starts the user-info request. The request's
 * result rewrites the titles of tabs 0 and 1. The subscription is kept so that onDestroy can
 * cancel it.
 */
package com.zalrevo.userend.main.user.attention

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.gyf.barlibrary.ImmersionBar
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.zalrevo.userend.R
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.FragmentViewPagerAdapter
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.UserInfo
import com.zalrevo.userend.main.user.post.SearchUserActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 我的关注
 */
class MineAttentionFragment : BaseFragment() {

    /**
     * Built on first use with the fragment's context, so it should first be touched only once the
     * fragment is attached.
     */
    private val pages by lazy {
        FragmentPagerItems(context)
    }

    /**
     * Uses childFragmentManager, so the page fragments are nested under this fragment.
     */
    private val adapter by lazy {
        FragmentViewPagerAdapter(childFragmentManager, pages)
    }

    private var disposable: Disposable? = null

    override fun setLayoutId(): Int {
        return R.layout.act_mine_attention
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The order of adding sets the tab indices: 0 is following ("requestType" 0) and 1 is fans
        // (1). refreshUserCount writes its counts by these indices.
        pages.add(
            FragmentPagerItem.of(
                "关注",
                UserListFragment::class.java,
                Bundle().apply { putInt("requestType", 0) })
        )
        pages.add(
            FragmentPagerItem.of(
                "粉丝",
                UserListFragment::class.java,
                Bundle().apply { putInt("requestType", 1) })
        )
        // The adapter is set before setViewPager so that the tab strip can build its tabs from the
        // adapter's pages.
        contentView.findViewById<ViewPager>(R.id.vp_mine_attention).adapter = adapter
        val viewPagerTab: SmartTabLayout = contentView.findViewById(R.id.view_pager_tab)
        viewPagerTab.setViewPager(contentView.findViewById(R.id.vp_mine_attention))
        contentView.findViewById<ImageView>(R.id.back).setOnClickListener { pop() }
        contentView.findViewById<ImageView>(R.id.iv_search_user).setOnClickListener {
            startActivity(Intent(_mActivity, SearchUserActivity::class.java))
        }
        initImmersionBar()//沉浸式
        requestUserInfo()//获取用户信息
    }

    override fun initImmersionBar() {
        //设置共同沉浸式样式
        view?.findViewById<View>(R.id.status_bar_view)?.let {
            ImmersionBar.with(this).keyboardEnable(true)
                .statusBarView(it)
                .statusBarDarkFont(true, 0.16F)
                .init()
        }
    }

    /**
     * 获取用户信息
     */
    @SuppressLint("CheckResult")
    private fun requestUserInfo() {
        // Looks up the cached user's id. Both the success and the error path dismiss the progress
        // indicator before doing anything else.
        disposable = RetrofitManager.getRetrofit()
            .create(UserService::class.java)
            .getUserInfoById(UserCache.getInstance().getEntry().userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissProgress()
                refreshUserCount(it)
            }, {
                dismissProgress()
                NetworkError.error(_mActivity, it)
            })
    }

    /**
     * 刷新关注、粉丝数量展示
     */
    @SuppressLint("SetTextI18n")
    private fun refreshUserCount(userInfo: UserInfo) {
        // Each tab's text changes only if the tab view is a TextView. For example, followCount 12
        // gives "12关注".
        val viewPagerTab: SmartTabLayout? = contentView?.findViewById(R.id.view_pager_tab)
        (viewPagerTab?.getTabAt(0) as? TextView)?.text = "${userInfo.followCount}关注"

        (viewPagerTab?.getTabAt(1) as? TextView)?.text = "${userInfo.fanCount}粉丝"

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending request so that its callback cannot update the views after the
        // fragment is destroyed.
        disposable?.dispose()
    }
}
