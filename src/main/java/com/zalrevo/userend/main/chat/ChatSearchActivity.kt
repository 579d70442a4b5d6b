package com.zalrevo.userend.main.chat

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrevo.userend.R
import com.zalrevo.userend.api.UserService
import com.zalrevo.userend.app.BaseActivity
import com.zalrevo.userend.app.GlideApp
import com.zalrevo.userend.main.data.UserInfo
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.timchat.ImInit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_demo_search_list.*

/**
 * 消息页搜索：按用户名、手机号找人，点击直接发起聊天
 */
@SuppressLint("CheckResult")
class ChatSearchActivity : BaseActivity() {

    private val adapter = ChatSearchAdapter()
    private var pageNo = 1

    override fun init() {
        setContentView(R.layout.act_demo_search_list)
        super.init()
    }

    override fun initAction() {
        ry_list.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(ry_list)
        adapter.setOnItemClickListener { _, _, position ->
            ImInit.navToChat(this, adapter.getItem(position)?.userInfoCommon?.chatAccount ?: "", TIMConversationType.C2C)
        }
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            requestList()
        }, ry_list)
        adapter.setEmptyView(R.layout.item_empty_list)
        sl_refresh.setOnRefreshListener {
            pageNo = 1
            requestList()
        }
        clean_search.setOnClickListener {
            et_search.setText("")
            adapter.setNewData(null)
        }
        et_search.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                sl_refresh.isRefreshing = true
                pageNo = 1
                requestList()
            }
            return@OnEditorActionListener true
        })
        et_search.hint = "搜索用户名、手机号"
        back.setOnClickListener { onBackPressed() }
    }

    private fun requestList() {
        RetrofitManager.retrofit.create(UserService::class.java)
                .searchUser(et_search.text.toString().trim(), pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    sl_refresh.isRefreshing = false
                    if (pageNo > 1) {
                        if (it?.isEmpty() == false) {
                            adapter.loadMoreComplete()
                            adapter.addData(it)
                        } else {
                            adapter.loadMoreEnd()
                        }
                    } else {
                        adapter.setNewData(it)
                    }
                    if (it?.isEmpty() == false) {
                        pageNo++
                    }
                }, {
                    sl_refresh.isRefreshing = false
                    if (pageNo > 1) {
                        adapter.loadMoreFail()
                    }
                    NetworkError.error(this, it)
                })
    }
}

//搜索结果：头像、昵称
private class ChatSearchAdapter : BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_link_list) {
    override fun convert(helper: BaseViewHolder, item: UserInfo) {
        helper.setText(R.id.tv_user_name, item.nickname ?: "")
                .setGone(R.id.tv_user_pinyin, false)
        GlideApp.with(mContext).load(item.avatar).simpleAvatarOptions().into(helper.getView<ImageView>(R.id.img_user_avatar))
    }
}
