/*
 * Binds conversation rows in a recycler list and throttles full-list refreshes. Each row shows
 * name, last message summary, formatted time, an unread badge and a circular avatar, and dragging
 * the badge away marks the conversation read. Refresh requests go through the postNotify emitter,
 * and a burst of them within 300 ms collapses into one notifyDataSetChanged on the main thread.
 * Conversations lacking both cached user and group data receive that emitter through waitNotify.
 */
package com.tencent.qcloud.timchat.adapters

import android.annotation.SuppressLint
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tencent.qcloud.timchat.R
import com.tencent.qcloud.timchat.model.Conversation
import com.tencent.qcloud.timchat.model.NormalConversation
import com.tencent.qcloud.timchat.utils.TimeUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import q.rorbin.badgeview.Badge
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class ConversationRecyclerAdapter : BaseQuickAdapter<Conversation, ConversationViewHolder>(R.layout.item_conversation) {

    /**
     * Assigned synchronously when the init block subscribes, so it is non-null once construction
     * finishes; each emission restarts the 300 ms window.
     */
    private var postNotify: ObservableEmitter<Boolean>? = null

    /**
     * Example: emissions at 0, 100 and 200 ms yield a single notifyDataSetChanged at about 500 ms;
     * errors are swallowed by the empty consumer.
     */
    init {

        // 设置notify的处理流程  为了不在短时间内收到多次回调，多次刷新UI，所以对他做了一个节流处理，
        // 在短时间内收到多次回调只刷新一次同一个view总共做了这几次的变化也就是只显示一次的意思。
        Observable.create(ObservableOnSubscribe<Boolean> { emitter -> postNotify = emitter }).debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { notifyDataSetChanged() }, Consumer { })
    }

    override fun convert(helper: ConversationViewHolder, item: Conversation) {
        helper.setText(R.id.name, item.getName())
                .setText(R.id.last_message, item.getLastMessageSummary())
                .setText(R.id.message_time, TimeUtil.getTimeStr(item.getLastMessageTime()))
        helper.badge.setBadgeNumber(item.getUnreadNum().toInt())
        helper.badge.setOnDragStateChangedListener { dragState, badge, targetView ->
            if (dragState == Badge.OnDragStateChangedListener.STATE_SUCCEED) {
                item.readAllMessage()
            }
        }
        // The same drawable serves as placeholder and error image, so a row whose avatar cannot
        // load still shows a round head.
        Glide.with(mContext).load(item.getAvatar()).apply(RequestOptions().centerCrop().circleCrop().error(R.drawable.head_other).placeholder(R.drawable.head_other)).into(helper.getView<ImageView>(R.id.avatar))
        if (item is NormalConversation) {
            // The infix `and` evaluates both checks; waitNotify is reached only when neither
            // cacheUser nor cacheGroup is set.
            if ((null == item.cacheUser) and (null == item.cacheGroup)) {
                item.waitNotify(postNotify)
            }
        }
    }

    /**
     * The loop does not stop at the first true result, so waitNotify is called on every
     * NormalConversation; any true result skips the immediate refresh, while an empty list
     * refreshes at once.
     */
    fun notifyDataResetChanged() {
        // 是否刷新列表
        var notify = true
        for (conversation in data) {
            if (conversation is NormalConversation) {
                if (conversation.waitNotify(postNotify)) {
                    // 有会话在等待通知，不立即刷新列表
                    notify = false
                }
            }
        }
        if (notify) {
            notifyDataSetChanged()
        }
    }
}
