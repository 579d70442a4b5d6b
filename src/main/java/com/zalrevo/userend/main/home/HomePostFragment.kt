/*
 * Home tab that shows three post lists in a swipeable pager under a tab strip and offers two ways
 * to start a new post: a popup anchored to the send icon and a floating action menu.
 * onLazyInitView fills the page list, attaches it to the pager through the adapter, binds the tab
 * strip and wires every click handler. The list-style toggle appears only on the second page and
 * reaches that page through an EventBus broadcast, not a direct call. initImmersionBar styles the
 * status bar only once the fragment's view exists.
 */
package com.zalrevo.userend.main.home

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View

import com.blankj.utilcode.util.SizeUtils
import com.gyf.barlibrary.ImmersionBar
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.zalrevo.userend.R
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.FragmentViewPagerAdapter
import com.zalrevo.userend.app.event.PostListTypeChangeEvent
import com.zalrevo.userend.main.home.exp.DecorationExpEditAct
import com.zalrevo.userend.main.home.exp.DecorationExpFgt
import com.zalrevo.userend.main.home.interlocution.InterlocutionEditAct
import com.zalrevo.userend.main.home.interlocution.InterlocutionHomeFgt
import com.zalrevo.userend.main.home.life.LifeShareEditAct
import com.zalrevo.userend.main.home.life.LifeShareHomeFgt
import com.zalrevo.userend.views.easypopup.EasyPopup

import kotlinx.android.synthetic.main.fgt_home_post.view.*

import org.greenrobot.eventbus.EventBus

class HomePostFragment : BaseFragment() {
    override fun setLayoutId(): Int = R.layout.fgt_home_post

    /**
     * Filled in onLazyInitView before the lazy adapter is first read, so the adapter is created
     * with all three entries.
     */
    private val pages: FragmentPagerItems by lazy { FragmentPagerItems(context) }
    private val adapter: FragmentViewPagerAdapter by lazy {
        FragmentViewPagerAdapter(childFragmentManager, pages)
    }

    /**
     * Built on the first tap of the send icon. Tapping any of its three entries opens that editor,
     * and tapping anywhere else on its content view closes it.
     */
    private val releasePostPop: EasyPopup by lazy {
        EasyPopup.create(_mActivity)
                .setContentView(R.layout.pop_release_post)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setOnViewListener(object : EasyPopup.OnViewListener {
                    override fun initViews(view: View, popup: EasyPopup) {
                        view.setOnClickListener { popup.dismiss() }
                        view.findViewById<View>(R.id.tv_life_share).setOnClickListener {
                            startActivity(Intent(_mActivity, LifeShareEditAct::class.java))
                            popup.dismiss()
                        }
                        view.findViewById<View>(R.id.tv_decoration_exp).setOnClickListener {
                            popup.dismiss()
                            startActivity(Intent(_mActivity, DecorationExpEditAct::class.java))
                        }
                        view.findViewById<View>(R.id.tv_send_question).setOnClickListener {
                            startActivity(Intent(_mActivity, InterlocutionEditAct::class.java))
                            popup.dismiss()
                        }
                    }
                })
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        pages.add(FragmentPagerItem.of("生活分享", LifeShareHomeFgt::class.java))
        pages.add(FragmentPagerItem.of("装修经验", DecorationExpFgt::class.java))
        pages.add(FragmentPagerItem.of("话题问答", InterlocutionHomeFgt::class.java))

        // With three pages, a limit of 3 keeps every page alive while swiping, so no list is
        // rebuilt when the user comes back to it.
        contentView.view_pager.offscreenPageLimit = 3
        contentView.view_pager.adapter = adapter
        // The tab strip builds its tabs from the pager's adapter, so the adapter must be set on
        // the pager first.
        contentView.view_pager_tab.setViewPager(contentView.view_pager)
        contentView.view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Position 1 is the DecorationExpFgt page. For example, swiping to it (position 1)
            // shows the toggle, and any other position hides it. This runs only on page changes,
            // so the layout decides the toggle's state on the first page.
            override fun onPageSelected(position: Int) {
                contentView.v_list_style.visibility = if (position == 1)  View.VISIBLE else  View.GONE
            }

        })
        contentView.v_list_style.setOnClickListener {
            // The event carries no data, so each subscriber decides what the new list style is.
            EventBus.getDefault().post(PostListTypeChangeEvent())
        }
        // The 40dp offsets are converted to pixels so the popup's gap from the icon looks the same
        // on every screen density.
        contentView.iv_send_post.setOnClickListener {
            // vertical and horizontal gravity of the popup relative to the anchor
            releasePostPop.showAtAnchorView(it, 1, 1, SizeUtils.dp2px(40f), SizeUtils.dp2px(40f))
        }
        contentView.fb_life_share.setOnClickListener {
            // Collapsing first means the menu is closed when the user returns from the editor.
            contentView.multiple_actions.collapse()
            startActivity(Intent(_mActivity, LifeShareEditAct::class.java))
        }
        contentView.fb_decoration_exp.setOnClickListener {
            contentView.multiple_actions.collapse()
            startActivity(Intent(_mActivity, DecorationExpEditAct::class.java))
        }
        contentView.fb_send_question.setOnClickListener {
            contentView.multiple_actions.collapse()
            startActivity(Intent(_mActivity, InterlocutionEditAct::class.java))
        }
    }

    override fun initImmersionBar() {
        // If the view is null or has no status-bar placeholder, nothing is styled.
        view?.findViewById<View>(R.id.v_immersionbar)?.let {
            ImmersionBar.with(this).keyboardEnable(true)
                    .statusBarView(it).statusBarDarkFont(true, 0.16f).init()
        }
    }
}
