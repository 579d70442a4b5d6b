/*
 * Shows a text thread with one company, loading its history and sending new messages through
 * MessageService, with each message drawn as a SimpleTextMessage in ChatAdapter. The "company"
 * extra is required, and the optional "server" list names the company's IM service accounts. When
 * one of those accounts sends an IM message, the screen hands off to a one-to-one IM chat with
 * that sender and closes itself. pickServer is the state shared between the message listener and
 * onResume: if the hand-off arrives while the screen is not resumed, it waits there until
 * onResume. serverList must be filled before initAction reads it.
 */
package com.zalrevo.userend.main.chat

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.text.TextUtils
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.api.MessageService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.Letter
import com.zalrevo.userend.main.data.LetterRequest
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMMessageStatus
import com.tencent.qcloud.timchat.ImInit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_chat_store.*

@SuppressLint("CheckResult")
class ChatStoreActivity : BaseActivity() {
    override fun init() {
        setContentView(R.layout.act_chat_store)
        isUseImmersion = false
        immersionBar = ImmersionBar.with(this)
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.16f).keyboardEnable(true).init()
        super.init()
    }

    private val adapter = ChatAdapter()
    // The non-null cast throws if the "company" extra is missing or is not a ChatCompany.
    private val company by lazy {
        intent.getSerializableExtra("company") as ChatCompany
    }

    private var serverList: ArrayList<Letter>? = null
    private var listener: TIMMessageListener? = null
    // Sender of the matching IM message. When it is non-empty, a hand-off is still waiting to run
    // in onResume.
    private var pickServer: String? = null

    override fun initDelivery() {
        // The nullable cast gives null when the extra is missing, and then no IM listener is
        // registered.
        serverList = intent.getSerializableExtra("server") as ArrayList<Letter>?
    }

    override fun initAction() {
        TitleHolder.initSimpleTitle(this, company.companyName)
        btn_send.setOnClickListener { sendMessage() }

        adapter.bindToRecyclerView(rv_chat)

        requestList()

        // Switch to the IM chat once one of the store's service accounts sends a message
        if (serverList != null && serverList!!.isNotEmpty()) {
            listener = TIMMessageListener {
                for (timMessage in it) {
                    // Each incoming message is checked against every service account, and a
                    // message from any other sender is ignored.
                    for (letter in serverList!!) {
                        if (letter.chatAccount == timMessage.sender) {
                            // The listener removes itself on the first match, so later messages
                            // cannot start another hand-off.
                            TIMManager.getInstance().removeMessageListener(listener)
                            pickServer = timMessage.sender
                            // Navigation from the background is avoided: when not resumed, only
                            // pickServer is kept for onResume.
                            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                                ImInit.navToChat(this@ChatStoreActivity, timMessage.sender, TIMConversationType.C2C)
                                finish()
                            }
                        }
                    }
                }
                false
            }
            TIMManager.getInstance().addMessageListener(listener)
        }
    }

    override fun onResume() {
        super.onResume()
        // For example, if a service account writes while another screen covers this one, the
        // stored sender is opened here and this screen finishes.
        if (!TextUtils.isEmpty(pickServer)) {
            ImInit.navToChat(this, pickServer, TIMConversationType.C2C)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (listener != null)
            TIMManager.getInstance().removeMessageListener(listener)
    }

    private fun requestList() {
        val service = RetrofitManager.retrofit.create(MessageService::class.java)
        service.letterList(UserCache.getInstance().entry.userId, company.companyType, company.companyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // History items are shown as already sent, and a null content becomes an empty
                    // message.
                    adapter.setNewData(it?.map { data -> SimpleTextMessage(data.content ?: "").apply { status = TIMMessageStatus.SendSucc } })
                    if (!it.isNullOrEmpty())
                        // Jumps to the newest entry, so with 5 items it scrolls to position 4.
                        rv_chat.scrollToPosition(adapter.itemCount - 1)
                }) {
                    NetworkError.error(this, it)
                }
    }

    private fun sendMessage() {
        // Input that is empty or only whitespace sends nothing.
        if (input.text?.trim().isNullOrEmpty())
            return
        val message = SimpleTextMessage(input.text)
        // The message is shown at once and its status is updated when the request returns.
        adapter.addData(message)
        val service = RetrofitManager.retrofit.create(MessageService::class.java)
        val userId = UserCache.getInstance().entry.userId
        val request = LetterRequest().apply {
            this.companyId = company.companyId
            // The text is read here, before the field is cleared after the request is started.
            this.content = input.text.toString()
            this.type = company.companyType
        }
        service.letter(userId, request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    message.status = TIMMessageStatus.SendSucc
                    // A full refresh redraws the changed status, since only the status of the
                    // existing item changes.
                    adapter.notifyDataSetChanged()
                    rv_chat.scrollToPosition(adapter.itemCount - 1)
                }) {
                    message.status = TIMMessageStatus.SendFail
                    adapter.notifyDataSetChanged()
                    NetworkError.error(this@ChatStoreActivity, it)
                }
        input.setText("")
    }
}
