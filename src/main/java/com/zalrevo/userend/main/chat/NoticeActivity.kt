/*
 * Lists the current user's notices in a pull-to-refresh list loaded from the message service by
 * user id. Tapping an unanswered notice of some types opens a confirm dialog. Confirming sends a
 * status update and reloads the list. For types 5 and 6 it also refetches the user's info, copies
 * three fields into the cached user and posts a UserChange event. Every network call runs on the
 * IO scheduler and delivers its result on the main thread.
 */
package com.zalrevo.userend.main.chat

import android.annotation.SuppressLint
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.userend.R
import com.zalrevo.userend.api.MessageService
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.app.event.UserChange
import com.zalrevo.userend.main.data.Notice
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * Lint's CheckResult warning is suppressed because every subscribe() result in this class is
 * discarded.
 */
@SuppressLint("CheckResult")
class NoticeActivity : BaseActivity() {

    private val adapter = NoticeAdapter()

    override fun init() {
        setContentView(R.layout.item_with_title_recycler)
        super.init()
    }

    override fun initAction() {
        TitleHolder.initSimpleTitle(this, "通知")
        findViewById<RecyclerView>(R.id.recycler)
                .layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler))
        // The tapped position is mapped back to its Notice, and getItem is asserted non-null.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            refreshNotice(adapter.getItem(position)!!)
        }
        adapter.setEmptyView(R.layout.item_empty_list)
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                .setOnRefreshListener {
                    requestList()
                }
        // Setting isRefreshing by hand does not fire the refresh listener, so the first load is
        // started explicitly on the next line.
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                .isRefreshing = true
        requestList()
    }

    private fun refreshNotice(notice: Notice) {
        // Only status 0 reacts to a tap. updateNoticeStatus writes 1 (agree) or 2 (decline), so a
        // notice already answered is ignored.
        if (notice.notifyStatus != 0) {
            return
        }
        when (notice.notifyType) {
            // Types 2, 3, 5 and 6 get a confirm dialog; other types do nothing. A null title or
            // content becomes an empty string, and the literal "点击回复" is stripped before the HTML
            // is rendered. Cancel closes the dialog without any request.
            2, 3, 5, 6 -> {
                AlertDialog.Builder(this)
                        .setTitle(notice.notifyTitle ?: "")
                        .setMessage(Html.fromHtml((notice.notifyContent ?: "").replace("点击回复", "")))
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定") { dialog, which ->
                            updateNoticeStatus(notice, true)
                        }
                        .show()
            }
            else -> {

            }
        }
    }

    /**
     * The request body is a fresh Notice carrying only the id and the new status, for example
     * agree = true gives status 1.
     */
    private fun updateNoticeStatus(notice: Notice, agree: Boolean) {
        showProgress()
        RetrofitManager.retrofit
                .create(MessageService::class.java)
                .updateMessage(notice.nmId, Notice().apply {
                    nmId = notice.nmId
                    notifyStatus = if (agree) 1 else 2
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // For types 5 and 6 the progress stays up until requestUserInfo finishes and
                    // dismisses it. The list is reloaded in both branches so the tapped notice
                    // shows its new status.
                    if (notice.notifyType == 5 || notice.notifyType == 6) {
                        requestUserInfo()
                    } else {
                        dismissProgress()
                    }
                    requestList()
                }, Consumer {
                    dismissProgress()
                    NetworkError.error(this@NoticeActivity, it)
                })
    }

    private fun requestList() {
        RetrofitManager.retrofit
                .create(MessageService::class.java)
                .messageList(UserCache.getInstance().entry.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // The spinner stops on both success and failure.
                    findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                            .isRefreshing = false
                    // setNewData replaces the whole list, and an empty result shows the empty
                    // view.
                    adapter.setNewData(it)
                    // The unread count is reset after each successful load, including every
                    // pull-to-refresh.
                    resetMessageCount()
                }, Consumer {
                    findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                            .isRefreshing = false
                    NetworkError.error(this@NoticeActivity, it)
                })
    }

    private fun requestUserInfo() {
        RetrofitManager.retrofit
                .create(UserService::class.java)
                .getUserInfoById(UserCache.getInstance().entry.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    dismissProgress()
                    // Only belongToInfo, type and approveIs are copied, so the other cached user
                    // fields keep their values. The entry is then assigned back to the cache
                    // before UserChange is posted.
                    val entry = UserCache.getInstance().entry
                    entry.belongToInfo = it.belongToInfo
                    entry.type = it.type
                    entry.approveIs = it.approveIs
                    UserCache.getInstance().entry = entry
                    EventBus.getDefault().post(UserChange())
                }, Consumer {
                    dismissProgress()
                    NetworkError.error(this@NoticeActivity, it)
                })
    }

    /**
     * Both the result and any error of this call are ignored, so a failed reset is silent.
     */
    private fun resetMessageCount() {
        RetrofitManager.retrofit
                .create(MessageService::class.java)
                .resetMessageCount(UserCache.getInstance().entry.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {

                }, Consumer {

                })
    }
}
