/*
 * Shows a company's cases, diaries and evaluations as three swipeable tabs in a ViewPager. The
 * page title always follows the selected tab. The starting tab and the three count badges come
 * from intent extras. `init` sets the layout before calling `super.init`, and `initAction` fills
 * `pages` before the adapter is attached.
 */
package com.zalrevo.userend.main.preparation.company

import android.os.Bundle
import android.support.v4.view.ViewPager
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.zalrevo.userend.R
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.FragmentViewPagerAdapter
import com.zalrevo.userend.main.preparation.demo.DemoListFragment
import com.zalrevo.userend.main.preparation.infolist.DiaryListFragment
import com.zalrevo.userend.main.preparation.infolist.EvaluateListFragment
import com.zalrevo.userend.util.TitleHolder
import kotlinx.android.synthetic.main.act_company_info_list.*

class CompanyInfoListActivity : BaseActivity() {
    // Lazily built and filled only in `initAction`, so its order defines the tab indices 0, 1 and
    // 2.
    private val pages by lazy { FragmentPagerItems(this) }
    private val adapter by lazy { FragmentViewPagerAdapter(supportFragmentManager, pages) }


    override fun init() {
        setContentView(R.layout.act_company_info_list)
        super.init()
    }

    override fun initAction() {
        titleHolder = TitleHolder.initSimpleTitle(this, "案例")


        // Only the case tab gets arguments; it is told `showBtn` = false.
        pages.add(FragmentPagerItem.of("案例", DemoListFragment::class.java, Bundle().apply { putBoolean("showBtn", false) }))
        pages.add(FragmentPagerItem.of("日记", DiaryListFragment::class.java))
        pages.add(FragmentPagerItem.of("评价", EvaluateListFragment::class.java))
        view_pager.adapter = adapter
        // With three pages, a limit of 2 keeps every tab alive from any position, so swiping never
        // recreates a list.
        view_pager.offscreenPageLimit = 2
        // A missing "select" extra opens the case tab. ViewPager clamps out-of-range values, so
        // `select` = 5 lands on index 2.
        view_pager.currentItem=intent.getIntExtra("select",0)
        // Reads `currentItem` back rather than the extra, so the title matches the clamped index.
        titleHolder.titleText.text = pages[view_pager.currentItem].title

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Fires for swipes and for the button taps below, so one place keeps the title in
            // sync.
            override fun onPageSelected(position: Int) {
                titleHolder.titleText.text=pages[position].title
            }

        })

        // The indices 0, 1 and 2 must match the order of the `pages.add` calls above.
        cy_case.setOnClickListener {
            view_pager.currentItem = 0

        }
        cy_diary.setOnClickListener {
            view_pager.currentItem = 1
        }
        cy_evaluate.setOnClickListener {
            view_pager.currentItem = 2
        }
        // A missing extra shows "0".
        case_num.text=intent.getIntExtra("caseCount",0).toString()
        diary_num.text=intent.getIntExtra("logCount",0).toString()
        evaluate_num.text=intent.getIntExtra("commentCount",0).toString()

    }
}
