/*
 * Shows a list of consultation letters and polls the server for it every 4 seconds while the
 * fragment is resumed and visible. Tapping a letter confirms it on the server and then opens a
 * one-to-one chat with the letter's chat account. Each requestList call increments requestCount
 * and starts a new polling chain. An older chain stops once it sees the counter has moved on.
 * Errors whose CodeErrorException result code is 1011 are dropped silently; all others go to
 * NetworkError.
 */
package com.zalrevo.userend.main.chat.consult

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.api.MessageService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.Letter
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.request.NullToastException
import com.zalrevo.userend.request.converter.CodeErrorException
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.timchat.ImInit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class ConsultFragment : BaseFragment() {

    override fun setLayoutId() = R.layout.fgt_consult
    /**
     * Each polling chain captures this value when it starts and keeps running only while the value
     * is unchanged.
     */
    var requestCount = 0

    private val adapter: ConsultAdapter = ConsultAdapter()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.let {
            initView(it)
        }
    }

    /**
     * Runs every time the fragment becomes visible, so each return starts a new poll and retires
     * the previous one.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        requestList()
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        view?.findViewById<View>(R.id.status_bar)?.let {
            ImmersionBar.with(this)
                    .keyboardEnable(true)
                    .statusBarView(it)
                    .statusBarDarkFont(true, .16f)
                    .init()
        }
    }

    private fun initView(contentView: View) {
        titleHolder = TitleHolder.initSimpleTitle(_mActivity, contentView, R.string.new_user_consult)
        titleHolder!!.initBtns(R.string.back_home) {
            pop()
        }
        contentView.findViewById<TextView>(R.id.hint).setOnClickListener {
        }
        adapter.bindToRecyclerView(contentView.findViewById<RecyclerView>(R.id.rv_order))
        adapter.setOnItemClickListener { _, _, position ->
            confirmLetter(adapter.getItem(position)!!)

        }
        adapter.setEmptyView(R.layout.item_empty_list)
    }

    private fun confirmLetter(letter: Letter) {
        val service = RetrofitManager.retrofit.create(MessageService::class.java)
        val cache = UserCache.getInstance()
        service.confirmLetter(cache.entry.userId!!, letter.plId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Neither the relationship request nor the chat navigation waits for the
                    // other; the relationship result is ignored.
                    requestBuildRelationships(letter.userId)
                    ImInit.navToChat(_mActivity, letter.chatAccount, TIMConversationType.C2C)
                }, {
                    // The same filter is used in requestList, so code 1011 never reaches
                    // NetworkError from either request.
                    if (it !is CodeErrorException || it.resultCode != 1011)
                        NetworkError.error(_mActivity, it)
                })
    }

    private fun requestList() {
        requestCount++
        val thisRequest = requestCount
        val cache = UserCache.getInstance()
        val entry = cache.entry
        val service = RetrofitManager.retrofit.create(MessageService::class.java)
        // The company id falls back to 0 when the user has no belongToInfo. The third argument is
        // 1 for user type 5 and 2 for every other type.
        service.letterOrderList(entry.userId!!,
                entry.belongToInfo?.companyId ?: 0,
                if ( entry.type!= 5) 2 else 1, null)
                .repeatWhen {
                    // After each successful fetch, this waits 4 seconds and then resubscribes, but
                    // only if the fragment is still resumed and visible and no newer requestList
                    // has started. Otherwise it emits NullToastException, which ends the repeats.
                    // For example, leaving and returning moves requestCount from 1 to 2, so chain
                    // 1 stops at its next check.
                    return@repeatWhen it.delay(4, TimeUnit.SECONDS)
                            .flatMap {
                                if (lifecycle.currentState == Lifecycle.State.RESUMED && isSupportVisible) {
                                    if (requestCount != thisRequest) {
                                        Observable.error<Any>(NullToastException())
                                    } else Observable.just(0)
                                } else Observable.error<Any>(NullToastException())
                            }
                }
                .retryWhen {
                    // A failed fetch is retried under the same gate. The NullToastException raised
                    // by the repeat gate above also arrives here, so it is checked once more after
                    // another 4 seconds before the chain ends.
                    return@retryWhen it.delay(4, TimeUnit.SECONDS)
                            .flatMap {
                                if (lifecycle.currentState == Lifecycle.State.RESUMED && isSupportVisible) {
                                    if (requestCount != thisRequest) {
                                        Observable.error<Any>(NullToastException())
                                    } else Observable.just(0)
                                } else Observable.error<Any>(NullToastException())
                            }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Each poll replaces the whole list rather than merging it.
                    adapter.setNewData(it)
                }, {
                    // The NullToastException that ends a chain also lands here.
                    if (it !is CodeErrorException || it.resultCode != 1011)
                        NetworkError.error(_mActivity, it)
                })
    }

    /**
     * Both success and error are ignored.
     */
    private fun requestBuildRelationships(userId: Int) {
        val service = RetrofitManager.retrofit.create(MessageService::class.java)
        val cache = UserCache.getInstance()
        service.receiveRelationships(cache.entry.userId!!, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { })
    }
}
