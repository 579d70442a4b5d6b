/*
 * Runs a chat screen for either a one-to-one (C2C) or a group conversation, whose id and type come
 * from the launching intent, and attaches a ChatFragment to show the messages. For C2C chats the
 * peer's ChatUser is loaded through ChatUserCache. Follow, unfollow and remark edits call the
 * backend, then write the changed ChatUser back to the cache and redraw the title. For groups
 * whose id is all digits, the title bar shows an order name fetched from the server instead. A
 * relationship request is sent once, triggered by the first null-data MessageEvent update, and is
 * deferred through relationshipsPending if the peer's profile has not arrived yet.
 */
package com.zalrevo.userend.main.chat

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatEditText
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.R
import com.zalrevo.userend.api.BaseListCache
import com.zalrevo.userend.api.MessageService
import com.zalrevo.userend.api.OrderService
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.BaseApplication
import com.zalrevo.userend.app.cache.ChatUserCache
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.app.event.NewMessageEvent
import com.zalrevo.userend.main.data.ChatUser
import com.zalrevo.userend.main.data.LinkMan
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.ScreenUtils
import com.zalrevo.userend.util.TitleHolder
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.ext.message.TIMConversationExt
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt
import com.tencent.qcloud.presentation.event.MessageEvent
import com.tencent.qcloud.timchat.ImInit
import com.tencent.qcloud.timchat.ui.ChatFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Observable
import java.util.Observer
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus

@SuppressLint("CheckResult")
class MyChatActivity: BaseActivity(), View.OnClickListener {

    /**
     * Conversation id: the peer's id for C2C or the group id for Group. It is lateinit, so
     * initDelivery must set it before any method reads it.
     */
    private lateinit var identify: String
    private lateinit var type: TIMConversationType

    private var chatFragment: ChatFragment? = null

    /**
     * Stays null until ChatUserCache supplies the peer, and is only ever filled for C2C
     * conversations.
     */
    private var chatUser: ChatUser ?= null

    // 聊天用户信息到达前已发出消息：到达后再建立关系
    private var relationshipsPending = false

    override fun init() {
        setContentView(R.layout.act_chat)
        super.init()
        // Re-initialises the immersion bar with keyboard handling one second later, on the looper
        // of the calling (main) thread.
        Handler().postDelayed({
            immersionBar.keyboardEnable(true).init()
        }, 1000)
    }

    /**
     * A new intent for the same id and type keeps this screen as it is. Any other conversation
     * finishes this instance and opens a fresh chat screen through ImInit.navToChat.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val identify = intent?.getStringExtra("identify")
        val type = intent?.getSerializableExtra("type") as TIMConversationType
        if (this.identify == identify && this.type == type) {
            return
        }
        finish()
        ImInit.navToChat(BaseApplication.getInstance(), identify, type)
    }

    /**
     * Leaves identify and type unassigned when the intent is null.
     */
    override fun initDelivery(intent: Intent?) {
        if (intent != null) {
            identify = intent.getStringExtra("identify")
            type = intent.getSerializableExtra("type") as TIMConversationType
        }
    }

    /**
     * 监听聊天界面观察者
     */
    private val messageListener = object : Observer {
        // Only updates from MessageEvent with null data trigger the relationship request. That
        // method unregisters this observer first, so it reacts at most once.
        override fun update(observable: Observable?, data: Any?) {
            if (observable is MessageEvent && data == null) {
                requestBuildRelationships()
            }
        }
    }

    override fun initAction() {
        // Registered here and removed either on the first trigger or in onDestroy.
        MessageEvent.getInstance().addObserver(messageListener)
        titleHolder = TitleHolder.initSimpleTitle(this, 0)
        // The follow button exists only for C2C chats, because only they have a single peer to
        // follow.
        if (type == TIMConversationType.C2C) {
            titleHolder.initBtns(R.string.attention, this)
        }
        titleHolder.titleText.setOnClickListener(this)
        findViewById<TextView>(R.id.click_change_mark).setOnClickListener(this)
        // Title layout depends only on type and identify, so it can be drawn before any user data
        // arrives.
        refreshTitleInfo()

        chatFragment = ChatFragment()
        supportFragmentManager.beginTransaction()
                .add(R.id.content_layout, chatFragment!!).commit()
        // Whatever getUser returns at once is drawn by refreshUserInfo on the next line. A later
        // onResponse redraws when the data arrives.
        getChatInfo()
        refreshUserInfo()
        //设置当前会话已读
        val conversation = TIMManager.getInstance().getConversation(type, identify)
        // Marks the conversation as read. On success, a NewMessageEvent with null is posted on
        // EventBus so subscribers can react to the changed read state. Errors are ignored.
        TIMConversationExt(conversation).setReadMessage(null, object : TIMCallBack {
            override fun onSuccess() {
                EventBus.getDefault().post(NewMessageEvent(null))
            }

            override fun onError(code: Int, desc: String?) {
            }
        })
    }

    /**
     * Example: a Group chat with identify "1024" passes isInteger, so the order line is shown, the
     * title shrinks to 10sp and the order name is requested. A C2C chat, or a group id such as
     * "g1", hides the order line and uses 16sp.
     */
    private fun refreshTitleInfo() {
        findViewById<TextView>(R.id.click_change_mark).visibility =
                if (type == TIMConversationType.C2C) { View.VISIBLE } else { View.GONE }
        if (type == TIMConversationType.Group) {
            if (isInteger(identify)) {
                findViewById<TextView>(R.id.order_company_info).visibility = View.VISIBLE
                titleHolder.titleText.textSize = 10f
                requestOrderTitleInfo()
                return
            }
        }
        findViewById<TextView>(R.id.order_company_info).visibility = View.GONE
        titleHolder.titleText.textSize = 16f
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    private fun requestOrderTitleInfo() {
        val service = RetrofitManager.retrofit.create(OrderService::class.java)
        // identify is parsed as the order id, which is reached only after isInteger accepted it.
        // The order name fills the secondary line, or an empty string when decorateOrder or its
        // name is null. Errors go to NetworkError.
        service.orderInfo(UserCache.getInstance().entry.userId, identify.toInt())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ res ->
                    findViewById<TextView>(R.id.order_company_info).text = res.decorateOrder?.orderName ?: ""
                }, { throwable ->
                    com.zalrevo.userend.request.NetworkError.error(this@MyChatActivity, throwable)
                })
    }

    private fun isInteger(identify: String): Boolean {
        // Accepts strings made only of the ASCII digits 0 to 9.
        val pattern = Pattern.compile("^[0-9]*$");
        return pattern.matcher(identify).matches()
    }

    /**
     * Group chats have no single peer, so chatUser is never loaded for them.
     */
    private fun getChatInfo() {
        if (type == TIMConversationType.C2C) {
            chatUser = ChatUserCache.getInstance().getUser(identify,
                    object : BaseListCache.DataResponse<ChatUser> {
                        override fun onSuccess() {
                        }

                        override fun onError(reason: Any?) {
                        }

                        override fun onResponse(response: Any?) {
                            chatUser = response as ChatUser
                            refreshUserInfo()
                            // Runs the relationship request that requestBuildRelationships
                            // deferred while chatUser was still null.
                            if (relationshipsPending) requestBuildRelationships()
                        }
                    })
        }
    }

    /**
     * The follow button toggles the follow state. Both the remark label and the title text open
     * the remark dialog.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.title_right_btn -> {
                attentionUser()
            }
            R.id.click_change_mark -> {
                changeRemarkName()
            }
            R.id.title -> {
                changeRemarkName()
            }
        }
    }

    /**
     * Editing the remark is limited to C2C peers that the current user follows.
     */
    private fun changeRemarkName() {
        if (type != TIMConversationType.C2C) {
            return
        }
        if (chatUser == null) {
            ToastUtils.showShort("正在获取聊天用户信息，请稍后重试")
            // Retries the cache lookup without a callback. The user has to tap again once the data
            // is present.
            chatUser = ChatUserCache.getInstance().getUser(identify)
            return
        }
        val userInfo = chatUser
        if (userInfo != null && userInfo.isFollow != true) {
            ToastUtils.showShort("只有关注用户可以修改备注")
            return
        }
        val remoteNameEt = AppCompatEditText(this)
        remoteNameEt.setTextColor(ContextCompat.getColor(this, R.color.black_1e))
        remoteNameEt.textSize = 16f
        remoteNameEt.setPadding(ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12),
                ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(12))
        // maxEms caps the field's width in ems, not the length of the text.
        remoteNameEt.maxEms = 8

        val title = TextView(this)
        title.setTextColor(ContextCompat.getColor(this, R.color.black_8b))
        title.textSize = 12f
        title.text = "修改备注"
        title.setPadding(ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(16), 0, 0)
        AlertDialog.Builder(this)
                .setCustomTitle(title)
                .setView(remoteNameEt)
                .setNegativeButton("取消") { dialog, which ->
                    dialog.cancel()
                }
                .setPositiveButton("确定") { dialog, which ->
                    dialog.cancel()
                    // The typed text is sent as the new remark, and the server call then updates
                    // the title and cache.
                    changeAttentionUserInfo(remoteNameEt.text.toString())
                }
                .create()
                .show()
    }

    /**
     * An empty nickname keeps the current title text. The right button reads "取消关注" when already
     * followed and "关注" otherwise.
     */
    private fun refreshUserInfo() {
        if (chatUser != null) {
            if (!TextUtils.isEmpty(chatUser!!.nickName)) {
                titleHolder.titleText?.text = chatUser!!.nickName!!
            }
            titleHolder.rightBtn?.text = if (chatUser!!.isFollow) "取消关注" else "关注"
        }
    }

    /**
     * Toggles the follow state. A peer with isFollow false is followed; any other state is
     * unfollowed.
     */
    private fun attentionUser() {
        if (chatUser == null) {
            ToastUtils.showShort("正在获取聊天用户信息，请稍后重试")
            chatUser = ChatUserCache.getInstance().getUser(identify)
            return
        }
        val userId = chatUser!!.userId
        if (chatUser?.isFollow == false) {
            requestAttention(userId)
        } else {
            requestCancelAttention(userId)
        }
    }

    /**
     * Shows progress, then on success flips the local isFollow to false, stores the changed
     * ChatUser in the cache and redraws the title. Both outcomes dismiss the progress indicator.
     */
    private fun requestCancelAttention(userId: Int) {
        showProgress()
        val service = RetrofitManager.retrofit.create(UserService::class.java)
        service.cancelAttention(UserCache.getInstance().entry.userId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ _ ->
                    dismissProgress()
                    chatUser!!.isFollow = false
                    ChatUserCache.getInstance().addToCacheList(chatUser)
                    refreshUserInfo()
                    ToastUtils.showShort("取消关注")
                }, { throwable ->
                    dismissProgress()
                    com.zalrevo.userend.request.NetworkError.error(this@MyChatActivity, throwable)
                })
    }

    /**
     * Same flow as requestCancelAttention, but it calls attentionUser on the service and sets
     * isFollow to true.
     */
    private fun requestAttention(userId: Int) {
        showProgress()
        val service = RetrofitManager.retrofit.create(UserService::class.java)
        service.attentionUser(UserCache.getInstance().entry.userId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ _ ->
                    dismissProgress()
                    chatUser!!.isFollow = true
                    ChatUserCache.getInstance().addToCacheList(chatUser)
                    refreshUserInfo()
                    ToastUtils.showShort("关注用户")
                }, { throwable ->
                    dismissProgress()
                    com.zalrevo.userend.request.NetworkError.error(this@MyChatActivity, throwable)
                })
    }

    /**
     * Sends a LinkMan that carries only remarkName. On success the remark replaces nickName
     * locally so the title shows it, and the cache is updated. Only after the backend succeeds is
     * the same remark pushed to the IM SDK profile.
     */
    private fun changeAttentionUserInfo(remarkName: String) {
        showProgress()
        val service = RetrofitManager.retrofit.create(UserService::class.java)
        service.changeAttentionUserInfo(UserCache.getInstance().entry.userId, chatUser!!.userId,
                LinkMan().apply {
                    this.remarkName = remarkName
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ _ ->
                    dismissProgress()
                    chatUser!!.nickName = remarkName
                    ChatUserCache.getInstance().addToCacheList(chatUser)
                    refreshUserInfo()
                    ToastUtils.showShort("修改备注成功")
                    //腾讯备注
                    changeRemarkName(remarkName)
                }, { throwable ->
                    dismissProgress()
                    com.zalrevo.userend.request.NetworkError.error(this@MyChatActivity, throwable)
                })
    }

    /**
     * The observer is removed before any early return, so later MessageEvent updates never call
     * this again. Deferred calls come only from the cache callback.
     */
    private fun requestBuildRelationships() {
        MessageEvent.getInstance().deleteObserver(messageListener)
        // Relationships are built only with a single C2C peer.
        if (type == TIMConversationType.Group) {
            return
        }
        if (chatUser == null) {
            relationshipsPending = true
            return
        }
        // Accounts with entry.type 1 call buildRelationships; all other types call
        // receiveRelationships. Both send the current user id and the peer id, and both outcomes
        // only dismiss progress.
        if (UserCache.getInstance().entry.type == 1) {
            val retrofit = RetrofitManager.retrofit
            val service = retrofit.create(MessageService::class.java)
            service.buildRelationships(UserCache.getInstance().entry.userId, chatUser!!.userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ _ ->
                        dismissProgress()
                    }, { _ ->
                        dismissProgress()
                    })
        } else {
            val retrofit = RetrofitManager.retrofit
            val service = retrofit.create(MessageService::class.java)
            service.receiveRelationships(UserCache.getInstance().entry.userId, chatUser!!.userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ _ ->
                        dismissProgress()
                    }, { _ ->
                        dismissProgress()
                    })
        }
    }

    /**
     * This one-parameter overload is separate from the no-argument dialog method. It sets the IM
     * SDK friend remark for identify, and its result is only logged.
     */
    private fun changeRemarkName(name: String) {
        val param = TIMFriendshipManagerExt.ModifySnsProfileParam(identify)
        param.setRemark(name);
        TIMFriendshipManagerExt.getInstance().modifySnsProfile(param,
                object :TIMCallBack{
                    override fun onSuccess() {
                        Log.i("TIM_CHAT", "modifySnsProfile succ")
                    }

                    override fun onError(code: Int, desc: String?) {
                        Log.e("TIM_CHAT", "modifySnsProfile failed: " + code + " desc: " + desc)
                    }
                })
    }

    /**
     * Unregisters the observer in case it never fired, so MessageEvent holds no reference to this
     * finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        MessageEvent.getInstance().deleteObserver(messageListener)
    }
}
