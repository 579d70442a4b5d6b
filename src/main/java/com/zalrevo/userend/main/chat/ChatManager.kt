/*
 * Decides where a chat with a company begins. It fetches the user's letter records for that
 * company on an io thread, then on the main thread either opens a direct C2C chat with a bound
 * user or opens ChatStoreActivity. Request failures go to NetworkError, and no screen is opened.
 */
package com.zalrevo.userend.main.chat

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent

import com.zalrevo.userend.api.MessageService
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.data.Letter
import com.zalrevo.userend.request.NetworkError
import com.zalrevo.userend.util.RetrofitManager
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.timchat.ImInit

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class ChatManager() {
    companion object {
        /**
         * 检查留言记录
         */
        @SuppressLint("CheckResult")
        fun checkChatCompany(context: Context, company: ChatCompany) {
            // The query is keyed by the cached user's id plus the company's type and id.
            RetrofitManager.getRetrofit()
                    .create(MessageService::class.java)
                    .checkLetter(
                            UserCache.getInstance().entry.userId,
                            company.companyType, company.companyId
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ list ->
                        checkResult(context, company, list)
                    }) {
                        NetworkError.error(context, it)
                    }
        }


        /**
         * 检查留言结果记录，如果绑定好了工长，否则进留言列表页面
         */

        internal fun checkResult(context: Context, company: ChatCompany, list: List<Letter>?) {
            val intent = Intent(context, ChatStoreActivity::class.java)
            list?.let {
                if (list.isNotEmpty()) {// 如果绑定好了工长，直接去聊天
                    // The first record with bindingIs set wins, and the return skips opening
                    // ChatStoreActivity.
                    for (i in list.indices) if (list[i].bindingIs) {
                        ImInit.navToChat(context, list[i].userId.toString(), TIMConversationType.C2C)
                        return
                    }
                    // Reached only when no record is bound. The cast fails at runtime unless the
                    // list is really an ArrayList.
                    intent.putExtra("server", list as ArrayList<Letter>)
                }

            }
            // A null or empty list opens ChatStoreActivity with only the company extra.
            context.startActivity(intent.putExtra("company", company))
        }

    }


}
