/*
 * Resolves chat user profiles from ChatUserCache, answering single-name lookups directly and
 * name-list lookups through per-name cache callbacks.
 */
package com.zalrevo.userend.api

import android.text.TextUtils

import com.zalrevo.userend.api.BaseListCache
import com.zalrevo.userend.app.cache.ChatUserCache
import com.tencent.qcloud.timchat.model.ImChatUser
import com.tencent.qcloud.timchat.model.ImRequestListener
import com.tencent.qcloud.timchat.model.UserInfoProvider

/**
 * Implementation of 用户信息提供接口
 */
class MyUserInfoProvider : UserInfoProvider() {

    override fun getUserInfo(userName: String?): ImChatUser? {
        // Null or empty names return null without querying the cache.
        if (TextUtils.isEmpty(userName))
            return null
        // The USER_SELF marker maps to the logged-in user; any other name is looked up by
        // identifier.
        return if (UserInfoProvider.USER_SELF == userName) {
            ChatUserCache.getInstance().loginUser
        } else ChatUserCache.getInstance().getUser(userName)

    }

    override fun getUserInfo(userNames: ArrayList<String>, listener: ImRequestListener) {
        for (identify in userNames) {
            ChatUserCache.getInstance().getUser(identify, object : BaseListCache.DataResponse<Any> {
                override fun onResponse(data: Any?) {
                    // Each onResponse call produces its own success call with a one-element list,
                    // not one combined list.
                    listener.success(arrayListOf(data as ImChatUser))
                }

                override fun onSuccess() {

                }

                override fun onError(data: Any?) {
                }

            })
        }
    }

}
