/*
 * Hooks chat-SDK startup so that bursts of incoming messages and refresh signals reach the UI as
 * one NewMessageEvent. onSuccess builds a debounced Rx stream and keeps its emitter in
 * postMessage; onNewMessages and update push lists into it, and after a 500 ms pause the latest
 * list is posted on the main thread via EventBus. onSuccess also registers this object for refresh
 * and message callbacks, enables offline push and registers a push token chosen by device brand.
 * navToLogin asks the server to reset the chat user, at most once, then goes home. loginOut clears
 * session state and restarts at LoginActivity.
 */
package com.zalrevo.userend.main.chat

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.CacheMemoryUtils
import com.meizu.cloud.pushsdk.PushManager
import com.meizu.cloud.pushsdk.util.MzSystemUtils
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseApplication
import com.zalrevo.userend.app.cache.ChatUserCache
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.app.event.NewMessageEvent
import com.zalrevo.userend.main.login.LoginActivity
import com.zalrevo.userend.util.RetrofitManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMOfflinePushSettings
import com.tencent.imsdk.TIMOfflinePushToken
import com.tencent.qcloud.presentation.event.MessageEvent
import com.tencent.qcloud.presentation.event.RefreshEvent
import com.tencent.qcloud.timchat.ImStart
import com.tencent.qcloud.timchat.utils.PushUtil
import com.umeng.analytics.MobclickAgent
import com.xiaomi.mipush.sdk.MiPushClient
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.android.agoo.xiaomi.MiPushRegistar
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.HashMap
import java.util.Observable
import java.util.Observer
import java.util.concurrent.TimeUnit

class MyChatStart : ImStart(), TIMMessageListener, Observer {

    /**
     * Null until onSuccess has subscribed the stream, so anything arriving earlier is dropped by
     * the safe calls.
     */
    private var postMessage: ObservableEmitter<List<TIMMessage>>? = null

    /**
     * Once true, navToLogin sends no reset request; onSuccess sets it, so a started session never
     * triggers one.
     */
    private var resetFirst = false

    /**
     * Called by RefreshEvent as a java.util.Observer; the empty list still passes through
     * debounce, so a NewMessageEvent is posted even with no new messages.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (o is RefreshEvent) {
            PREPARE_SUCCESS = true
            postMessage?.onNext(ArrayList(0))
        }
    }

    @SuppressLint("CheckResult")
    override fun onSuccess() {
        //合并短时间内的新消息通知
        io.reactivex.Observable.create(ObservableOnSubscribe<List<TIMMessage>> {
            postMessage = it
        })
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    EventBus.getDefault().post(NewMessageEvent(it))
                }, Consumer {

                })
        PushUtil.getInstance()
        MessageEvent.getInstance()
        RefreshEvent.getInstance()
                .deleteObserver(this)
        RefreshEvent.getInstance()
                .addObserver(this)


        resetFirst = true

        // Removing first keeps repeated onSuccess calls from stacking this listener.
        TIMManager.getInstance().removeMessageListener(this)
        TIMManager.getInstance().addMessageListener(this)

        val config = TIMOfflinePushSettings()
        config.isEnabled = true
        TIMManager.getInstance().setOfflinePushSettings(config)

        // Checked in order: a Xiaomi device with a registration id, then a Huawei or Honor brand
        // with a token cached under "huawei_push_token", then Meizu; other devices register no
        // token.
        if (MiPushRegistar.checkDevice(BaseApplication.getInstance())
                && !TextUtils.isEmpty(MiPushClient.getRegId(BaseApplication.getInstance()))) {
            //小米离线推送
            val token = TIMOfflinePushToken(4525L, MiPushClient.getRegId(BaseApplication.getInstance()))
            TIMManager.getInstance().setOfflinePushToken(token, null)
        } else if ((Build.BRAND.equals("huawei", true) || Build.BRAND.equals("honor", true))//荣耀
                && !TextUtils.isEmpty(CacheMemoryUtils.getInstance().get<String>("huawei_push_token"))) {
            //华为推送
            val token =
                TIMOfflinePushToken(4527L, CacheMemoryUtils.getInstance().get<String>("huawei_push_token"))
            TIMManager.getInstance().setOfflinePushToken(token, null)
        } else if (MzSystemUtils.isBrandMeizu(BaseApplication.getInstance())) {
            //魅族推送
            TIMManager.getInstance().setOfflinePushToken(TIMOfflinePushToken(4529L, PushManager.getPushId(BaseApplication.getInstance())), null)
        }
    }

    @SuppressLint("CheckResult")
    override fun navToLogin() {
        if (!resetFirst) {
            resetFirst = true
            RetrofitManager.retrofit
                    .create(UserService::class.java)
                    .resetChatUser(HashMap<String, Any>().apply {
                        // The same app user id is sent as both chat user id and chat account.
                        put("chatUserId", UserCache.getInstance().entry.userId)
                        put("chatAccount", UserCache.getInstance().entry.userId)
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        // A null response leaves the cached chat user and navigation unchanged.
                        if (it != null) {
                            ChatUserCache.getInstance().loginUser = it
                            navToHome()
                        }
                    }, Consumer {

                    })
        }
    }

    companion object {

        /**
         * Shared across instances: set by update on a refresh signal, cleared by loginOut.
         */
        var PREPARE_SUCCESS = false

        fun loginOut() {
            PREPARE_SUCCESS = false
            MobclickAgent.onProfileSignOff()
            TIMManager.getInstance().logout(null)
            UserCache.getInstance().clearCache()
            ChatUserCache.getInstance().clearCache()
            ActivityUtils.finishAllActivities()
            // NEW_TASK is needed because the activity is started from the application context;
            // CLEAR_TASK leaves LoginActivity as the only screen.
            BaseApplication.getInstance().startActivity(Intent(BaseApplication.getInstance(), LoginActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK })
        }
    }

    override fun onNewMessages(timMessages: MutableList<TIMMessage>?): Boolean {
        // A null list is replaced by an empty one, so the debounced event still fires.
        postMessage?.onNext(timMessages ?: ArrayList(0))
        return false
    }
}
