/*
 * Shows the user's collected companies in a two-tab pager under a simple title bar with a search
 * button. initAction builds the pager items, then gives them to the adapter, and finally links the
 * tab strip, which builds one tab per item from the pager.
 */
package com.zalrevo.userend.main.user.company

import android.view.View
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.zalrevo.userend.R
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.FragmentViewPagerAdapter
import com.zalrevo.userend.util.TitleHolder
import kotlinx.android.synthetic.main.act_collection_company.*

class CollectionCompanyActivity : BaseActivity() {

    private val pages: FragmentPagerItems by lazy { FragmentPagerItems(this) }
    // Created on first use at the adapter assignment, after both pages are added, so it starts
    // with the full item list.
    private val adapter: FragmentViewPagerAdapter by lazy { FragmentViewPagerAdapter(supportFragmentManager, pages) }

    override fun init() {
        // The layout is set before delegating to super.init(), so anything the base does there
        // already finds the content view.
        setContentView(R.layout.act_collection_company)
        super.init()
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "公司收藏")
        titleHolder.initBtns(R.string.search, View.OnClickListener {  })
        titleHolder.rightBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my3_icon_ss, 0, 0, 0)
        pages.add(FragmentPagerItem.of("装修公司", CollectionRenovateCompanyFragment::class.java))
        pages.add(FragmentPagerItem.of("材料商家", CollectionMaterialCompanyFragment::class.java))
        view_pager.adapter = adapter
        view_pager_tab.setCustomTabView(R.layout.item_collection_company_title, R.id.view_pager_title_text)
        view_pager_tab.setViewPager(view_pager)
    }
}
