/*
 * Static holder for the chat module's shared state: the application context, the chat activity
 * class and the user-info provider, all set by init. navToChat and getChatIntent build an intent
 * to that activity carrying the peer id and the conversation type. init must run before either of
 * them, or getChatIntent throws IllegalStateException.
 */
package com.tencent.qcloud.timchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.timchat.model.UserInfoProvider;

/**
 * 聊天模块初始化
 * 应用启动时调用一次 init：传入应用的聊天界面（读取 extras "identify"、"type"，内放 ChatFragment）和用户信息提供者
 */
public class ImInit {

    private static Context context;
    private static Class<? extends Activity> chatActivity;
    private static UserInfoProvider userInfoProvider;

    /**
     * @param context          应用 Context
     * @param chatActivity     聊天界面
     * @param userInfoProvider 用户昵称、头像、聊天账号
     */
    public static void init(Context context, Class<? extends Activity> chatActivity, UserInfoProvider userInfoProvider) {
        // Keeps the application context rather than the passed one, so this static field never
        // holds an Activity.
        ImInit.context = context.getApplicationContext();
        ImInit.chatActivity = chatActivity;
        ImInit.userInfoProvider = userInfoProvider;
    }

    public static Context getContext() {
        return context;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    /**
     * 打开聊天界面
     * @param identify 对方聊天账号（单聊）或群 id，为空时（对方未开通聊天）不打开
     * @param type     会话类型
     */
    public static void navToChat(Context context, String identify, TIMConversationType type) {
        if (TextUtils.isEmpty(identify)) {
            return;
        }
        Intent intent = getChatIntent(context, identify, type);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 聊天界面的 Intent
     */
    public static Intent getChatIntent(Context context, String identify, TIMConversationType type) {
        if (chatActivity == null) {
            throw new IllegalStateException("ImInit.init() has not been called");
        }
        Intent intent = new Intent(context, chatActivity);
        // The keys "identify" and "type" must match what ChatFragment reads. The type travels as a
        // Serializable enum.
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        return intent;
    }
}
