/*
 * Logs the current user into the IM service using credentials from the UserInfoProvider. A missing
 * provider, a missing self entry or an empty account name goes straight to navToLogin. A login
 * error is logged and also goes to navToLogin, while a successful login calls onSuccess and then
 * fires RefreshEvent. onSuccess and navToLogin are empty here and do nothing unless a subclass
 * overrides them.
 */
package com.tencent.qcloud.timchat;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.timchat.model.ImChatUser;
import com.tencent.qcloud.timchat.model.UserInfoProvider;

/**
 * IM 登录流程
 * navToHome() 用当前用户的聊天账号（UserInfoProvider 的 "##user_self"）登录 IM：
 * 成功后 onSuccess()，随后通知 RefreshEvent；没有聊天账号或登录失败时 navToLogin()
 */
public class ImStart {

    private static final String TAG = "ImStart";

    /**
     * 登录 IM
     */
    public void navToHome() {
        UserInfoProvider provider = ImInit.getUserInfoProvider();
        ImChatUser self = provider == null ? null : provider.getUserInfo(UserInfoProvider.USER_SELF);
        if (self == null || TextUtils.isEmpty(self.getImUserName())) {
            navToLogin();
            return;
        }
        TIMManager.getInstance().login(self.getImUserName(), self.getImUserPsw(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "login failed: " + code + " " + desc);
                navToLogin();
            }

            @Override
            public void onSuccess() {
                // The ImStart.this qualifier is required: inside the callback, a bare onSuccess()
                // would call the anonymous TIMCallBack's own method again.
                ImStart.this.onSuccess();
                //登录后会话数据就绪，通知刷新
                RefreshEvent.getInstance().onRefresh();
            }
        });
    }

    /**
     * IM 登录成功
     */
    public void onSuccess() {
    }

    /**
     * 没有聊天账号或登录失败：需要重新获取聊天账号后再 navToHome()
     */
    public void navToLogin() {
    }
}
