package com.zalrevo.userend.main.chat

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.api.MessageService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.app.event.NewMessageEvent
import com.zalrevo.userend.app.event.UserChange
import com.zalrevo.userend.main.manager.business.HomeMangerListFragment
import com.zalrevo.userend.util.RetrofitManager
import com.tencent.qcloud.timchat.ui.C2CConversationFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class ChatHomeFragment : BaseFragment(), View.OnClickListener {

    private lateinit var fragment: C2CConversationFragment

    override fun initImmersionBar() {
        view?.findViewById<View>(R.id.statusbar_view)?.apply {
            ImmersionBar.with(this@ChatHomeFragment)
                    .keyboardEnable(true)
                    .statusBarView(this)
                    .statusBarDarkFont(true, 0.16f)
                    .init()
        }
    }


    override fun setLayoutId(): Int = R.layout.fgt_chat_home

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fragment = C2CConversationFragment()
        childFragmentManager.beginTransaction().
                add(R.id.fl_chat_content, fragment).
                commit()


        view?.run {

            findViewById<TextView>(R.id.execute).setOnClickListener(this@ChatHomeFragment)
            findViewById<TextView>(R.id.tv_notice).setOnClickListener(this@ChatHomeFragment)
            findViewById<TextView>(R.id.tv_search).setOnClickListener(this@ChatHomeFragment)
        }
        registerEvent()
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.execute -> {
                startFragment(HomeMangerListFragment())
            }
            R.id.tv_search -> {// 搜索
                startActivity(Intent(context, ChatSearchActivity::class.java))
            }
            R.id.tv_notice -> {// 通知
                startActivity(Intent(context, NoticeActivity::class.java))
            }


        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userInfoChanged(event: UserChange) {
        refreshNumbers()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(event: NewMessageEvent) {
        refreshNumbers()
    }

    private var badge: Badge? = null
    override fun onSupportVisible() {
        super.onSupportVisible()
        refreshNumbers()
    }

    /**
     * 刷新未读通知数量
     */
    private fun refreshNumbers() {
        requestNoticeCount()
    }

    /**
     * 获取未读通知数量
     */
    private fun requestNoticeCount() {
        if (UserCache.isLogin()) {
            RetrofitManager.getRetrofit().create(MessageService::class.java)
                    .messageCount(UserCache.getInstance().entry.userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        setNoticeCount(it)
                    }) {}
        }
    }

    //设置通知数量
    private fun setNoticeCount(count: Int) {
        badge ?: run {
            val badge = QBadgeView(_mActivity).bindTarget(view?.findViewById<TextView>(R.id.tv_notice))
            badge.setBadgeBackgroundColor(Color.WHITE)
            badge.setBadgeTextColor(ContextCompat.getColor(_mActivity, R.color.orange))
            badge.setBadgeTextSize(10F, true)
            this.badge = badge
        }
        if (UserCache.isLogin()) badge?.badgeNumber = count
    }


}
