package com.zalrevo.userend.main.main

import android.os.Bundle
import android.widget.TextView
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.ext.message.TIMConversationExt
import com.zalrevo.userend.R
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.event.ChangeTabEvent
import com.zalrevo.userend.app.event.NewMessageEvent
import com.zalrevo.userend.app.event.StartFragmentEvent
import com.zalrevo.userend.main.data.CountResult
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

/**
 * 主页：底部 5 个 tab，tab 角标，全屏打开的 fragment
 */
class MainFragment : BaseFragment() {
    private val tabs = arrayOfNulls<BaseMainFragment>(5)
    private val tabViews by lazy {
        listOf(R.id.tab_home, R.id.tab_preparation, R.id.tab_chat, R.id.tab_mall, R.id.tab_user)
                .map { contentView.findViewById<TextView>(it) }
    }
    private val badges = arrayOfNulls<Badge>(5)
    private var current = 0
    private var countResult = CountResult()
    private var messageCount = 0

    override fun setLayoutId() = R.layout.fgt_main

    override fun initImmersionBar() {}

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        val first = findChildFragment(FirstFgt::class.java)
        if (first == null) {
            tabs[0] = FirstFgt.newInstance()
            tabs[1] = SecondFgt.newInstance()
            tabs[2] = ThirdFgt.newInstance()
            tabs[3] = FourthFgt.newInstance()
            tabs[4] = FifthFgt.newInstance()
            loadMultipleRootFragment(R.id.fl_tab_container, 0, *tabs.requireNoNulls())
        } else {
            tabs[0] = first
            tabs[1] = findChildFragment(SecondFgt::class.java)
            tabs[2] = findChildFragment(ThirdFgt::class.java)
            tabs[3] = findChildFragment(FourthFgt::class.java)
            tabs[4] = findChildFragment(FifthFgt::class.java)
        }
        tabViews.forEachIndexed { index, view -> view.setOnClickListener { selectTab(index) } }
        tabViews[0].isSelected = true
        registerEvent()
    }

    private fun selectTab(index: Int) {
        if (index == current) return
        showHideFragment(tabs[index]!!, tabs[current]!!)
        tabViews[current].isSelected = false
        tabViews[index].isSelected = true
        current = index
    }

    private fun setBadge(index: Int, count: Int) {
        val badge = badges[index] ?: QBadgeView(_mActivity).bindTarget(tabViews[index]).apply {
            setBadgeTextSize(8f, true)
            badges[index] = this
        }
        badge.badgeNumber = count
    }

    private fun refreshChatBadge() {
        setBadge(2, countResult.noticeCount + countResult.orderCount + countResult.groupMessageCount
                + countResult.userMessageCount + messageCount)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeTab(event: ChangeTabEvent) {
        selectTab(event.tab)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(event: NewMessageEvent) {
        messageCount = TIMManager.getInstance().conversationList.filter { it.type == TIMConversationType.C2C }
                .sumOf { TIMConversationExt(it).unreadMessageNum }.toInt()
        refreshChatBadge()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun startFragment(event: StartFragmentEvent) {
        start(event.fragment)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setCount(countResult: CountResult) {
        this.countResult = countResult
        setBadge(4, countResult.commentAndLikeCount)
        refreshChatBadge()
    }
}
