/*
 * Shows designer, demo and company lists as three swipeable tabs. A search icon opens the search
 * screen that belongs to the tab currently in view. The page list and adapter are created lazily.
 * The three pages are added in onLazyInitView before the adapter is first read, so the adapter
 * starts with all of them. The tab strip is bound only after the pager has its adapter.
 */
package com.zalrevo.userend.main.preparation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.gyf.barlibrary.ImmersionBar
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.zalrevo.userend.R
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.FragmentViewPagerAdapter
import com.zalrevo.userend.main.preparation.company.RenovateCompanyFragment
import com.zalrevo.userend.main.preparation.company.SearchCompanyActivity
import com.zalrevo.userend.main.preparation.demo.DemoListFragment
import com.zalrevo.userend.main.preparation.demo.SearchDemoActivity
import com.zalrevo.userend.main.preparation.designer.DesignerListFragment
import com.zalrevo.userend.main.preparation.designer.SearchDesignerActivity
import android.support.v4.view.ViewPager

class PreparationFragment : BaseFragment() {
    /**
     * Lazy because FragmentPagerItems needs a context, which exists only once the fragment is
     * attached.
     */
    private val pages by lazy {
        FragmentPagerItems(context)
    }
    private val adapter by lazy {
        // Wraps the same pages list. It is first touched when the pager adapter is set, after the
        // three adds below, so it is built over the full list.
        FragmentViewPagerAdapter(childFragmentManager, pages)
    }
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The order of these adds fixes the tab indices 0, 1 and 2 that the search click handler
        // maps to search activities. Reordering tabs needs the same change in that when block.
        pages.add(FragmentPagerItem.of("设计师",DesignerListFragment::class.java))
        pages.add(FragmentPagerItem.of("图库案例",DemoListFragment::class.java))
        pages.add(FragmentPagerItem.of("装修公司",RenovateCompanyFragment::class.java))
        // With three pages, a limit of 2 keeps every page alive from any position, so switching
        // tabs does not recreate the list fragments.
        contentView.findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit=2
        contentView.findViewById<ViewPager>(R.id.view_pager).adapter=adapter
        // Must follow setting the adapter, because the tab strip builds its tabs from the pager's
        // adapter titles.
        contentView.findViewById<SmartTabLayout>(R.id.view_pager_tab).setViewPager(contentView.findViewById(R.id.view_pager))
        // Opens the search page that matches the selected tab
        contentView.findViewById<ImageView>(R.id.search).setOnClickListener {
            // An index outside 0 to 2 matches no branch, so the click does nothing.
            contentView.findViewById<ViewPager>(R.id.view_pager).run {
                when(currentItem){
                    0->{ startActivity(Intent(_mActivity,SearchDesignerActivity::class.java)) }
                    1->{ startActivity(Intent(_mActivity,SearchDemoActivity::class.java)) }
                    2->{ startActivity(Intent(_mActivity,SearchCompanyActivity::class.java)) }
                }
            }
        }
    }

    override fun initImmersionBar() {
        // Does nothing if the view is not created yet or the layout lacks status_bar_view.
        view?.run {
            findViewById<View>(R.id.status_bar_view)?.run {
                ImmersionBar.with(this@PreparationFragment)
                        .keyboardEnable(true)
                        .statusBarView(this)
                        .statusBarDarkFont(true,0.16f)
                        .init()
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.fgt_prepare_material
    }

}
