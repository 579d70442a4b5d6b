/*
 * Batches group detail lookups requested from the UI and hands each result to listeners registered
 * for that group id. Only the first listener for an id queues it in waitRequestList and posts the
 * queue into a 300 ms debounced stream. When the stream settles, the main thread sends one
 * getGroupDetailInfo call for all queued ids and clears the queue. On success each returned
 * group's listeners are called once and removed; on error the listeners of every requested id are
 * dropped, so a later registration queues the id again.
 */
package com.tencent.qcloud.timchat.model

import android.annotation.SuppressLint
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo
import com.tencent.imsdk.ext.group.TIMGroupManagerExt
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * 群信息需要等到界面请求的时候再来批量请求拉取信息
 */
@SuppressLint("CheckResult")
object GroupDetailProfileInfo {

    // 利用ReactiveX的处理能力，合并短期内的多次请求
    private var postIdentify: ObservableEmitter<ArrayList<String>>? = null
    // 等待通知的listener，按群id分组
    private val notifyListenerMap = HashMap<String, ArrayList<NotifyGroupListener>>()
    // 待请求的群id队列
    private val waitRequestList = ArrayList<String>()

    init {
        // 设置notify的处理流程
        Observable.create(ObservableOnSubscribe<ArrayList<String>> {
            // The emitter is captured during subscription inside init, so postIdentify is already
            // set when addNotifyListener first runs.
            emitter -> postIdentify = emitter
        }).debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    requestGroupDetailInfo(it)
                    // Runs right after the request call returns, emptying the queue for the next
                    // burst; requestGroupDetailInfo keeps its own copy of the ids for the error
                    // path.
                    waitRequestList.clear()
                }, Consumer { })
    }

    /**
     * 注册notify事件
     * @param identify
     * @param listener
     */
    fun addNotifyListener(identify: String?, listener: NotifyGroupListener) {
        if (null == identify) {
            return
        }
        var notify = notifyListenerMap[identify]      //得到当前id的listener
        if (null == notify) {                                       // 如果notify中没有该id的listener,则新创建一个列表
            notify = arrayListOf()
            notify.add(listener)
            notifyListenerMap[identify] = notify
        } else {
            notify.add(listener)                                    // 如果有，则把当前的增加进去
        }
        // Example: two listeners for group A before the response give sizes 1 then 2, so A is
        // queued and posted once; the second registration posts nothing and does not extend the
        // debounce window.
        if (notify.size == 1) {                                     // 如果notify中只有该id的一个任务，那么这个identify还没有添加到待请求列表中，添加进去
            waitRequestList.add(identify)
            postIdentify?.onNext(waitRequestList)
        }
    }

    /**
     * 向服务器发请求
     * @param identifiers
     */
    private fun requestGroupDetailInfo(identifiers: ArrayList<String>?) {
        if (identifiers.isNullOrEmpty()) {
            return
        }
        // The copy is needed because the shared queue is cleared as soon as this method returns,
        // while onError runs later and must know which ids were asked for.
        val requestIds = ArrayList(identifiers)                     // identifiers 即待请求队列，请求后会被清空
        TIMGroupManagerExt.getInstance().getGroupDetailInfo(identifiers, object : TIMValueCallBack<List<TIMGroupDetailInfo>> {
            override fun onSuccess(profiles: List<TIMGroupDetailInfo>?) {
                if (profiles.isNullOrEmpty()) {
                    return
                }
                for (profile in profiles) {                                 //对每个群信息遍历
                    val notifies = notifyListenerMap[profile.groupId]       //拿到当前群信息的通知
                    if (!notifies.isNullOrEmpty()) {
                        val notifyIterator = notifies.iterator()
                        while (notifyIterator.hasNext()) {
                            try {
                                // If a listener throws, remove() is skipped for it, so that
                                // listener stays in the list and keeps the map entry for this
                                // group alive.
                                notifyIterator.next().onUserNotify(profile)//执行通知
                                notifyIterator.remove()                 //执行之后移除
                            } catch (e: Exception) {

                            }

                        }
                        if (notifies.isEmpty()) {
                            notifyListenerMap.remove(profile.groupId)
                        }
                    }
                }
            }

            override fun onError(code: Int, desc: String) {
                requestIds.forEach { notifyListenerMap.remove(it) } // 请求失败：移除这些群id的listener，下次注册时重新请求
            }

        })
    }

    //通知动态接口：其他使用点可以实现这个接口，以实现延迟加载
    interface NotifyGroupListener {
        fun onUserNotify(info: TIMGroupDetailInfo)
    }
}
