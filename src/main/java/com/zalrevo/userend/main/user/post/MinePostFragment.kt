/*
 * Hosts a two-tab pager of PostListFragment instances, told apart by requestType 0 and 1, plus a
 * replies button that carries a count badge. Setup waits for onLazyInitView: the page list is
 * filled first, then the adapter is attached to the ViewPager, then the tab strip is bound to that
 * pager. The badge number comes from the "count" argument and is cleared when the replies screen
 * is opened.
 */
package com.zalrevo.userend.main.user.post

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.zalrevo.userend.R
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.FragmentViewPagerAdapter
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class MinePostFragment : BaseFragment() {

    /**
     * The adapter wraps this same list, so pages added in onLazyInitView are what it serves, as
     * long as they are added before the pager gets the adapter.
     */
    private val pages: FragmentPagerItems by lazy { FragmentPagerItems(context) }

    private val adapter: FragmentViewPagerAdapter by lazy {
        FragmentViewPagerAdapter(childFragmentManager, pages)
    }

    /**
     * The badge is lazy because binding it needs contentView, and it is first touched in
     * onLazyInitView, after the layout exists.
     */
    private val replayBadge: Badge by lazy {
        QBadgeView(_mActivity)
                .bindTarget(contentView.findViewById(R.id.v_replay_badge))
                .apply {
                    setBadgeBackground(ContextCompat.getDrawable(_mActivity, R.drawable.sp_c_orange_1dp))
                    setBadgeTextSize(8f, true)
                }

    }

    override fun setLayoutId(): Int {
        return R.layout.act_mine_post
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // Each child reads requestType from its arguments to decide which list to load. The
        // strings are the tab titles.
        pages.add(FragmentPagerItem.of("我的帖子", PostListFragment::class.java, Bundle().apply { putInt("requestType", 0) }))
        pages.add(FragmentPagerItem.of("收藏帖子", PostListFragment::class.java, Bundle().apply { putInt("requestType", 1) }))

        contentView.findViewById<ViewPager>(R.id.vp_mine_post).adapter = adapter
        // The tab strip builds its tabs from the pager's adapter, so the adapter is assigned on
        // the line before.
        contentView.findViewById<SmartTabLayout>(R.id.view_pager_tab).setViewPager(contentView.findViewById(R.id.vp_mine_post))

        contentView.findViewById<ImageView>(R.id.back).setOnClickListener {
            pop()
        }

        contentView.findViewById<TextView>(R.id.tv_post_replay).setOnClickListener {
            // The badge is zeroed before the replies screen opens, so the count is not kept on
            // return.
            replayBadge.setBadgeNumber(0)
            startActivity(Intent(_mActivity, ReplayPostActivity::class.java))
        }

        // Missing arguments or a missing count give 0.
        replayBadge.setBadgeNumber(arguments?.getInt("count") ?: 0)

        initImmersionBar()

    }

    override fun initImmersionBar() {
        val toolBar = view?.findViewById<View>(R.id.toolbar)

        // The status bar styling applies only when the inflated view contains the toolbar, which
        // is used as the status-bar spacer with dark status text.
        if (toolBar != null)
            ImmersionBar.with(this)
                    .keyboardEnable(true)
                    .statusBarView(toolBar)
                    .statusBarDarkFont(true, 0.16f)
                    .init()
    }
}
