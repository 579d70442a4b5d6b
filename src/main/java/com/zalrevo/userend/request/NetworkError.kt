/*
 * Maps a failed request's throwable to a UI reaction by its result code: ignore it, force a logout
 * and redirect to LoginActivity, open NoticeActivity, or toast the message. The loginOut step
 * clears session state before any navigation.
 */
package com.zalrevo.userend.request

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.CacheMemoryUtils
import com.blankj.utilcode.util.ToastUtils
import com.zalrevo.userend.app.cache.ChatUserCache
import com.zalrevo.userend.app.cache.UserCache
import com.zalrevo.userend.main.chat.MyChatStart
import com.zalrevo.userend.main.chat.NoticeActivity
import com.zalrevo.userend.main.login.LoginActivity
import com.tencent.imsdk.TIMManager
import com.umeng.analytics.MobclickAgent

object NetworkError {

    fun error(context: Context?, throwable: Throwable?) {
        throwable?:return
        // A NullToastException is dropped silently, with no toast or navigation.
        if (throwable !is NullToastException) {

            val retrofitThrowable = RetrofitException.retrofitException(throwable)
            when (retrofitThrowable.code) {
                Result.FUTILITY_DATA_ERROR -> {//不做处理

                }
                Result.USER_TOKEN_ERROR -> {//用户在其他位置登录

                    loginOut()
                    ToastUtils.showShort("已在其他位置登录")
                    // loginOut and the toast have already run, so the session is cleared even on
                    // the login screen.
                    if (context is LoginActivity) return//已经在登录界面了就无需再处理了
                    // Clearing the activity stack first means the user can't navigate back into
                    // logged-in screens.
                    ActivityUtils.finishAllActivities()
                    context?.startActivity(Intent(context, LoginActivity::class.java))
                }
                1010 -> {//警告
                    // This skips opening a second NoticeActivity when it is already the current
                    // context.
                    if (context !is NoticeActivity) {
                        context?.startActivity(Intent(context, NoticeActivity::class.java))
                    }

                }
                else -> ToastUtils.showShort(retrofitThrowable.message ?: "")
            }
        }

    }

    /**
     * This resets the chat-ready flag, signs off analytics, logs out of the IM SDK and clears the
     * user, chat and cached-count data.
     */
    private fun loginOut() {
        MyChatStart.PREPARE_SUCCESS=false

        //友盟账号退出登陆的统计
        MobclickAgent.onProfileSignOff()
        TIMManager.getInstance().logout(null)
        UserCache.getInstance().clearCache()//删除用户缓存 登出
        ChatUserCache.getInstance().clearCache()//聊天entry
        CacheMemoryUtils.getInstance().remove("cache_count")
    }

}
