/*
 * Batches user profile lookups requested by the UI, caches the results and notifies listeners per
 * user id. A listener's first registration for an id queues that id, and every call posts the
 * queue into a 300 ms debounced stream. Once calls pause for 300 ms, the main thread issues one
 * getUsersProfile request for the queued ids and clears the queue. Successful results replace
 * entries in cacheMap and reach each waiting listener with a flag saying whether avatar or
 * nickname changed; errors drop the listeners of the requested ids. getCacheUserProfile only reads
 * the cache and never starts a request.
 */
package com.tencent.qcloud.timchat.model

import android.annotation.SuppressLint
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMUserProfile
import com.tencent.imsdk.TIMValueCallBack
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * IM相关操作

 * 用户头像和昵称需要等到界面请求的时候再来批量请求拉取信息，拉取后缓存在本地
 */
@SuppressLint("CheckResult")
object UserProfileInfo {

    // 利用ReactiveX的处理能力，合并短期内的多次请求
    private var postIdentify: ObservableEmitter<ArrayList<String>>? = null
    // 缓存从服务器上拉取的User信息
    private val cacheMap = HashMap<String, TIMUserProfile>()
    // 通知的事件，因为是批量请求所以通知出去一次是多个
    private val notifyListenerMap = HashMap<String, ArrayList<NotifyListener>>()
    // 待请求的用户id队列
    private val waitRequestList = ArrayList<String>()

    init {
        // 设置notify的处理流程
        Observable.create(ObservableOnSubscribe<ArrayList<String>> {
            // Captured during subscription inside init, so postIdentify is set before any
            // registration can post to it.
            emitter -> postIdentify = emitter
        }).debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    requestUserProfile(it)
                    waitRequestList.clear()                     // 每次批量请求之后都清空，下次再添加
                }, Consumer { })
    }

    /**
     * 注册notify事件
     * @param identify
     * @param listener
     */
    fun addNotifyListener(identify: String?, listener: NotifyListener) {
        if (null == identify) {
            return
        }
        var notify = notifyListenerMap[identify]                                 //得到当前id用户的listener
        if (null == notify) {                                                    // 如果notify中没有该id的listener,则新创建一个列表
            notify = ArrayList()
            notify.add(listener)
            notifyListenerMap[identify] = notify
        } else {
            notify.add(listener)                                                // 如果有，则把当前的增加进去
        }
        // A further listener for an id already waiting joins its list but not the queue, so each
        // id appears once per batch.
        if (notify.size == 1) {                                                 // 如果notify中只有该id的一个任务，那么这个identify还没有添加到待请求列表中，添加进去
            waitRequestList.add(identify)
        }
        // Unlike GroupDetailProfileInfo, this posts on every call, so even a listener added for an
        // already queued id restarts the 300 ms window.
        postIdentify?.onNext(waitRequestList)
        // 300ms内没有新的identify时，waitList就会被批量请求。
    }

    /**
     * 向服务器发请求
     * @param identifiers
     */
    private fun requestUserProfile(identifiers: ArrayList<String>?) {
        if (null == identifiers || identifiers.isEmpty()) {
            return
        }
        // Copied because the shared queue is cleared right after this method returns, while
        // onError needs the requested ids later.
        val requestIds = ArrayList(identifiers)                                     // identifiers 即待请求队列，请求后会被清空

        TIMFriendshipManager.getInstance().getUsersProfile(identifiers, object : TIMValueCallBack<List<TIMUserProfile>> {
            override fun onError(code: Int, desc: String) {
                requestIds.forEach { notifyListenerMap.remove(it) }                 // 请求失败：移除这些id的listener，下次注册时重新请求
            }

            override fun onSuccess(timUserProfiles: List<TIMUserProfile>?) {
                if (null == timUserProfiles || timUserProfiles.isEmpty()) {
                    return
                }
                for (profile in timUserProfiles) {                                  //对每个用户信息信息遍历
                    // Reset for each profile; once true it stays true for the remaining listeners
                    // of that id.
                    var update = false
                    val notifies = notifyListenerMap[profile.identifier]            //拿到当前用户信息的通知
                    if (notifies != null && !notifies.isEmpty()) {
                        val notifyIterator = notifies.iterator()
                        while (notifyIterator.hasNext()) {
                            try {
                                // Example: cached nickName "a", fetched "b", two listeners: the
                                // first pass compares with the old entry and sets update; the
                                // second reads the profile just stored and sees no change, but
                                // update stays true, so both get true. Without a prior cache entry
                                // the flag stays false.
                                val origin = cacheMap[profile.identifier]           // 拿到缓存在map里面的之前的信息
                                cacheMap[profile.identifier] = profile              // 将当前的信息缓存到本地
                                if (!update) {
                                    // Only faceUrl and nickName are compared; changes in other
                                    // profile fields do not set update.
                                    if (origin != null && (origin.faceUrl != profile.faceUrl || origin.nickName != profile.nickName)) {
                                        // 表示更新了
                                        update = true
                                    }
                                }
                                notifyIterator.next().onUserNotify(profile, update)//执行通知
                                notifyIterator.remove()             // 执行之后移除
                            } catch (e: Exception) {

                            }

                        }
                        // Listeners whose call threw were not removed, so the map entry survives
                        // for them.
                        if (notifies.isEmpty()) {
                            notifyListenerMap.remove(profile.identifier)
                        }
                    }
                }

            }
        })

    }

    /**
     * 根据id获取缓存的信息
     * @param identifier
     * @return
     */
    fun getCacheUserProfile(identifier: String?): TIMUserProfile? {
        // Returns null for a null id or one never fetched successfully; fetching goes through
        // addNotifyListener.
        return if (null == identifier) {
            null
        } else cacheMap[identifier]
    }

    //通知动态接口：其他使用点可以实现这个接口，以实现延迟加载
    interface NotifyListener {
        /**
         * updated is true only when a previously cached profile for this id had a different avatar
         * URL or nickname.
         */
        fun onUserNotify(info: TIMUserProfile, updated: Boolean)
    }
}
