/*
 * Hosts three collection lists, for demos, renovation companies and material companies, as pages
 * of a view pager linked to a tab strip. The tabs are built during lazy view setup, the back
 * button pops this fragment, and the status bar gets dark text behind the title bar.
 */
package com.zalrevo.userend.main.user.collection

import android.os.Bundle
import android.view.View

import com.gyf.barlibrary.ImmersionBar
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.zalrevo.userend.R
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.FragmentViewPagerAdapter

import kotlinx.android.synthetic.main.act_mine_collection.view.*

class MineCollectionFragment : BaseFragment() {
    // Both are lazy, so they are created on first use in onLazyInitView, when context and
    // childFragmentManager are ready.
    private val pages: FragmentPagerItems by lazy { FragmentPagerItems(context) }
    private val adapter: FragmentViewPagerAdapter by lazy {
        FragmentViewPagerAdapter(childFragmentManager, pages)
    }

    override fun setLayoutId(): Int {
        return R.layout.act_mine_collection
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        pages.add(FragmentPagerItem.of("案例收藏", CollectionDemoFragment::class.java))
        pages.add(FragmentPagerItem.of("公司收藏", CollectionRenovateCompanyFragment::class.java))
        pages.add(FragmentPagerItem.of("商家收藏", CollectionMaterialCompanyFragment::class.java))
        // A limit of 2 keeps both neighbours alive, so with three pages no tab's fragment is
        // destroyed when switching.
        contentView.vp_mine_post.offscreenPageLimit = 2
        contentView.vp_mine_post.adapter = adapter
        contentView.view_pager_tab.setViewPager(contentView.vp_mine_post)
        contentView.back.setOnClickListener { pop() }
    }

    override fun initImmersionBar() {
        // If the view is not there yet, getView() is null and the immersion bar setup is skipped.
        getView()?.findViewById<View>(R.id.titlebar)?.let {
            ImmersionBar.with(this).keyboardEnable(true).statusBarView(it)
                    .statusBarDarkFont(true, 0.16f).init()
        }
    }
}
