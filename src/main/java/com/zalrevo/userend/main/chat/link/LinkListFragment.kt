/*
 * Shows the user's contacts as a paged list fetched from MessageService, sorted by nickname and
 * split into groups by the first letter of each nickname's pinyin. Each response, first page or
 * later, goes through refreshAdapterData, which re-sorts the whole accumulated list, writes each
 * group's letter into the rows and rebuilds the adapter's letter-to-position map. The WaveSideBar
 * reads that map to jump to a group, and tapping a row opens a one-to-one chat with that user's
 * chat account. pageNo is the only paging state and is shared by the first request and every
 * load-more call.
 */
package com.zalrevo.userend.main.chat.link

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.github.promeg.pinyinhelper.Pinyin
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict
import com.gjiazhe.wavesidebar.WaveSideBar
import com.gyf.barlibrary.ImmersionBar
import com.zalrevo.userend.R
import com.zalrevo.userend.api.MessageService
import com.zalrevo.userend.app.BaseFragment
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.UserInfo
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.zalrevo.userend.util.TitleHolder
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.timchat.ImInit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Collections

class LinkListFragment : BaseFragment() {
    private val adapter = LinkListAdapter()
    /**
     * Next page to request; it advances only after a non-empty response, so an empty or failed
     * page is requested again with the same number.
     */
    private var pageNo = 1
    override fun setLayoutId(): Int = R.layout.fgt_link_list

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.run {
            initView(this)
        }
    }

    private fun initView(contentView: View) {
        titleHolder = TitleHolder.initSimpleTitle(_mActivity, contentView, R.string.server_user_list)
        val layoutManager = LinearLayoutManager(_mActivity)
        contentView.findViewById<RecyclerView>(R.id.rv_link).run {
            setLayoutManager(layoutManager)
            this@LinkListFragment.adapter.bindToRecyclerView(contentView.findViewById<RecyclerView>(R.id.rv_link))
            this@LinkListFragment.adapter.setOnLoadMoreListener({
                requestLinkList()
            }, contentView.findViewById<RecyclerView>(R.id.rv_link))
            // A missing item or chat account sends an empty account string to navToChat.
            this@LinkListFragment.adapter.setOnItemClickListener { _, _, position ->
                ImInit.navToChat(_mActivity, this@LinkListFragment.adapter.getItem(position)?.userInfoCommon?.chatAccount
                        ?: "", TIMConversationType.C2C)
            }
            this@LinkListFragment.adapter.setEmptyView(R.layout.item_empty_list)
        }

        contentView.findViewById<WaveSideBar>(R.id.side_bar).setOnSelectIndexItemListener { index ->
            val position = adapter.positionMap?.get(index ?: "") ?: -1
            if (position >= 0) {
                (contentView.findViewById<RecyclerView>(R.id.rv_link).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            }
        }
        requestLinkList()
    }

    @SuppressLint("CheckResult")
    private fun requestLinkList() {
        RetrofitManager.retrofit.create(MessageService::class.java).relationshipsUser(UserCache.getInstance().entry.userId, pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Past page 1 this is a load-more response; page 1 replaces the list.
                    if (pageNo > 1) {
                        if (!it.isNullOrEmpty()) {
                            adapter.loadMoreComplete()
                            // New rows are appended to the adapter's own list and the whole list
                            // is re-sorted, so they may land anywhere, not only at the end.
                            adapter.data.addAll(it)
                            refreshAdapterData(adapter.data)
                        } else {
                            adapter.loadMoreEnd()
                        }
                    } else {
                        refreshAdapterData(it.toMutableList())
                    }
                    // Advancing on non-empty only means the next load-more asks for the page after
                    // the one that returned data.
                    if (!it.isNullOrEmpty()) {
                        pageNo++
                    }
                }, {
                    // Load-more state is only reset past page 1; a first-page error is reported
                    // through NetworkError alone.
                    if (pageNo > 1) {
                        adapter.loadMoreFail()
                    }
                    NetworkError.error(_mActivity, it)
                })
    }

    private fun refreshAdapterData(linkList: MutableList<UserInfo>) {
        // Rows with a null nickname sort as an empty string.
        Collections.sort(linkList) { a, b -> ChineseComparator().compare(a.nickname ?: "", b.nickname ?: "") }
        Pinyin.init(Pinyin.newConfig().with(CnCityDict.getInstance(_mActivity)))
        val indexList = linkList.map {
            // A null nickname is converted from a single space instead of an empty string.
            Pinyin.toPinyin(it.nickname ?: " ", "")
        }
        val indexMap = hashMapOf<String, Int>()
        // Initials of pinyin ["Li", "Liu", "Wang"] give phone "L", null, "W" and map {L=0, W=2}; a
        // row with the same initial as the row before gets no header.
        var firstPinyin = ' '
        indexList.forEachIndexed { index, pinyin ->
            if (pinyin.toCharArray().isNotEmpty() && firstPinyin != pinyin.toCharArray()[0]) {
                firstPinyin = pinyin.toCharArray()[0]
                // If a letter shows up again later, its header is set again but the map keeps its
                // first position.
                if (indexMap[firstPinyin.toString()] == null) {
                    indexMap[firstPinyin.toString()] = index
                }
                // This overwrites the UserInfo's phone value with the letter, which the adapter
                // shows as the header.
                linkList[index].phone = firstPinyin.toString()
            } else linkList[index].phone = null
        }
        // The map is set before setNewData so the side bar and the rebound rows see the same
        // grouping.
        adapter.positionMap = indexMap
        adapter.setNewData(linkList)
    }


    override fun initImmersionBar() {
        view?.run {
            // The status bar is set up only when the layout contains a status_bar view.
            findViewById<View>(R.id.status_bar)?.run {
                ImmersionBar.with(this@LinkListFragment).keyboardEnable(true).statusBarView(this)
                        .statusBarDarkFont(true, 0.16f)
                        .init()
            }
        }
    }

}
