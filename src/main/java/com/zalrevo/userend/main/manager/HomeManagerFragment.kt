package com.zalrevo.userend.main.manager

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.api.OrderService
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.app.event.NewMessageEvent
import com.zalrevo.userend.main.chat.MyChatStart
import com.zalrevo.userend.main.data.RenovateGroupUser
import com.zalrevo.userend.main.data.RenovateWork
import com.zalrevo.userend.main.data.User
import com.zalrevo.userend.main.manager.diary.DiaryListActivity
import com.zalrevo.userend.main.manager.home.RenovateInfoActivity
import com.zalrevo.userend.main.manager.linkman.GroupUserListActivity
import com.zalrevo.userend.main.manager.project.ConfirmNoticeListActivity
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.request.converter.CodeErrorException
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.ScreenUtils
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.ext.message.TIMConversationExt
import com.tencent.qcloud.timchat.ImInit

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

import me.yokeyword.fragmentation.SupportFragment

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

@SuppressLint("CheckResult")
class HomeManagerFragment : BaseFragment(), View.OnClickListener {
    private val orderId by lazy { arguments?.getInt("orderId") ?: 0 }
    private val chatBadge by lazy {
        val badge = QBadgeView(_mActivity).bindTarget(contentView.findViewById<View>(R.id.tv_home_chat_number))
        badge.setBadgeBackground(ContextCompat.getDrawable(_mActivity, R.drawable.sp_c_white_1dp))
        badge.setBadgeTextColor(ContextCompat.getColor(_mActivity, R.color.orange))
        badge.setBadgeGravity(GravityCompat.END or Gravity.TOP)
        badge.setBadgeTextSize(10f, true)
        badge
    }
    //装修进度
    private var stateAdapter = ManagerStateAdapter(R.layout.item_manager_starte)
    //实景图
    private var renovateIconAdapter = RenovateIconAdapter(R.layout.item_renovate_icon_list)
    //相关联系人
    private var linkMansAdapter = HomeGroupUserAdapter()

    private var renovateWork: RenovateWork? = null

    override fun setLayoutId(): Int {
        return R.layout.fgt_home_manager
    }

    override fun initView() {
        //装修进度
        contentView.findViewById<RecyclerView>(R.id.ry_home_simple_state).layoutManager = LinearLayoutManager(_mActivity)
        stateAdapter = ManagerStateAdapter(R.layout.item_manager_starte)
        stateAdapter.bindToRecyclerView(contentView.findViewById<RecyclerView>(R.id.ry_home_simple_state))
        stateAdapter.setEmptyView(R.layout.item_manager_starte_empty, contentView.findViewById<RecyclerView>(R.id.ry_home_simple_state))
        stateAdapter.setOnItemClickListener { _, _, _ ->
            startActivity(Intent(_mActivity, ManagerStateActivity::class.java)
                    .putExtra("orderId", orderId))
        }
        //实景图
        contentView.findViewById<RecyclerView>(R.id.ry_home_photo).layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
        renovateIconAdapter = RenovateIconAdapter(R.layout.item_renovate_icon_list)
        renovateIconAdapter.bindToRecyclerView(contentView.findViewById<RecyclerView>(R.id.ry_home_photo))
        renovateIconAdapter.setEmptyView(R.layout.item_empty_list, contentView.findViewById<RecyclerView>(R.id.ry_home_photo))
        //相关联系人；
        contentView.findViewById<RecyclerView>(R.id.ry_home_linkman).layoutManager = LinearLayoutManager(_mActivity)
        linkMansAdapter = HomeGroupUserAdapter()
        linkMansAdapter.bindToRecyclerView(contentView.findViewById<RecyclerView>(R.id.ry_home_linkman))
        linkMansAdapter.setOnItemClickListener { _, _, position ->
            callLinkMan(linkMansAdapter.getItem(position))
        }
        linkMansAdapter.setEmptyView(R.layout.item_empty_list, contentView.findViewById<RecyclerView>(R.id.ry_home_linkman))

        contentView.findViewById<TextView>(R.id.tv_state_list_title).text = SpannableString("装修进度条（点击面板查看全部）").apply {
            setSpan(AbsoluteSizeSpan(ScreenUtils.dpToPx(12)), 5, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(ContextCompat.getColor(_mActivity, R.color.black_c6)), 5, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        contentView.findViewById<TextView>(R.id.tv_link_list_title).text = SpannableString("相关联系人（点击号码可直接拨打）").apply {
            setSpan(AbsoluteSizeSpan(ScreenUtils.dpToPx(12)), 5, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(ContextCompat.getColor(_mActivity, R.color.black_c6)), 5, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        contentView.findViewById<TextView>(R.id.tv_address).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_user_info).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_add_worker).setOnClickListener(this)

        contentView.findViewById<RelativeLayout>(R.id.rl_home_btn_chat).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(R.id.rl_home_btn_diary).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(R.id.rl_home_btn_project_confirm).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_state_list_title).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.ly_photo_list_title).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.ly_link_list).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.back).setOnClickListener(this)

        contentView.findViewById<SwipeRefreshLayout>(R.id.sl_home_refresh).setOnRefreshListener { requestInfo() }
        contentView.findViewById<SwipeRefreshLayout>(R.id.sl_home_refresh).isRefreshing = true


        registerEvent()
        onNewMessage(null)//主动触发一次
    }

    private fun requestInfo() {
        RetrofitManager.getRetrofit().create(OrderService::class.java)
                .orderInfo(UserCache.getInstance().entry.userId, orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (it != null)
                        refreshUI(it)
                },
                        Consumer {
                            contentView.findViewById<SwipeRefreshLayout>(R.id.sl_home_refresh).isRefreshing = false
                            NetworkError.error(_mActivity, it)
                        },
                        Action { contentView.findViewById<SwipeRefreshLayout>(R.id.sl_home_refresh).isRefreshing = false })
    }

    @SuppressLint("SetTextI18n")
    private fun refreshUI(renovateWork: RenovateWork) {
        this.renovateWork = renovateWork
        view?.run {
            //订单信息，在header内
            renovateWork.decorateOrder?.apply {
                findViewById<TextView>(R.id.tv_address).text = orderName ?: ""
                findViewById<TextView>(R.id.tv_user_name).text = description ?: ""
                linkMansAdapter.orderUserId = userId
            }
            //进度条
            stateAdapter.setNewData(renovateWork.decorateOrderProgress)
            //实景图
            renovateIconAdapter.setNewData(renovateWork.decorateEffectPicture?.map {
                it.imgUrl
            })
            //相关联系人
            linkMansAdapter.setNewData(renovateWork.decorateOrderContacts)
        }
        if (renovateWork.decorateOrder?.status == 3) {
            resetUnreadCount()
        }
    }

    override fun initImmersionBar() {
        view?.findViewById<View>(R.id.vToolbar)?.run {
            ImmersionBar.with(this@HomeManagerFragment)
                    .keyboardEnable(true)
                    .statusBarView(this)
                    .statusBarDarkFont(true, 0.16f)
                    .init()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            //进度条
            R.id.tv_state_list_title -> {
                startActivity(Intent(_mActivity, ManagerStateActivity::class.java)
                        .putExtra("orderId", orderId))
            }
            //实景图
            R.id.ly_photo_list_title -> {
                startActivity(Intent(_mActivity, RenovateIconActivity::class.java).run {
                    putStringArrayListExtra("icons", renovateIconAdapter.data as ArrayList<String>)
                })
            }
            //关联人
            R.id.ly_link_list -> {
                startActivity(Intent(_mActivity, GroupUserListActivity::class.java)
                        .putExtra("orderId", orderId)
                        .putExtra("orderUserId", renovateWork?.decorateOrder?.userId ?: 0))
            }
            //修改信息
            R.id.tv_user_info -> {
                if (renovateWork != null) {
                    startActivity(Intent(_mActivity, RenovateInfoActivity::class.java)
                            .putExtra("orderId", orderId)
                            .putExtra("order", renovateWork?.decorateOrder))
                }
            }
            R.id.tv_address -> {
                (parentFragment as SupportFragment).popChild()
            }
            //返回
            R.id.back -> {
                pop()
            }
        }
        if (renovateWork?.decorateOrder?.status == 3) {
            when (v.id) {
                R.id.rl_home_btn_chat, R.id.rl_home_btn_diary, R.id.rl_home_btn_project_confirm, R.id.tv_add_worker -> {
                    ToastUtils.showShort("该工地已施工结束，无法进行操作")
                    return
                }
            }
            return
        }
        when (v.id) {
            //群聊
            R.id.rl_home_btn_chat -> {
                ImInit.navToChat(_mActivity, orderId.toString(), TIMConversationType.Group)
            }
            //施工日记
            R.id.rl_home_btn_diary -> {
                startActivity(Intent(_mActivity, DiaryListActivity::class.java)
                        .putExtra("orderId", orderId)
                        .putExtra("userId", UserCache.getInstance().entry.userId))
            }
            //工程确认
            R.id.rl_home_btn_project_confirm -> {
                startActivity(Intent(_mActivity, ConfirmNoticeListActivity::class.java)
                        .putExtra("orderId", orderId))
            }
            //添加人员
            R.id.tv_add_worker -> {
                showAddWorkerPop()
            }
        }


    }

    private fun showAddWorkerPop() {
        val phoneInput = AppCompatEditText(_mActivity)
        phoneInput.setTextColor(ContextCompat.getColor(_mActivity, R.color.black_1e))
        phoneInput.textSize = 16.0f
        phoneInput.setPadding(ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12))
        phoneInput.maxEms = 8
        AlertDialog.Builder(_mActivity)
                .setTitle("输入邀请人手机号")
                .setView(phoneInput)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { _, _ ->
                    if (phoneInput.text.toString().trim().isEmpty()) {
                        ToastUtils.showShort("输入邀请人手机号")
                    } else {
                        requestCheckWorker(phoneInput.text.toString().trim())
                    }
                }
                .create()
                .show()
    }

    private fun requestCheckWorker(phone: String) {
        RetrofitManager.getRetrofit().create(UserService::class.java)
                .getUserInfoByPhone(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    dismissProgress()
                    showAddWorkerPop2(it)
                },
                        Consumer {
                            dismissProgress()
                            // 1003: the phone number has no registered user yet
                            if (it is CodeErrorException && it.resultCode == 1003) {
                                val user = User()
                                user.phone = phone
                                showAddWorkerPop2(user)
                            } else {
                                NetworkError.error(_mActivity, it)
                            }
                        })
    }

    @SuppressLint("SetTextI18n")
    private fun showAddWorkerPop2(user: User) {
        val dialog = AlertDialog.Builder(_mActivity)
                .setView(R.layout.dlg_item_add_worker2)
                .setNegativeButton("返回", null)
                .setPositiveButton("发送", null)
                .create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { addWorker(dialog, user) }

        GlideApp.with(this).load(user.avatar).simpleAvatarOptions().into(dialog.findViewById<ImageView>(R.id.user_icon)!!)
        dialog.findViewById<TextView>(R.id.tv_user_name)?.text = user.nickname ?: "尚未注册用户"
        dialog.findViewById<TextView>(R.id.tv_phone)?.text = "联系方式：" + (user.phone ?: "")
    }

    private fun addWorker(alertDialog: AlertDialog, user: User) {
        val editText = alertDialog.findViewById<EditText>(R.id.name_edit)!!
        if (editText.text.isEmpty()) {
            ToastUtils.showShort("输入邀请人备注")
        } else {
            alertDialog.cancel()
            user.nickname = editText.text.toString()
            requestAddWorker(user)
        }
    }

    private fun requestAddWorker(user: User) {
        RetrofitManager.getRetrofit().create(OrderService::class.java)
                .saveContacts(UserCache.getInstance().entry.userId, orderId, RenovateGroupUser().apply {
                    contactNickname = user.nickname
                    phone = user.phone
                    userType = user.type
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    dismissProgress()
                    ToastUtils.showShort("发送成功")
                },
                        Consumer {
                            dismissProgress()
                            NetworkError.error(_mActivity, it)
                        })
    }

    private fun callLinkMan(item: RenovateGroupUser?) {
        if (item?.phone == null) return
        val intent = Intent().apply {
            action = Intent.ACTION_DIAL
            data = Uri.parse("tel:${item.phone}")
        }
        try {
            startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.showShort("通话失败")
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        requestInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(event: NewMessageEvent?) {
        val conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, "$orderId")
        if (conversation != null && MyChatStart.PREPARE_SUCCESS) {
            try {
                chatBadge.setBadgeNumber(TIMConversationExt(conversation).unreadMessageNum.toInt())
            } catch (e: Exception) {
            }
        }
    }

    private fun resetUnreadCount() {
        val conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, "$orderId")
        if (conversation != null && TIMConversationExt(conversation).unreadMessageNum > 0) {
            TIMConversationExt(conversation).setReadMessage(null, object : TIMCallBack {
                override fun onError(code: Int, desc: String?) {
                }

                override fun onSuccess() {
                }
            })
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(orderId: Int): HomeManagerFragment {
            return HomeManagerFragment().apply {
                arguments = Bundle().apply {
                    putInt("orderId", orderId)
                }
            }
        }
    }

}
